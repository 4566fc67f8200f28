/*
 * Application class that stores APPLICATION_FALAEN in the AppManager singleton, then runs the
 * shared BaseApplication startup.
 */
package com.oblavan.falaen;

import com.oblavan.base.AppManager;
import com.oblavan.base.BaseApplication;
import com.oblavan.base.R;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * SILENT mode makes ACRA send crash reports without prompting the user.
 */
@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.SILENT,
		resToastText = R.string.jdp_Crash
		)
public class FalaenApplication extends BaseApplication  {

	@Override
	public void onCreate()  {
		AppManager.getInstance().application = AppManager.APPLICATION_FALAEN;
		super.onCreate(); 
	}
}
