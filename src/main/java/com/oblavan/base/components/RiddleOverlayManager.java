package com.oblavan.base.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;

import common.utils.MeasureUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Images laid over a page's top and bottom edges, which the page names in comments,
 * <!--overlay_top:name--> and <!--overlay_bottom:name--> (circuit files). Each spans the screen's
 * width; its height in pixels is kept, so the page can leave that margin.
 */
public class RiddleOverlayManager
{
	public int topOverlayHeight;
	public int bottomOverlayHeight;
	private Context context;
	private FrameLayout root;
	private WebView webView;
	private Circuit circuit;

	public RiddleOverlayManager(Context context, FrameLayout root, WebView webView, Circuit circuit)
	{
		this.context = context;
		this.root = root;
		this.webView = webView;
		this.circuit = circuit;
	}

	public void setupImages(String html)
	{
		this.topOverlayHeight = this.addOverlay(html, "overlay_top", Gravity.TOP);
		this.bottomOverlayHeight = this.addOverlay(html, "overlay_bottom", Gravity.BOTTOM);
	}

	/**
	 * Lays the image the tag names just over the page; its height, 0 without one.
	 */
	private int addOverlay(String html, String tag, int gravity)
	{
		Matcher matcher = Pattern.compile("<!--" + tag + ":(.+?)-->").matcher(html);
		Drawable drawable = matcher.find() ? Settings.getInstance().getDPIDrawable(this.circuit, matcher.group(1).trim()) : null;
		if (drawable == null || drawable.getIntrinsicWidth() <= 0)
		{
			return 0;
		}
		int width = MeasureUtils.getDeviceMinSize();
		int height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
		ImageView image = new ImageView(this.context);
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		this.root.addView(image, this.root.indexOfChild(this.webView) + 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, gravity));
		return height;
	}
}
