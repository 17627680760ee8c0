/*
 * Presents five server pictures, each a WebView showing one bundled asset image, with a "Select
 * Server" heading above the first. Releasing a touch on a picture starts GetLink with that
 * server's code: "eu", "com", "asia", "ru" or "kr". These are the same codes GetPlayers puts into
 * worldoftanks.<server> and maps to noobmeter regions. The picker then closes itself. Back goes to
 * MainActivity only when a clan tag is already stored in preferences.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class GetServer extends ActionBarActivity {

	String euImg = "file:///android_asset/servers/EU_Server.jpg";
	String naImg = "file:///android_asset/servers/NA_Server.jpg";
	String asiaImg = "file:///android_asset/servers/SEA_server.jpg";
	String ruImg = "file:///android_asset/servers/RU_server.jpg";
	String krImg = "file:///android_asset/servers/SK_server.jpeg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server);
		
		// Only the first page carries the heading. Every page draws a grey rule and then the image
		// at full width.
		String myHtmlString1 = "<html><body>"
		 + "<h1><span style=\"text-decoration: underline;\"><font color=#FFFFFF> Select Server </font></span></h1>" 
		 + "<hr width=\"100%\" color=\"#C0C0C0\">" 
		 + "<img src=\"" + euImg + "\" style=\"width: 100%\"/></body></html>";
		
		String myHtmlString2 = "<html><body>"
			 + "<hr width=\"100%\" color=\"#C0C0C0\">" 
			 + "<img src=\"" + naImg + "\" style=\"width: 100%\"/></body></html>";
		
		String myHtmlString3 = "<html><body>"
				 + "<hr width=\"100%\" color=\"#C0C0C0\">" 
				 + "<img src=\"" + asiaImg + "\" style=\"width: 100%\"/></body></html>";
		
		String myHtmlString4 = "<html><body>"
				 + "<hr width=\"100%\" color=\"#C0C0C0\">" 
				 + "<img src=\"" + ruImg + "\" style=\"width: 100%\"/></body></html>";
		
		String myHtmlString5 = "<html><body>"
				 + "<hr width=\"100%\" color=\"#C0C0C0\">" 
				 + "<img src=\"" + krImg + "\" style=\"width: 100%\"/></body></html>";
		 
		 
		
		final WebView webview1 = (WebView) findViewById(R.id.WebView1);
		final WebView webview2 = (WebView) findViewById(R.id.WebView2);
		final WebView webview3 = (WebView) findViewById(R.id.WebView3);
		final WebView webview4 = (WebView) findViewById(R.id.WebView4);
		final WebView webview5 = (WebView) findViewById(R.id.WebView5);
		
		// These params replace the ones from the layout. WRAP_CONTENT height lets each view grow
		// to fit its image.
		webview1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webview1.setBackgroundColor(Color.TRANSPARENT);
		webview1.loadDataWithBaseURL(null, myHtmlString1, "text/html", "utf-8", null);
		webview1.setVerticalScrollBarEnabled(false);
		// The listener acts only on ACTION_UP, so it fires once per release, including the release
		// at the end of a drag. Returning false leaves the event for the WebView's own handling.
		webview1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent getLink = new Intent(getBaseContext(),GetLink.class);
					getLink.putExtra("server", "eu");
					startActivity(getLink);
					// Finishing removes the picker from the back stack, so Back from GetLink does
					// not return here.
					finish();
				}
				return false;
			}
		});
		
		webview2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webview2.setBackgroundColor(Color.TRANSPARENT);
		webview2.loadDataWithBaseURL("", myHtmlString2, "text/html", "utf-8", null);
		webview2.setVerticalScrollBarEnabled(false);
		webview2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent getLink = new Intent(getBaseContext(),GetLink.class);
					// "com" is the code GetPlayers maps to noobmeter's "na" region.
					getLink.putExtra("server", "com");
					startActivity(getLink);
					finish();
				}
				return false;
			}
		});
		
		webview3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webview3.setBackgroundColor(Color.TRANSPARENT);
		webview3.loadDataWithBaseURL(null, myHtmlString3, "text/html", "utf-8", null);
		webview3.setVerticalScrollBarEnabled(false);
		webview3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent getLink = new Intent(getBaseContext(),GetLink.class);
					// "asia" is the code GetPlayers maps to noobmeter's "sea" region.
					getLink.putExtra("server", "asia");
					startActivity(getLink);
					finish();
				}
				return false;
			}
		});
		
		webview4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webview4.setBackgroundColor(Color.TRANSPARENT);
		webview4.loadDataWithBaseURL(null, myHtmlString4, "text/html", "utf-8", null);
		webview4.setVerticalScrollBarEnabled(false);
		webview4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent getLink = new Intent(getBaseContext(),GetLink.class);
					getLink.putExtra("server", "ru");
					startActivity(getLink);
					finish();
				}
				return false;
			}
		});		
		
		webview5.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webview5.setBackgroundColor(Color.TRANSPARENT);
		webview5.loadDataWithBaseURL(null, myHtmlString5, "text/html", "utf-8", null);
		webview5.setVerticalScrollBarEnabled(false);
		webview5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent getLink = new Intent(getBaseContext(),GetLink.class);
					getLink.putExtra("server", "kr");
					startActivity(getLink);
					finish();
				}
				return false;
			}
		});		
		

	}
	@Override
	public void onBackPressed() {
		SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		// The tag defaults to "" when nothing is stored, and that case only finishes the picker.
		String tag = settings.getString("Tag", "");
		
		if ("".equals(tag)){
			finish();
		}
		else
		{
		Intent getmain = new Intent(getBaseContext(),MainActivity.class);
		startActivity(getmain);
		finish();}
	}
}
