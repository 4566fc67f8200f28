/*
 * Application class that stores APPLICATION_MEAUX in the AppManager singleton, runs the shared
 * BaseApplication startup, then hands four default typeface names to FontsOverride with one
 * bundled font.
 */
package com.oblavan.meaux;

import com.oblavan.base.AppManager;
import com.oblavan.base.BaseApplication;
import com.oblavan.base.R;

import common.utils.FontsOverride;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		mode = ReportingInteractionMode.SILENT,
		resToastText = R.string.jdp_Crash
		)
public class MeauxApplication extends BaseApplication  {

	@Override
	public void onCreate()  {
		// Stored before super.onCreate(), so the constant is in place when the base startup runs.
		AppManager.getInstance().application = AppManager.APPLICATION_MEAUX;
		super.onCreate(); 
		
        // These calls run only after super.onCreate() returns; each passes the same asset path, so
        // DEFAULT, MONOSPACE, SERIF and SANS_SERIF are all given one font file.
        FontsOverride.setDefaultFont(this, "DEFAULT", 		"fonts/Nimbus-Roman-No9-L-OT.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", 	"fonts/Nimbus-Roman-No9-L-OT.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", 		"fonts/Nimbus-Roman-No9-L-OT.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", 	"fonts/Nimbus-Roman-No9-L-OT.ttf");		
	}
}
