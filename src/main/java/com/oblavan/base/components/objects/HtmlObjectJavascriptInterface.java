/*
 * Each call the page script makes is handed on to the view.
 */
package com.oblavan.base.components.objects;

import android.webkit.JavascriptInterface;

/**
 * What the object page's script reaches as JeuDePiste.
 */
public class HtmlObjectJavascriptInterface
{
	HtmlObjectView view;

	public HtmlObjectJavascriptInterface(HtmlObjectView view)
	{
		this.view = view;
	}

	@JavascriptInterface
	public void consumeDialog()
	{
		// WebView runs script calls on a background thread, so post moves the work onto the view's
		// UI thread.
		this.view.post(new Runnable()
		{
			public void run()
			{
				view.consumeDialog();
			}
		});
	}
}
