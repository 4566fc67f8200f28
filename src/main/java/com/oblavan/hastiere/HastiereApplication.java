/*
 * Application class that stores APPLICATION_HASTIERE in the AppManager singleton, then runs the
 * shared BaseApplication startup.
 */
package com.oblavan.hastiere;

import com.oblavan.base.AppManager;
import com.oblavan.base.BaseApplication;
import com.oblavan.base.R;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.SILENT,
		resToastText = R.string.jdp_Crash
		)
public class HastiereApplication extends BaseApplication  {

	@Override
	public void onCreate()  {
		// Stored before super.onCreate(), so the constant is in place when the base startup runs.
		AppManager.getInstance().application = AppManager.APPLICATION_HASTIERE;
		super.onCreate(); 
	}
}
