package com.oblavan.townplayers;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Furet3's "my games" tab: the page its launch data names, in a web view.
 */
public class Furet3MyGamesWebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		if (getIntent().getData() != null)
		{
			webView.loadUrl(getIntent().getData().toString());
		}
		setContentView(webView);
	}
}
