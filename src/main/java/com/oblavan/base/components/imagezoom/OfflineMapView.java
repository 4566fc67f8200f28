/*
 * Shows a map image in a zoomable TouchImageView and, when three corner coordinates georeference
 * it, draws the device position and the played circuit's annotations on top as child views. Each
 * geographic point is projected to width and height ratios of the map plane, then through the
 * image matrix to view pixels, and placed by setting its margins. Location fixes, pan and zoom,
 * size changes and a 50 ms polling task all lead to the same repositioning methods, which then
 * invalidate and notify the outer delegate. onStart and onStop must be paired, since they register
 * and remove the location listener and start and stop the polling.
 */
package com.oblavan.base.components.imagezoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.mapoverlay.AnnotationOverlayItem;
import com.oblavan.base.mapoverlay.AnnotationsItemizedOverlay;
import com.google.android.maps.GeoPoint;

import common.utils.MeasureUtils;
import common.utils.Point2D;
import common.utils.Point3D;
import common.utils.PointLocation;

import java.util.ArrayList;

public class OfflineMapView extends FrameLayout implements TouchImageViewDelegate{
    private static final String TAG = "OfflineMapView";

    TouchImageView mapView;
    Boolean map = false,mapGeoloc=true;
    Point2D playerPosition = new Point2D();
	ImageView locationView;
	LocationManager locationManager = null;
	LocationListener locationListener = null;
	ArrayList<LocationImageView> overlays = new ArrayList<LocationImageView>();
    public TouchImageViewDelegate delegate;
    
    private boolean waitingLayout=false,layoutDone = false;
    private Handler mHandler=null;
    /**
     * Repeats every 50 ms by reposting itself on mHandler, so mHandler must exist before the first
     * run; it stops only when stopRepeatingTask removes the pending post.
     */
    Runnable mStatusChecker = new Runnable()
    {
        @Override 
        public void run() 
        {
            updatePlayerLocationOnMap();
            mHandler.postDelayed(mStatusChecker, 50);
        }
    };
    
	public OfflineMapView(Context context, String url) {
        this(context, new String[] {url}, null);
	}

