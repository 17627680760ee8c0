package com.normelin.wotcw;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page inside the app. The starting intent gives the screen title in "title" and
 * the page in "url".
 */
public class MyWebView extends ActionBarActivity {

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web_view);

		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("title"));

		webview = (WebView) findViewById(R.id.webView1);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(bundle.getString("url"));
	}
}
