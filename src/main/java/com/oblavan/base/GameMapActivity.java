/*
 * Shows the played circuit on a Google map with one marker view per annotation and a single
 * player-location image. On creation it registers for broadcasts, builds the markers, centres and
 * zooms so the farthest annotation fits, and starts location updates. Each location fix moves the
 * player image by rewriting its layout point. Map-tab hidden and shown broadcasts stop and restart
 * location updates, and an annotations-changed broadcast rebuilds the markers. Menu handling goes
 * to the engine activity held in Settings.
 */
package com.oblavan.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.oblavan.base.components.imagezoom.LocationImageView;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.gamelogic.MapAnnotation;
import com.oblavan.base.mapoverlay.AnnotationOverlayItem;
import com.oblavan.base.mapoverlay.AnnotationsItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import common.utils.MeasureUtils;
import common.utils.PointLocation;

import java.util.ArrayList;

public class GameMapActivity extends MapActivity implements  ApplicationNotifiable,LocationListener
{
	MapView mapView = null;
	private ActivityReceiver receiver = null;
	
    /**
     * One receiver instance is registered once per action, and event() below handles all three;
     * the single unregisterReceiver call in onDestroy removes it for every filter.
     */
    private void registerReceiver()
    {
		receiver = new ActivityReceiver(this);
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.ANNOTATIONS_CHANGED"));
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.MAP_TAB_SHOWN_INTENT"));
		registerReceiver(receiver, new IntentFilter("com.oblavan.base.MAP_TAB_HIDDEN_INTENT"));
    }
    
	/**
	 * Creation, preparation and selection of the menu are all delegated, so Settings must hold the
	 * engine activity before this screen's menu is opened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return Settings.getInstance().engineActivity.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return Settings.getInstance().engineActivity.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return Settings.getInstance().engineActivity.onOptionsItemSelected(item);
	}

	/**
	 * Pausing and resuming only toggle location updates; the markers stay on the map.
	 */
	private void pause()
	{
		activateLocation(false);
	}

	private void resume()
	{
		activateLocation(true);
	}

	public MyLocationOverlay myLocationOverlay=null;
	
	public void onDestroy()
	{
		// The receiver is still null only if onCreate never reached registerReceiver.
		if(receiver != null)
		{
			unregisterReceiver(receiver);
		}
		// Updates are removed before super.onDestroy so this activity stops receiving fixes; the
		// shared Settings reference is cleared last.
		activateLocation(false);
		super.onDestroy();
		Settings.getInstance().mapActivity = null;
	}
	
	public void setAnnotationsRegion()
	{
		Circuit c = Settings.getInstance().playedCircuit;
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated.
		GeoPoint p = new GeoPoint((int)(c.latitude * 1E6),(int)(c.longitude * 1E6)); 
		float pixelCount = 100;
		// A 120 m floor on the radius gives a finite zoom even when there are no annotations or
		// all of them are close to the circuit; distanceTo returns metres.
		float maxDist = pixelCount * 1.2f;// premier rayon arbitraire
		Location circuitLocation = new Location("");
		circuitLocation.setLatitude(c.latitude);
		circuitLocation.setLongitude(c.longitude);
		
		ArrayList<MapAnnotation> annotations = c.controller.mapAnnotations;
		int annotationCount = annotations.size();
		for(int i=0 ; i< annotationCount; i++)
		{
			MapAnnotation annotation = annotations.get(i);
			Location annotationLocation = new Location("");
			annotationLocation.setLatitude(annotation.latitude);
			annotationLocation.setLongitude(annotation.longitude);
			float dist = circuitLocation.distanceTo(annotationLocation);
			if(dist > maxDist)
			{
				maxDist = dist;
			}
		}
		
	
		// pixelSize is metres per pixel. The loop halves limit from 157000 and counts steps until
		// limit drops below pixelSize. For example, maxDist 1200 gives pixelSize 12, and the loop
		// stops at zoom 14 because 157000/16384 ≈ 9.6. The 120 m floor gives pixelSize 1.2 and a
		// highest zoom of 17.
		float pixelSize = maxDist/pixelCount;
		int zoomLevel = 0;
		float limit = 157000;
		while(!(pixelSize > limit))
		{
			zoomLevel++;
			limit = limit / 2;
		}
		
		MapController mapController = mapView.getController();
		mapController.animateTo(p);
		mapController.setZoom(zoomLevel);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		// Order matters: locationManager must be set before updateMapAnnotations, which creates
		// locationView only when a manager exists. activateLocation runs last because
		// onLocationChanged needs locationView.
		super.onCreate(savedInstanceState);
		registerReceiver();
        setContentView(Settings.getLayoutId("jdp_map"));

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mapView = (MapView) findViewById(Settings.getResourceId("jdp_mapview"));
		mapView.setBuiltInZoomControls(true);
		Settings.getInstance().mapActivity = this;
		mapView.setSatellite(false);
	
		// The map shows satellite imagery only when the controller's map html contains
		// "satellite_map"; otherwise it stays on the road view set just above.
		if(Settings.getInstance().playedCircuit.controller.map!=null)
		{
			int i = Settings.getInstance().playedCircuit.controller.map.html.indexOf("satellite_map");
			if (i >=0)
				mapView.setSatellite(true);
		}
		Circuit c = Settings.getInstance().playedCircuit;
		updateMapAnnotations(c);
		setAnnotationsRegion();
		activateLocation(true);
    }