	/**
	 * mapInfos holds the image file name, then latitude and longitude pairs for the bottom-left,
	 * bottom-right and top-right corners, and optionally a flag where "NOGEO" hides the player
	 * marker. With fewer than seven entries the image is shown without any overlays.
	 */
	public OfflineMapView(Context context, String[] mapInfos, Matrix matrix) {
		super(context);
		
		String mapFilename = mapInfos[0];
		int nbMapInfos = mapInfos.length;
		if (nbMapInfos>=7) {
			map=true;
			
			bottomLeft = new PointLocation(Double.valueOf(mapInfos[1]), Double.valueOf(mapInfos[2]));
			bottomRight = new PointLocation(Double.valueOf(mapInfos[3]), Double.valueOf(mapInfos[4]));
			topRight = new PointLocation(Double.valueOf(mapInfos[5]), Double.valueOf(mapInfos[6]));
	    	bl = bottomLeft.toPoint3D();
	    	br = bottomRight.toPoint3D();
	    	tr = topRight.toPoint3D();
	        tl = new Point3D();
	        // The fourth corner completes a parallelogram: top-left is bottom-left moved by the
	        // bottom-right-to-top-right edge.
	        tl.x = bl.x+(tr.x-br.x);
	        tl.y = bl.y+(tr.y-br.y);
	        tl.z = bl.z+(tr.z-br.z);
			if (nbMapInfos>=8) {
				mapGeoloc = !"NOGEO".equals(mapInfos[7]);
			}
		}
		
        mapView = new TouchImageView(context, matrix);
	    BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromPath(Settings.getInstance().getFilesDirectory(mapFilename).getPath());
        Bitmap b = bd.getBitmap();
	      	
        // The bitmap is only handed over here; TouchImageView applies it on its first size change,
        // once its width and height are known for fitting.
        mapView.setBitmapWaitingLayout(b);
	    LayoutParams params = new LayoutParams (
	    		LayoutParams.MATCH_PARENT, 
		            LayoutParams.MATCH_PARENT,Gravity.CENTER);
	    setLayoutParams(params);
	    mapView.setLayoutParams(new ViewGroup.LayoutParams (
	    		ViewGroup.LayoutParams.MATCH_PARENT, 
	    		ViewGroup.LayoutParams.MATCH_PARENT));
	    addView(mapView);
	    
	    if (map && mapGeoloc) {
		    LayoutParams locationParams = new LayoutParams (
		            LayoutParams.WRAP_CONTENT,
		            LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		    locationView = new ImageView(context);
		    locationView.setImageResource(Settings.getDrawableId("jdp_playerlocation"));
		    locationView.setScaleType(ImageView.ScaleType.MATRIX);
		    locationView.setLayoutParams(locationParams);
		    addView(locationView);
	
	        // Acquire a reference to the system Location Manager
	    	locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    	// Define a listener that responds to location updates
	        locationListener = new LocationListener() {
	            public void onLocationChanged(Location location) {
	            	makeUseOfNewLocation(location);
	            }
	
	            public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	            public void onProviderEnabled(String provider) {}
	
	            public void onProviderDisabled(String provider) {}
	        };
	        
	    }
	    annotationsChanged();
		
	}
	
	/**
	 * Schedules at most one delayed repositioning pass; once it runs, layoutDone is set and
	 * setPosition stops hiding views whose size is still zero.
	 */
	private void waitLayout() {
		if (waitingLayout || layoutDone) {
			return;
		}
		waitingLayout=true;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				waitingLayout=false;    				
				updatePlayerLocationOnMap();    			
				updateAnnotationsPositions();
				layoutDone = true;
			}
		}, 100);
	}
	  
    /**
     * Returns the TouchImageView's own pan and zoom matrix; below Honeycomb the result is null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public Matrix getMatrix() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		return mapView.getMatrix();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Runs the first update at once; later ones run on the looper of the thread that first created
     * mHandler.
     */
    void startRepeatingTask()
    {
    	if (mHandler==null) {
    		mHandler = new Handler();
    	}
        mStatusChecker.run(); 
    }

    /**
     * Relies on startRepeatingTask having run, since mHandler is only created there.
     */
    void stopRepeatingTask()
    {
        mHandler.removeCallbacks(mStatusChecker);
    }
    
    public void onStart() {
        startListening();
    	if (map) {
    		startRepeatingTask();
    		updateAnnotationsPositions();
    	}
    }
    
    public void onStop() {
        stopListening();
    	if (map) {
    		stopRepeatingTask();
    	}
    }    
        
    /**
     * mapView.delegate doubles as the listening flag, so repeated calls do nothing until
     * stopListening clears it. The marker is seeded with the last GPS fix, falling back to the
     * last network fix. The delegate is set even without a location manager, so pan and zoom still
     * move the overlays.
     */
    public void startListening() {
    	if (mapView.delegate==null) {
        	// Register the listener with the Location Manager to receive location updates
    		if (locationManager!=null) {
	            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if (location==null) {
	            	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            }
	            if (location!=null) {
	            	updatePlayerLocation(location);
	            }
    		}
        	mapView.delegate = this;
    	}
    }
    
    public void stopListening() {
    	if (mapView.delegate!=null) {
            // Remove the listener previously added
    		if (locationManager!=null) {
    			locationManager.removeUpdates(locationListener);
    		}
        	mapView.delegate = null;
    	}
    }   

    private void makeUseOfNewLocation(Location location) {
    	updatePlayerLocation(location);
    	updatePlayerLocationOnMap();
    }    
    
    PointLocation bottomLeft,bottomRight,topRight;
    Point3D br,bl,tr,tl;
 
    // Projects a location onto the map plane defined by its corners, giving ratios along the map's width and height
    protected Point2D screenCoordinates(PointLocation pl) {
    	// Finds x and y so that the line through the frame's origin and p meets bl + x·(br−bl) +
    	// y·(tl−bl); a..c and d..f are coefficients of two components of that cross-product
    	// condition, giving x·b + y·c = a and x·e + y·f = d. For p at br the result is x=1, y=0; y
    	// grows from the bottom edge, so callers pass 1−y for image rows.
    	Point3D p = pl.toPoint3D();
		double a = -bl.z*p.y+bl.y*p.z;
		double b = br.z*p.y-bl.z*p.y-br.y*p.z+bl.y*p.z;
		double c = tl.z*p.y-bl.z*p.y-tl.y*p.z+bl.y*p.z;
		double d = -bl.y*p.x+bl.x*p.y;
		double e = br.y*p.x-bl.y*p.x-br.x*p.y+bl.x*p.y;
		double f = tl.y*p.x-bl.y*p.x-tl.x*p.y+bl.x*p.y;
		Point2D p2 = new Point2D(0,0);
		p2.y = (a*e-d*b)/(c*e-f*b);
		p2.x = (d-p2.y*f)/e;
		return p2;
    }
    
    /**
     * x and y are fractions of the bitmap's intrinsic size, and round is the point of v, as
     * fractions of its own size, that must land there. With an identity matrix, x=0.25, y=0.5 on
     * an 800×600 bitmap maps to (200,300), and a 40×40 marker with round (0.5,0.5) gets left and
     * top margins of 180 and 280.
     */
    protected void setPosition(View v, double x, double y, Point2D round) {
        Matrix m = mapView.getImageMatrix();
      
        float w = v.getWidth(), h = v.getHeight();
        // Before the first layout a zero-size view cannot be anchored, so it is hidden and a later
        // pass is scheduled.
        if (!layoutDone) {
        	if (w==0 || h==0) {
        		v.setVisibility(View.INVISIBLE);
        		waitLayout();
        		return;
        	} else if (mapView.getDrawable()==null) {
        		v.setVisibility(View.INVISIBLE);
        		return;
        	}
        }
        v.setVisibility(View.VISIBLE);
        
        if (mapView!=null) {
	        Drawable d = mapView.getDrawable();
	        if (d!=null) {
		        float[] pt = { (float) x * d.getIntrinsicWidth(), (float) y * d.getIntrinsicHeight() };
		        m.mapPoints(pt);
		        MarginLayoutParams lp = (MarginLayoutParams)v.getLayoutParams();
		        lp.setMargins((int)(pt[0]-w*round.x), (int)(pt[1]-h*round.y), -1000, -1000);
		        v.setLayoutParams(lp);
	        }
        }
    }
	
	/**
	 * Only stores the projected ratios; updatePlayerLocationOnMap must follow to move the marker.
	 */
	private void updatePlayerLocation(Location location) {
			playerPosition = screenCoordinates(new PointLocation(location.getLatitude(),location.getLongitude()));
	}
	
	private void updatePlayerLocationOnMap() {
		if (map && mapGeoloc) {
        	setPosition(locationView, playerPosition.x, 1-playerPosition.y, new Point2D(0.5,0.5));
        	dirty();
       }
	}
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	updatePlayerLocationOnMap();    	
    	updateAnnotationsPositions();
    }

	/**
	 * Called by the TouchImageView whenever its matrix is set, so each pan or zoom moves the
	 * overlays with the map.
	 */
	@Override
	public void touchImageViewUpdated() {
		if (map) {
			updatePlayerLocationOnMap();
			updateAnnotationsPositions();
		}
    	dirty();
	}
	
	protected void dirty() {
    	invalidate();
    	if (delegate!=null) {
    		delegate.touchImageViewUpdated();
    	}
	}

    protected void clearOverlays() {
		for (ImageView overlay:overlays) {
			this.removeView(overlay);
		}
	    overlays.clear();
   }
	
    /**
     * Pins are anchored at their bottom centre, so the marker tip rather than its middle sits on
     * the location.
     */
    protected void updateAnnotationsPositions() {
		if (map) {
			Point2D p2;
			for (LocationImageView overlay:overlays) {
				p2 = screenCoordinates(overlay.location);
				setPosition(overlay, p2.x, 1-p2.y, new Point2D(0.5,1));
			}
		   	dirty();
		} else {
			return;
		}
   }
	
	/**
	 * Existing overlays are removed first so repeated calls do not stack pins. Each annotation
	 * becomes a 48 dp square with top-left gravity so its margins act as offsets, and tapping it
	 * opens that annotation's dialog.
	 */
	protected void updateMapAnnotations(Circuit circuit) {
		if (!map) {
			return;
		}
		clearOverlays();
		if (circuit.controller.getAnnotationsNumber()>0) {
			AnnotationsItemizedOverlay annotationsItemizedOverlay = circuit.controller.getAnnotationsItemizedOverlay(Settings.getInstance().engineActivity);
		    ArrayList<AnnotationOverlayItem> annotations = annotationsItemizedOverlay.getOverlayItems();
		    FrameLayout.LayoutParams lp;
		    LocationImageView overlay;
		    for (AnnotationOverlayItem annotation:annotations) {
		    	GeoPoint p = annotation.getPoint();
		    	// GeoPoint stores degrees times one million, so 48856600 becomes 48.8566.
		    	overlay = new LocationImageView(getContext(), new PointLocation(p.getLatitudeE6()/1000000.f, p.getLongitudeE6()/1000000.f));
		    	overlay.setImageDrawable(annotation.getMarker(0));
		    	lp = new FrameLayout.LayoutParams(MeasureUtils.dipToPixel(48), MeasureUtils.dipToPixel(48), Gravity.LEFT | Gravity.TOP);
		    	overlay.setLayoutParams(lp);
		    	this.addView(overlay);
		    	overlays.add(overlay);
				overlay.setOnClickListener (new View.OnClickListener() {				 
			        @Override
			        public void onClick(View v) {
		    	    	annotation.showDialog(Settings.getInstance().engineActivity);
			        }
			    });
		    	
		    }	
			updateAnnotationsPositions();
		}	
	   	dirty();
	}

	public void annotationsChanged() {
		Circuit circuit = Settings.getInstance().playedCircuit;
		updateMapAnnotations(circuit);
	}
}
