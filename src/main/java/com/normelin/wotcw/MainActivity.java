/*
 * Builds the home screen for a saved clan. onCreate first closes the activity with a toast when
 * there is no connection. It then works out and stores the emblem size once, and reads the clan's
 * tag, id, color, name, server and image URL from the "PREFERENCE" shared preferences. With no
 * stored tag it hands off to GetServer and finishes. Otherwise it inflates the layout, starts ads,
 * paints the divider views in the clan color, shows the emblem and a colored title, and wires nine
 * buttons that open other screens, several of them with the clan fields as extras. The menu opens
 * Settings or a share chooser, and Back opens AppWallAppBrain, releases the banner and finishes.
 */
package com.normelin.wotcw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends ActionBarActivity{	
	TextView title;
	WebView webview;
	Button clan_details, military_personal, owned_provinces, battle_scheduled,enemy_clan, search_clans,clan_top_tier,clan_noobmeter,battle_maps;
	
	AdView adView;
	
	/**
	 * Filled from preferences in onCreate and copied into the intent extras of the detail screens;
	 * each defaults to an empty string when its key is absent.
	 */
	String tag,color,id,name,server,imgUrl;
	Boolean firstTime;
	
	/**
	 * Side length in pixels of the square emblem WebView, worked out on the first run and kept
	 * under the "ImageSize" key.
	 */
	int imgSize;
	static final int DIALOG_ERROR_CONNECTION = 1;
	

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			             // This check comes before any preference read or layout inflation; the
			             // return is needed because finish() alone would let the rest of onCreate
			             // run.
			             if (!isOnline(this)){
                            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                            finish();
                            return; }
			
			// FirstTime defaults to true, so the sizing branch runs on the first launch and again
			// whenever the preference file has been cleared.
			firstTime=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("FirstTime", true);
			
			// The default of 0 only holds until the first-run branch stores a real size; later
			// launches reuse the stored value without measuring again.
			imgSize=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("ImageSize", 0);
			

			if (firstTime){
				
				
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm); 
				
				
				int heightPixels =dm.heightPixels; 
				int widthPixels = dm.widthPixels;
				
				// Image size is a fifth of the shorter screen side
				if (heightPixels > widthPixels){
					// On a 1080x1920 portrait screen the width is shorter, so imgSize = 1080/5 =
					// 216; integer division drops any remainder.
					imgSize=widthPixels/5;
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("ImageSize", imgSize).commit();
				} else {
					// Landscape and square screens take this branch, so a 1920x1080 screen also
					// gives 1080/5 = 216.
					imgSize=heightPixels/5;
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("ImageSize", imgSize).commit();
				}
				
				// Written after the size is stored so that later launches skip the measuring and
				// read ImageSize instead.
				getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("FirstTime", false).commit();
			}
			
			// Each key is read separately from the same preference file; an empty Tag is what
			// marks that no clan has been chosen yet.
			tag=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Tag","");
			id=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Id", ""); 
			color=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Color", "");
			name=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Name", "");
			server=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Server", "");	
			imgUrl=getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Img", "");
			
			// With no saved clan, GetServer is started and this activity finishes; no layout is
			// inflated, so none of the view fields below are set.
			if (tag.equals("")){
				Intent intent = new Intent(getBaseContext() , GetServer.class);
				startActivity(intent);
				finish();	
			}
			
			else{
				
				
				// The layout must be set before any findViewById call below; the banner ad is
				// requested as soon as its view is found.
				setContentView(R.layout.main_layout);
				
				AppBrain.init(this);
				
				adView = (AdView)this.findViewById(R.id.adView);
	            AdRequest adRequest = new AdRequest.Builder().build();
	            adView.loadAd(adRequest);
				
				
				// The stored Color string must be in a form Color.parseColor accepts, such as
				// #RRGGBB, or parsing throws and onCreate fails.
				ChangeColor(color);
				webview=(WebView) findViewById(R.id.webView1); 
		        // A plain WebViewClient keeps any navigation inside this view instead of handing
		        // it to a browser app.
		        webview.setWebViewClient(new WebViewClient());
		        
		        webview.getSettings().setJavaScriptEnabled(true);
		               
		        // Forces the WebView into an imgSize by imgSize square, and the img at 100% width
		        // then scales the emblem to fit that box.
		        ViewGroup.LayoutParams lp = webview.getLayoutParams();  
				lp.width=imgSize;
				lp.height=imgSize;
				webview.setLayoutParams(lp);  
				
				webview.setBackgroundColor(Color.TRANSPARENT);
						
				// The emblem URL from preferences goes into the img src; since the base URL is
				// null, the URL has to be absolute for the image to load.
				String html = "<html><body><img src=\""+imgUrl+"\" style=\"width: 100%\"></body></html>";
				webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				
				title=(TextView) findViewById(R.id.title);
				
				// For color #FF0000, tag ABC and name Alpha this shows "[ ABC] Alpha" with red
				// brackets, a white tag and a yellow name; Html.fromHtml turns the font tags into
				// styled spans.
				String text = "<font color="+color+">["+"</font> "+"<font color=#FFFFFF>"+tag+"</font><font color="+color+">"+"] "+"</font><font color=#FFFF00>"+name+"</font>";
				
				
				title.setText(Html.fromHtml(text));
				
				
				// Each button is given a transparent background after lookup; its click listener
				// is attached further down.
				clan_details= (Button) findViewById(R.id.clan_details);
				clan_details.setBackgroundColor(Color.TRANSPARENT);
				
				military_personal= (Button) findViewById(R.id.military_personal);
				military_personal.setBackgroundColor(Color.TRANSPARENT);
				
				owned_provinces= (Button) findViewById(R.id.owned_provinces);
				owned_provinces.setBackgroundColor(Color.TRANSPARENT);
				
				battle_scheduled= (Button)findViewById(R.id.battle_scheduled);
				battle_scheduled.setBackgroundColor(Color.TRANSPARENT);
				
				clan_noobmeter = (Button)findViewById(R.id.clan_noobmeter);
				clan_noobmeter.setBackgroundColor(Color.TRANSPARENT);
				
				clan_top_tier = (Button)findViewById(R.id.clan_top_tier);
				clan_top_tier.setBackgroundColor(Color.TRANSPARENT);
				
				search_clans = (Button)findViewById(R.id.search_clans);
				search_clans.setBackgroundColor(Color.TRANSPARENT);
				
				battle_maps = (Button)findViewById(R.id.battle_maps);
				battle_maps.setBackgroundColor(Color.TRANSPARENT);

				enemy_clan = (Button)findViewById(R.id.enemy_clan);
				enemy_clan.setBackgroundColor(Color.TRANSPARENT);	
				
				
				// Passes the full clan record plus def=true, an extra that none of the other
				// buttons in this method sends.
				clan_details.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						
						Intent intent = new Intent(getBaseContext() , ClanInfo.class);		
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
				
				// Sends the same clan extras as the details button, but without def.
				military_personal.setOnClickListener(new View.OnClickListener() {	
					public void onClick(View arg0) {
		
						Intent intent = new Intent(getBaseContext() , GetPlayers.class);		
						intent.putExtra("tag", tag);
						intent.putExtra("name", name);
						intent.putExtra("color", color);
						intent.putExtra("id", id);
						intent.putExtra("server", server);	
						intent.putExtra("imgUrl", imgUrl);	
						startActivity(intent);
						
					}
				});
				
				owned_provinces.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View arg0) {
						Intent intent = new Intent(getBaseContext() , OwnedProvinces.class);		
						intent.putExtra("tag", tag);
						intent.putExtra("name", name);
						intent.putExtra("color", color);
						intent.putExtra("id", id);
						intent.putExtra("server", server);	
						intent.putExtra("imgUrl", imgUrl);	
						startActivity(intent);
					}
				});
				
				battle_scheduled.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View arg0) {
						Intent intent = new Intent(getBaseContext() , GetBattles.class);		
						intent.putExtra("tag", tag);
						intent.putExtra("name", name);
						intent.putExtra("color", color);
						intent.putExtra("id", id);
						intent.putExtra("server", server);	
						intent.putExtra("imgUrl", imgUrl);	
						startActivity(intent);
						
					}
				});
			
				// Maps the stored server code to the site's region path: eu, ru and kr stay as
				// they are, com becomes na and asia becomes sea. Any other server value starts
				// nothing, because each branch calls startActivity itself.
				clan_noobmeter.setOnClickListener(new View.OnClickListener() {	
					public void onClick(View arg0) {
						
						Intent intent = new Intent (getBaseContext() , MyWebView.class);
						intent.putExtra("title", tag+ " - On noobmeter.com " );
						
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
				
				// Uses the same server-to-region mapping as the listener above, but points at the
				// clan tank list page and sets a different title.
				clan_top_tier.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View arg0) {
						
						Intent intent = new Intent (getBaseContext() , MyWebView.class);
						intent.putExtra("title", tag+ " - Top Tier Tanks");
						
						if(server.equals("eu")){
						intent.putExtra("url", "http://www.noobmeter.com/clanTankList/eu/"+tag);
						startActivity(intent);
						}
						if(server.equals("ru")){
						intent.putExtra("url", "http://www.noobmeter.com/clanTankList/ru/"+tag);
						startActivity(intent);
						}
						if(server.equals("com")){
						intent.putExtra("url", "http://www.noobmeter.com/clanTankList/na/"+tag);
						startActivity(intent);
						}
						if(server.equals("kr")){
						intent.putExtra("url", "http://www.noobmeter.com/clanTankList/kr/"+tag);
						startActivity(intent);
						}
						if(server.equals("asia")){
						intent.putExtra("url", "http://www.noobmeter.com/clanTankList/sea/"+tag);
						startActivity(intent);
						}			
					
						
					}
				});
				
				// Unlike the other buttons, this one finishes the home screen after starting
				// GetEnemy, which removes it from the back stack.
				search_clans.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent = new Intent(getBaseContext() , GetEnemy.class);	
						startActivity(intent);
						finish();
						
					}
				});
				
				// Maps and EnemyActivity are started without any clan extras.
				battle_maps.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent = new Intent(getBaseContext() , Maps.class);	
						startActivity(intent);
						
					}
				});
			
				enemy_clan.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent = new Intent(getBaseContext() , EnemyActivity.class);	
						startActivity(intent);
						
					}
				});

	        }
			
	    }
	
		
				/**
				 * Paints the ten separator views view1 to view10 in the given color, parsing the
				 * string again for each view; it requires main_layout to be set first.
				 */
				private void ChangeColor(String color){
					
										
					View view1=findViewById(R.id.view1); 
					view1.setBackgroundColor(Color.parseColor(color));
					
					View view2=findViewById(R.id.view2); 
					view2.setBackgroundColor(Color.parseColor(color));
					
					View view3=findViewById(R.id.view3); 
					view3.setBackgroundColor(Color.parseColor(color));
					
					View view4=findViewById(R.id.view4); 
					view4.setBackgroundColor(Color.parseColor(color));
					
					View view5=findViewById(R.id.view5); 
					view5.setBackgroundColor(Color.parseColor(color));
					
					View view6=findViewById(R.id.view6); 
					view6.setBackgroundColor(Color.parseColor(color));
					
					View view7=findViewById(R.id.view7); 
					view7.setBackgroundColor(Color.parseColor(color));
					
					View view8=findViewById(R.id.view8); 
					view8.setBackgroundColor(Color.parseColor(color));
					
					View view9=findViewById(R.id.view9); 
					view9.setBackgroundColor(Color.parseColor(color));
					
					View view10=findViewById(R.id.view10); 
					view10.setBackgroundColor(Color.parseColor(color));
				
				}
				
				/**
				 * Returns true only when the system reports an active network that is connected;
				 * no active network (null) counts as offline. getActiveNetworkInfo needs the
				 * ACCESS_NETWORK_STATE permission.
				 */
				public boolean isOnline(Context c) {
				    ConnectivityManager cm =
				        (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				    NetworkInfo ni = cm.getActiveNetworkInfo();
				    if (ni != null && ni.isConnected()) {
				        return true;
				    } else {
				        return false;
				    }
				}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
	  
		// Adds the action_main items to the action bar menu; onOptionsItemSelected reacts to the
		// settings and share ids.
		getMenuInflater().inflate(R.menu.action_main, menu);
		return super.onCreateOptionsMenu(menu);
		}
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

		// Both ids are tested independently and the method always falls through to the superclass
		// result, so neither branch marks the event as consumed.
		if(item.getItemId() == R.id.settings){

	    Intent intent = new Intent(getBaseContext() , Settings.class);
		startActivity(intent);

		}
		
		if(item.getItemId() == R.id.share){
			
		    // Shares the store link as plain text through a system chooser, so the user picks the
		    // target app each time.
		    Intent i = new Intent(android.content.Intent.ACTION_SEND);
		   
		    i.setType("text/plain");

		    i.putExtra(Intent.EXTRA_TITLE, "Developer Console");

		    i.putExtra(Intent.EXTRA_SUBJECT,"Sharing URL");

		    i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.normelin.wotcw");

		    startActivity(Intent.createChooser(i, "Share URL"));

		    
		}

		return super.onOptionsItemSelected(item);

		}
		

		@Override
		public void onBackPressed() {
		
		// Back opens AppWallAppBrain before finishing; the banner is paused, destroyed and set to
		// null so that onDestroy skips a second destroy.
		Intent intent = new Intent(getBaseContext(), AppWallAppBrain.class);
		startActivity(intent);
		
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
