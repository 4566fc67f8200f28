/*
 * Presents a bag object either as rewritten HTML in a WebView or as a plain background image, and
 * lets the player save the picture or consume the object. The constructor inflates the layout,
 * wires the save button and sets up the WebView with JavaScript and a "JeuDePiste" bridge, then
 * calls refresh to fill it. refresh passes the object's HTML through the circuit controller's tag
 * replacers, wraps it in a body sized to the device, and loads it relative to the circuit's files
 * directory. consumeDialog asks for confirmation and then hands off to consumeConfirm.
 */
package com.oblavan.base.components.objects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.AppManager;
import com.oblavan.base.FlipperActivity;
import com.oblavan.base.Settings;
import com.oblavan.base.components.RiddleOverlayManager;
import com.oblavan.base.data.BagObject;

import common.utils.MeasureUtils;
import common.utils.Misc;

import java.io.File;
import java.util.ArrayList;

public class HtmlObjectView extends LinearLayout {

	ArrayList<Button> buttons;
	RiddleOverlayManager overlayManager;
	BagObject object;
	ImageView backImage;
	Button savePicture;
	WebView webView;
	FrameLayout rootView;
	/**
	 * Null unless the view was built with a FlipperActivity context; consumeConfirm and link
	 * handling then fall back to other paths.
	 */
	FlipperActivity activity;

	/**
	 * The object is consumed and OBJECT_CHANGED fired only when pop(true) returns true, or when
	 * the view is not in a flipper activity.
	 */
	public void consumeConfirm()
	{
		if(activity == null || activity.pop(true))
		{
			object.circuit.controller.consumeBagObject(object);
			ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
		}
	}
	
	public void consumeDialog()
	{
		// Built on the engine activity rather than this view's own context.
		AlertDialog.Builder alert = new AlertDialog.Builder(Settings.getInstance().engineActivity);

		alert.setTitle(Settings.getString("jdp_Warning"));
		alert.setMessage(Settings.getString("jdp_ConfirmConsume"));

		alert.setNegativeButton(Settings.getString("jdp_Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Cancel only dismisses the dialog; OK dismisses it and then consumes the object.
				consumeConfirm();
			}
		});

		alert.show();
	}


	public void refresh()
	{
		File filesDir = Settings.getInstance().getFilesDirectory(object.circuit);

		String html = object.html;

		// The HTML path needs non-empty HTML without the "no_html" marker. Empty HTML or the
		// marker shows the background image instead.
		if(html.length()>0 && html.indexOf("no_html")<0){
			backImage.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// Each replacer receives the previous one's output, so the order of these four calls
			// sets which tags are rewritten first.
			html = object.circuit.controller.replaceGoldTags(html);
			html = object.circuit.controller.replaceSoundTags(html);

			html = object.circuit.controller.replaceConsumeTags(html);
			html = object.circuit.controller.replaceTags(html);

			// These hidden images make the WebView fetch the pressed and disabled button images
			// along with the page.
			html += "<img src=\""+Settings.getInstance().getButtonPressedImageProviderUrl(object.circuit) +"\" style=\"display:none\"/>";
			html += "<img src=\""+Settings.getInstance().getButtonDisabledImageProviderUrl(object.circuit) +"\" style=\"display:none\"/>";

			//add images overlays is necessary
			overlayManager = new RiddleOverlayManager(getContext(), rootView, webView, object.circuit);
			// Must run before the margins below are computed, since the overlay heights are read
			// from the manager.
			overlayManager.setupImages(html);

			String bodyStyle = null;
			// Margins default to 5 dip and grow to the overlay height when it is larger. For
			// example, a 40 dip bottom overlay gives marginBottom 40, while a 3 dip overlay leaves
			// it at 5.
			int marginBottom = 5;
			int marginTop = 5;
			if(MeasureUtils.pixelToDip(overlayManager.bottomOverlayHeight)>marginBottom)
				marginBottom = MeasureUtils.pixelToDip(overlayManager.bottomOverlayHeight);
			if(MeasureUtils.pixelToDip(overlayManager.topOverlayHeight)>marginTop)
				marginTop = MeasureUtils.pixelToDip(overlayManager.topOverlayHeight);

			//in Html we manage the padding of overlay. In fact, if overlay is too big, it'll be visually on the text !

			bodyStyle = "<body style=\"width:"+ (MeasureUtils.pixelToDip(MeasureUtils.getDeviceMinSize())-6) +"px;align:center;margin:auto;"+"background-color:transparent;\">";

			// CSS margin order is top, right, bottom, left, giving for example "margin:5px 5px
			// 40px 5px".
			html = bodyStyle +"<br /><div style=\"margin:"+ marginTop +"px 5px "+ marginBottom + "px 5px;align:center\">" + html + "</div></body>";

			html = Settings.getInstance().getHtmlHead(object.circuit) + html;

			webView.setWebViewClient(new HtmlObjectWebViewClient());

			// Relative image and link paths resolve under a content URL built from the package
			// base and the circuit's files directory.
			webView.loadDataWithBaseURL("content://" + AppManager.PACKAGE_BASE + filesDir.getPath()+ "/", html, "text/html", "utf-8", "");

			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

			rootView.setBackgroundDrawable(Settings.getInstance().getBackgroundScreen0(object.circuit));
		}
		else
		{
			backImage.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			backImage.setImageDrawable(object.controller.getObjectBackground());
		}

		// In the HTML case this checks the rewritten HTML; otherwise it checks the raw object
		// HTML. The marker can appear anywhere in the text.
		if(html.indexOf("can_be_saved")>=0)
		{

			savePicture.setVisibility(View.VISIBLE);
		}
		else
		{

			savePicture.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void savePictureToLibrary()
	{
		// Requires the object background to be a BitmapDrawable, or the cast throws.
		Misc.savePictureToLibrary(getContext(), ((BitmapDrawable) object.controller.getObjectBackground()).getBitmap(), object.asset, true);
		
	}

	public HtmlObjectView(Context context, BagObject object) {
		super(context);
		if(context instanceof FlipperActivity)
			activity = (FlipperActivity)context;
		this.object = object;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout to this view, so the findViewById
		// calls below resolve.
		li.inflate(Settings.getLayoutId("jdp_bagobjecthtml"), this);

		buttons = new ArrayList<Button>();

		backImage = (ImageView)findViewById(Settings.getResourceId("jdp_backimage"));
		savePicture = (Button)findViewById(Settings.getResourceId("jdp_savepicturebutton"));
		savePicture.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				savePictureToLibrary();
			}
		});
		
		webView = (WebView)findViewById(Settings.getResourceId("jdp_objectwebview"));
		rootView = (FrameLayout)findViewById(Settings.getResourceId("jdp_objectrootview"));

		// Starts black; refresh makes it transparent when HTML is shown.
		webView.setBackgroundColor(0xFF000000);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		// Registered before refresh loads the page, so the page's scripts can reach the bridge.
		webView.addJavascriptInterface(new HtmlObjectJavascriptInterface(this), "JeuDePiste");
		// Called last because it uses every view and setting prepared above.
		refresh();
	}


	private class HtmlObjectWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean res = false;
			// Link clicks go to Misc with the flipper activity when there is one, and otherwise
			// with the engine activity.
			if(activity!=null)
				res = Misc.shouldOverrideUrlLoading(activity, view, url);
			else
				res = Misc.shouldOverrideUrlLoading(Settings.getInstance().engineActivity, view, url);
			return res;
		}


	}


}
