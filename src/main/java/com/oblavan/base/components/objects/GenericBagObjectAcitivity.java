/*
 * Shows one bag object in its own untitled activity. launchBagObject puts the object id in the
 * "objectID" extra and starts this activity from the engine activity. onCreate reads the id back,
 * looks the object up in the played circuit, and shows whatever view the object's controller
 * returns.
 */
package com.oblavan.base.components.objects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;

public class GenericBagObjectAcitivity extends Activity {
	public static void launchBagObject(int objectID)
	{
		Intent mIntent = new Intent();
		mIntent.setClass(Settings.getInstance().engineActivity, GenericBagObjectAcitivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("objectID", objectID);
		mIntent.putExtras(bundle);
		Settings.getInstance().engineActivity.startActivity(mIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, because Android refuses window features once content
	    // has been set.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if(getIntent().getExtras()!=null)
	    {
	    	// Bundle.getInt returns 0 when the key is absent, so a bundle without "objectID" looks
	    	// up id 0.
	    	int objectID = getIntent().getExtras().getInt("objectID");
	    	BagObject object = Settings.getInstance().playedCircuit.controller.getXmlObjectWithId(objectID);
	    	if(object!=null)
	    	{
	    		View view = null;
	    		// A null view finishes the activity at once, so no empty screen is left open.
	    		view = object.controller.launchActivityOrGetViewToPush(Settings.getInstance().engineActivity);
	    		if(view!=null)
	    			setContentView(view);
	    		else
	    			this.finish();
	    	}
	    }
	}

}
