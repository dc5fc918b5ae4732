package com.ixlemex.salestaxcalculator;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the HTML file of the app's assets that the "file" extra names.
 */
public class viewhtml extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("file"));
	}
}
