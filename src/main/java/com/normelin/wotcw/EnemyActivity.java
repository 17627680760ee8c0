/*
 * Shows the saved default enemy clan, whose tag, id, color, name, server and emblem URL are read
 * from the "PREFERENCE" shared preferences. When no enemy tag is stored, it hands off to GetEnemy
 * and closes. Otherwise it paints the layout's divider views in the clan color, loads the emblem
 * into a WebView, writes a colored title and wires seven buttons. Four buttons open in-app
 * screens, passing the clan fields as extras. Three open MyWebView at a stats-site URL built from
 * the server code and tag. The ad banner is loaded here and released by either Back or onDestroy.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EnemyActivity extends ActionBarActivity {

	
	Button clan_details;
	Button military_personal;
    Button owned_provinces;
	Button battle_scheduled;
	Button battle_maps;
	Button clan_noobmeter;
	Button clan_top_tier;
	Button compare_clans;
	TextView title;
	
	 WebView webview;
	
	 /**
	  * Filled once in onCreate and later read by the click listeners. defTag comes from the
	  * separate "Tag" key and is used only as the first clan in the comparison URL.
	  */
	 String color, name, tag, defTag, id, imgUrl, server;
	 /**
	  * Used directly as the WebView's width and height, so a missing key gives 0.
	  */
	 int imgSize;
	 
	 Boolean firstTime;
	 
	 
	 AdView adView;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setTitle("Enemy Clan");
	        
        // Each getString falls back to "" and getInt to 0 when a key has never been written, so
        // none of these fields is null.
        imgSize =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("ImageSize", 0);
	    defTag =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Tag", "");
	    tag =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyTag", "");
	    id =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyId", "");
	    color =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyColor", "");
	    name =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyName", "");
	    server =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyServer", "");
	    imgUrl =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("EnemyImg", "");
	    
	    // No enemy clan chosen yet: let the user pick one
	    if("".equals(tag)){
	    	    	   Intent intent = new Intent(getBaseContext(),GetEnemy.class);
	   		    	   startActivity(intent);
	   		    	   // Finishing here keeps this empty screen off the back stack, so nothing
	   		    	   // below runs and adView stays null on this path.
	   		    	   finish();
	   		    			
	   		    		
	   		}else{
	   			
	   			// The layout is set only in this branch, and every findViewById below, including
	   			// those in ChangeColor, depends on it.
	   			setContentView(R.layout.enemy_layout);
	   			
	   		
	   		//ADS -----------------------------------------------------------------------------------------------------------------------------------------------------------
	   			AppBrain.init(this);
	   	
	   				 adView = (AdView) findViewById(R.id.adView);
				
				 AdRequest adRequest = new AdRequest.Builder().build();
				 
				 // The banner loads asynchronously; the same AdView is released in onBackPressed
				 // or onDestroy.
				 adView.loadAd(adRequest);
				 
			//ADS -----------------------------------------------------------------------------------------------------------------------------------------------------------	 
				 
	   			ChangeColor(color);
	   			
	   			// Image Loading --------------------------------------------------------------------------------------------------------------------------------------------------------
	   			 webview =  (WebView)findViewById(R.id.webView1);
	   			 
	   		        
	   			     // With a plain WebViewClient set, links in the page load inside this view
	   			     // instead of being handed to a browser.
	   			     webview.setWebViewClient(new WebViewClient());
	   			     webview.getSettings().setJavaScriptEnabled(true);
	   			     
	   			 	// size the webview to the stored image size
	   			     ViewGroup.LayoutParams lp = webview.getLayoutParams();
	   				    lp.width = imgSize;
	   				    lp.height = imgSize;
	   				    webview.setLayoutParams(lp);
	   				    
	   				    // A transparent background lets the activity background show
	   				    // through. The buttons below use it the same way.
	   				    webview.setBackgroundColor(Color.TRANSPARENT);
	   				    
	   				  // Escaping the URL keeps quotes or ampersands in it from ending the src
	   				  // attribute early. The 100% width scales the image to the imgSize square.
	   				  String summary = "<html><body><img src=\""+TextUtils.htmlEncode(imgUrl)+"\" style=\"width: 100%\"></body></html>";
	   				 // The base URL is null, so the emblem loads only when imgUrl is an absolute
	   				 // address.
	   				 webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	   				    
	   				 //Image Loading --------------------------------------------------------------------------------------------------------------------------------------------------------
	   		 
	   				 title = (TextView)findViewById(R.id.title);
	   				 
	   				 // Html.fromHtml turns this markup into styled text. For example, color
	   				 // "#FF0000", tag "ABC" and name "Alpha" give red brackets around a white ABC,
	   				 // followed by a yellow Alpha.
	   				 String title_text = "<font color="+color+">[</font>"
	   				 		+ " <font color=#FFFFFF>"+tag+"</font>"
	   				 		+ "<font color="+color+">] </font><font color=#FFFF00>"+name+"</font>";
	   				 
	   				 title.setText(Html.fromHtml(title_text));
	   				 
	   				 clan_details = (Button)findViewById(R.id.clan_details);
	   				 clan_details.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 military_personal = (Button)findViewById(R.id.military_personal);
	   				 military_personal.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 owned_provinces = (Button)findViewById(R.id.owned_provinces);
	   				 owned_provinces.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 battle_scheduled = (Button)findViewById(R.id.battle_scheduled);
	   				 battle_scheduled.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 clan_noobmeter = (Button)findViewById(R.id.clan_noobmeter);
	   				 clan_noobmeter.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 clan_top_tier = (Button) findViewById(R.id.clan_top_tier);
	   				 clan_top_tier.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 compare_clans = (Button) findViewById(R.id.compare_clans);
	   				 compare_clans.setBackgroundColor(Color.TRANSPARENT);
	   				 
	   				 
	   				//Onclick for these buttons	   				 
	   				 clan_details.setOnClickListener(new View.OnClickListener() {
			 				    
							    @Override

                                public void onClick(View arg0) {
								    	
                                    // The def extra tells EnemyClanInfo it is showing the current default
                                    // enemy. That screen then removes its set-as-default button and
                                    // divider and never wires that button.
							        	Intent intent = new Intent(getBaseContext(),EnemyClanInfo.class);
							        	intent.putExtra("tag", tag);
							        	intent.putExtra("name", name);
							        	intent.putExtra("color", color);
							        	intent.putExtra("id", id);
							        	intent.putExtra("def", true);
							        	intent.putExtra("server", server);
							       	    intent.putExtra("imgUrl", imgUrl);
							        startActivity(intent);   
							       
								    	}
	   					});
	   				 
	   				 
	   	// Click Personal Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
	   				 
			 military_personal.setOnClickListener(new View.OnClickListener() {
				    	 
             public void onClick(View arg0) {
             
             	// GetPlayers receives the same six clan extras as the other in-app screens, but no
             	// def flag.
             	Intent intent = new Intent(getBaseContext(),GetPlayers.class);
             	intent.putExtra("tag", tag);
             	intent.putExtra("name", name);
             	intent.putExtra("color", color);
             	intent.putExtra("id", id);
             	intent.putExtra("server", server);
             	intent.putExtra("imgUrl", imgUrl);
		     	startActivity(intent);        		    	   
             }
             });
		 
			 
	 //Click Owned Provinces Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			 owned_provinces.setOnClickListener(new View.OnClickListener() {
				    	 
		             public void onClick(View arg0) {
		             
		             	// Same six extras as the players screen; only the target activity differs.
		             	Intent intent = new Intent(getBaseContext(),OwnedProvinces.class);
		             	intent.putExtra("tag", tag);
		             	intent.putExtra("name", name);
		             	intent.putExtra("color", color);
		             	intent.putExtra("id", id);
		             	intent.putExtra("server", server);
		             	intent.putExtra("imgUrl", imgUrl);
				     	startActivity(intent);        		    	   
		             }
		             });
			 
			 
			//Click Battles Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			 battle_scheduled.setOnClickListener(new View.OnClickListener() {
				    	 
		             public void onClick(View arg0) {
		             
		             	// Same extras again, this time opening GetBattles.
		             	Intent intent = new Intent(getBaseContext(),GetBattles.class);
		             	intent.putExtra("tag", tag);
		             	intent.putExtra("name", name);
		             	intent.putExtra("color", color);
		             	intent.putExtra("id", id);
		             	intent.putExtra("server", server);
		             	intent.putExtra("imgUrl", imgUrl);
				     	startActivity(intent);        		    	   
		             }
		             });
			
			// Click Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			clan_noobmeter.setOnClickListener(new View.OnClickListener() {
				    	 
		             public void onClick(View arg0) {
		             	
		             	// MyWebView receives the page title and the address through the "title"
		             	// and "url" extras.
		             	Intent intent = new Intent(getBaseContext(),MyWebView.class);
		             	intent.putExtra("title", tag+" - On noobmeter.com ");
		             	// The server code maps to a region path segment: eu to eu, ru to ru, com
		             	// to na, kr to kr and asia to sea. For example, server "com" with tag
		             	// "ABC" opens .../clan/na/ABC. The literals are distinct, so at most one
		             	// branch starts the screen. Any other value, including "", opens nothing.
		             	if(server.equals("eu")){
			             	intent.putExtra("url", "http://www.noobmeter.com/clan/eu/"+tag);
			     		        startActivity(intent);	
		             	}
		             	if(server.equals("ru")){
			             	intent.putExtra("url", "http://www.noobmeter.com/clan/ru/"+tag);
			     		        startActivity(intent);	
		             	}
		             	if(server.equals("com")){
			             	intent.putExtra("url", "http://www.noobmeter.com/clan/na/"+tag);
			     		        startActivity(intent);	
		             	}
		             	if(server.equals("kr")){
			             	intent.putExtra("url", "http://www.noobmeter.com/clan/kr/"+tag);
			     		        startActivity(intent);	
		             	}
		             	if(server.equals("asia")){
			             	intent.putExtra("url", "http://www.noobmeter.com/clan/sea/"+tag);
			     		        startActivity(intent);	
		             	}
		             }
		             });
				
			
			 // Click Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			clan_top_tier.setOnClickListener(new View.OnClickListener() {
					    	 
			             public void onClick(View arg0) {
			             	
			             	Intent intent = new Intent(getBaseContext(),MyWebView.class);
			             	// Same title-plus-url hand-off as the button above.
			             	intent.putExtra("title", tag+" - Top Tier Tanks");
			             	if(server.equals("eu")){
				             	// Same region mapping as that button, but under the clanTankList
				             	// path. For example, server "asia" with tag "ABC" gives
				             	// .../clanTankList/sea/ABC.
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"clanTankList/eu/"+tag);
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("ru")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"clanTankList/ru/"+tag);
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("com")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"clanTankList/na/"+tag); 
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("kr")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"clanTankList/kr/"+tag); 
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("asia")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"clanTankList/sea/"+tag);
				     		        startActivity(intent);	
			             	}
			             	
			             }
			             });
				
				
			
			 // Click Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			compare_clans.setOnClickListener(new View.OnClickListener() {
					    	 
			             public void onClick(View arg0) {
			             	
			             	Intent intent = new Intent(getBaseContext(),MyWebView.class);
			             	// The title and the URL put defTag first and the enemy tag second.
			             	intent.putExtra("title", defTag+" vs. "+tag);
			             	if(server.equals("eu")){
				             	// For example, defTag "AAA", tag "BBB" and server "eu" give
				             	// .../compareclans/eu/AAA/BBB. Unlisted server codes again start
				             	// nothing.
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"compareclans/eu/"+defTag+"/"+tag);
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("ru")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"compareclans/ru/"+defTag+"/"+tag);
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("com")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"compareclans/na/"+defTag+"/"+tag); 
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("kr")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"compareclans/kr/"+defTag+"/"+tag); 
				     		        startActivity(intent);	
			             	}
			             	if(server.equals("asia")){
				             	intent.putExtra("url", "http://www.noobmeter.com/"+"compareclans/sea/"+defTag+"/"+tag);
				     		        startActivity(intent);	
			             	}
			             	
			             }
			             });
				
	   			
	   		}		    
	  
	}

	/**
	 * Sets the background of the eight divider views to the clan color. Color.parseColor accepts
	 * forms such as "#RRGGBB" or a color name and throws IllegalArgumentException for anything
	 * else, including "". So the stored EnemyColor must be parseable before this screen can open.
	 */
	private void ChangeColor(String color){
		
		View view1 = findViewById(R.id.view1);
		view1.setBackgroundColor(Color.parseColor(color));
		View view2 = findViewById(R.id.view2);
		view2.setBackgroundColor(Color.parseColor(color));
		View view3 = findViewById(R.id.view3);
		view3.setBackgroundColor(Color.parseColor(color));
		View view4 = findViewById(R.id.view4);
		view4.setBackgroundColor(Color.parseColor(color));
		
		View view5 = findViewById(R.id.view5);
		view5.setBackgroundColor(Color.parseColor(color));
		View view6 = findViewById(R.id.view6);
		view6.setBackgroundColor(Color.parseColor(color));
		View view7 = findViewById(R.id.view7);
		view7.setBackgroundColor(Color.parseColor(color));
		View view8 = findViewById(R.id.view8);
		view8.setBackgroundColor(Color.parseColor(color));
	}

	 /**
	  * Opens the Interstitial screen and then finishes this one, so Back never returns straight to
	  * the previous screen.
	  */
	 @Override
		public void onBackPressed() {	
		  
			Intent intent = new Intent(getBaseContext(),Interstitial.class);
		    startActivity(intent);
			
		    // The ad is paused, then destroyed. The field is then nulled so that onDestroy, which
		    // runs after finish, does not destroy it a second time.
		    adView.pause();
		    adView.destroy();
		    adView = null;
		    finish(); 
		}	

	@Override
	protected void onDestroy() {
		// Released here unless Back already did.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