    /////
	// LOCATION STUFF
	/////

	
	public void onLocationChanged(Location location)
	{
        int lat = (int) (location.getLatitude() * 1E6);
        int lng = (int) (location.getLongitude() * 1E6);
        GeoPoint point = new GeoPoint(lat, lng);
		
		 // locationView is moved by replacing the point in its MapView layout params and setting
		 // them back on the view.
		 MapView.LayoutParams params = (MapView.LayoutParams)locationView.getLayoutParams();
		 params.point = point;
 		 locationView.setLayoutParams(params);

    }
	
    /**
     * Status and provider changes are ignored.
     */
    public void onStatusChanged(String s, int i, Bundle bundle) {}
    public void onProviderEnabled(String s) {}
    public void onProviderDisabled(String s) {}
 


	
	// GESTION DES COUCHES

	
    protected LocationManager locationManager;
	private void activateLocation(boolean activate)
	{
		// A null manager leaves activation and deactivation as no-ops.
		if(locationManager != null)
		{
			if(activate)
			{
				// Both providers are requested with zero minimum time and distance, so every fix
				// from either one reaches onLocationChanged.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				// The last known position is shown at once, taking GPS first and network second;
				// if neither has a position, nothing moves until the first update.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location == null)
				{
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if(location != null)
				{
					onLocationChanged(location);
				}
			}
			else
			{
				locationManager.removeUpdates(this);
			}
		}
	}

	
	  protected void clearOverlays()
	  {
		  // Only annotation markers are in overlays, so the player location view survives every
		  // rebuild.
		  for(LocationImageView imageView: overlays)
		  {
	          	mapView.removeView(imageView);
	      }
	      overlays.clear();
      }
	    
      ArrayList<LocationImageView> overlays = new ArrayList<LocationImageView>();
	  /**
	   * Created once, on the first update while a location manager exists, and reused afterwards.
	   */
	  ImageView locationView; 
      protected void updateMapAnnotations(Circuit c)
      {
		  clearOverlays();
		  // This is true whenever a location manager exists, even with zero annotations, so the
		  // location view is still created.
		  if(c.controller.getAnnotationsNumber() > 0 || locationManager != null)
		  {
		      AnnotationsItemizedOverlay itemizedOverlay = c.controller.getAnnotationsItemizedOverlay(Settings.getInstance().engineActivity);
		      ArrayList<AnnotationOverlayItem> overlayItems = itemizedOverlay.getOverlayItems();

		      for(final AnnotationOverlayItem annotationOverlayItem : overlayItems)
		      {
		          GeoPoint p  = annotationOverlayItem.getPoint();
		          // The marker keeps its point in degrees, recovered by dividing microdegrees by
		          // 1e6.
		          LocationImageView item = new LocationImageView(this,new PointLocation(p.getLatitudeE6()/1e6f,p.getLongitudeE6()/1e6f));
		          item.setImageDrawable(annotationOverlayItem.getMarker(0));
		          // A 48 dp marker anchored at BOTTOM_CENTER puts the bottom edge of the image on
		          // the annotation point.
		          MapView.LayoutParams layout = new MapView.LayoutParams( MeasureUtils.dipToPixel(48),  MeasureUtils.dipToPixel(48),
		                                                p,
		                                                MapView.LayoutParams.BOTTOM_CENTER);
		          item.setLayoutParams( layout );
		          mapView.addView(item);
		          overlays.add(item);
		          item.setOnClickListener(new android.view.View.OnClickListener()
		          {
					
					public void onClick(View v)
					{
						// The dialog is shown with getParent(), the activity that embeds this one.
						annotationOverlayItem.showDialog(getParent());
					}
					
				});

		      }
		      if(locationManager != null && locationView == null)
		      {
	          	locationView = new ImageView(this);
		        locationView.setImageResource(Settings.getDrawableId("jdp_playerlocation"));
				GeoPoint p = new GeoPoint(0,0);
		        // The 38 dp player image is centred on its point and sits at 0,0 until the first
		        // fix moves it.
		        MapView.LayoutParams layout = new MapView.LayoutParams( MeasureUtils.dipToPixel(38),  MeasureUtils.dipToPixel(38),
                        p,
                        MapView.LayoutParams.CENTER);
				mapView.addView(locationView, layout);
		      }
		  }
      }
     
      protected boolean isRouteDisplayed() 
      {
          return false;
      }


      
      ///////// NOTIFICATIONS
  	public void annotationsChanged()
  	{
  		// Rebuilds the markers only; the centre and zoom chosen in onCreate are kept.
  		Circuit c = Settings.getInstance().playedCircuit;
        updateMapAnnotations(c);
  	}
  	

	public void event(String action, Intent intent)
	{
		
		if (action.equals("com.oblavan.base.ANNOTATIONS_CHANGED"))
		{
			annotationsChanged();
		}
		else if(action.equals("com.oblavan.base.MAP_TAB_HIDDEN_INTENT"))
		{
			pause();
		}
		else if(action.equals("com.oblavan.base.MAP_TAB_SHOWN_INTENT"))
		{
			resume();
		}
	}
}
