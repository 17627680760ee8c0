/*
 * Shows one clan's profile using the name, id, tag, color, server, emblem URL and def flag passed
 * in the Intent extras. It builds the clan page URL from the server, id and tag, then fetches it
 * with Jsoup on an AsyncTask. The background step cuts out the profile block, removes two parts,
 * swaps two fragments for images, fills in a formatted date and sanitizes the HTML. onPostExecute
 * then hides the progress bar, wires the buttons and shows the result in a WebView. Unless def is
 * set, one button saves the clan as the default enemy and reopens EnemyActivity.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class EnemyClanInfo extends ActionBarActivity {

	 WebView webview2;
	    ProgressBar progress;
	    Button button;
	    Button noob;
	    
	    String name,color,id,tag,server,clanUrl,imgUrl;
	    
	    /**
	     * Read with getBoolean, which gives false when the "def" extra is absent, so callers other
	     * than EnemyActivity get the full screen with the set-default button.
	     */
	    Boolean def;
	    
	    /**
	     * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread.
	     * If the fetch throws, it stays null.
	     */
	    String data = null;
	    
			    int stari;
			    
		boolean  BattleReminder, CheckForBattles;
			    
			    View linija;
			    
			    String property,owner,owner_id,members,wins,motto,clan_status;
			    
			    TextView propertyText,ownerText,membersText,winsText;
			    TextView mottoText,statusText;
			    TextView title;
			    
			    AdView adView;
			    
			    
			    @Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					setContentView(R.layout.enemy_clan_info);
					
					 AppBrain.init(this);
				        
					 button  = (Button) findViewById(R.id.button1);
				     button.setBackgroundColor(Color.TRANSPARENT);
				     noob  = (Button) findViewById(R.id.button2);
				     noob.setBackgroundColor(Color.TRANSPARENT);
				     
				 	 
				     adView = (AdView) findViewById(R.id.adView);
					 AdRequest adRequest = new AdRequest.Builder().build();
					 adView.loadAd(adRequest);
				     
					setTitle("Enemy Clan Info");	
					
					
					
				        stari =  getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("stari", 0);
				        
				        progress = (ProgressBar)findViewById(R.id.progress);
				      		        
				        // The activity must be started with extras. Every clan field below is read
				        // from them.
				        Bundle b = getIntent().getExtras();
				        
				        // Whatever arrives in the "url" extra is replaced further down by a URL
				        // built from server, id and tag.
				        clanUrl = b.getString("url");
				        
				        name = b.getString("name");
				        id = b.getString("id");
				        tag = b.getString("tag");
				        
				        color = b.getString("color");
				        
				        def = b.getBoolean("def");
				        
				        server = b.getString("server");
				        
				        imgUrl = b.getString("imgUrl");
				        
				        
				        // This must run before the def branch below removes view1 from the layout.
				        // After removal, findViewById would no longer find view1 and ChangeColor
				        // would fail on it.
				        ChangeColor(color);
				        
						if(def == true){
							setTitle("Enemy Clan Details");	
							
							View linija  = findViewById(R.id.view1);
					    
					    	((LinearLayout) button.getParent()).removeView(button);
					     	((LinearLayout) linija.getParent()).removeView(linija);
					     	
							
						}
				      
				        // For example, server "eu", id "500" and tag "ABC" give the path
				        // /community/clans/500-ABC/ on the eu host.
				        clanUrl = "http://worldoftanks."+server+"/community/clans/"+id+"-"+tag+"/";
				        
				        System.out.println("Clan URL : "+clanUrl);
				        System.out.println("Image URL : "+imgUrl);
				         
				        
				     // Only network and parsing work happens in doInBackground. All view changes
				     // wait for onPostExecute, which runs on the UI thread.
				     AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
				            
				            @Override
				            protected Void doInBackground(Void... params) {
				               
							try {
								// execute() throws IOException on a network failure or an error
								// HTTP status. The catch below logs it and leaves data null.
								Document doc = Jsoup.connect(clanUrl).execute().parse();
								
								Elements masthead = doc.select("div.b-clan-profile");
								masthead.select("div#clans_info_content").remove();
								masthead.select("span.b-ondate").remove();
								
								// attr on Elements returns the first match's attribute, or "" when
								// nothing matches. "" fails the number pattern below, so date
								// stays null.
								String vreme = masthead.select("span.js-date-format").attr("data-timestamp");
								
								// Seconds such as "1234567890.0" are 1234567890000 ms for Date. A
								// page without a numeric date keeps its "---".
								Date date = vreme.matches("\\d+(\\.\\d*)?") ? new Date((long) (Double.parseDouble(vreme) * 1000)) : null;
								
								System.out.println("VREME >>>>>>>>> "+vreme);
								
								// Joins the outer HTML of every matched profile block into one
								// string.
								data = masthead.toString();
								
								// swap CSS-only icons for plain images so they show in the webview
								data  = data.replace("<div class=\"b-clan-victory-points_ico\"></div> ", "<div>"
										+ "<img src=\"http://worldoftanks."+server+"/static/3.16.0.2/common/css/scss/content/victory-points/img/victory-points.png\"/></div>");
								
								// String.replace matches this exact text, including the trailing
								// space. If the page markup differs even in whitespace, nothing is
								// swapped.
								data  = data.replace("<form method=\"POST\" onsubmit=\"return false;\"> ", "<img src=\"http://worldoftanks."+server+"/static/3.16.0.2/common/css/scss/content/clan/img/faces.png\"/>");
								
								// Every "---" becomes Date.toString output, which uses the
								// device's default time zone.
								if (date != null) data = data.replace("---", ""+date);
								
								// The relaxed whitelist plus class attributes strips scripts and
								// other unlisted markup. Passing clanUrl as the base URI turns
								// relative links and image sources into absolute ones.
								data = Jsoup.clean(data, clanUrl, Whitelist.relaxed().addAttributes(":all", "class"));
								
					           } catch (IOException e) {
								e.printStackTrace();
							}

				                
								return null;
				          
				            }
				            @Override
				            protected void onPostExecute(Void result) {
				                super.onPostExecute(result);
				                
				                // INVISIBLE hides the bar but keeps its space in the layout.
				                progress.setVisibility(View.INVISIBLE);
				                
				                	
				                	// The buttons get listeners only after the fetch finishes, so
				                	// taps before then do nothing.
				                	AddButtonOnClick();
				                	
				                	webview2 =  (WebView)findViewById(R.id.WebView2);
				     			     
				                     webview2.setWebViewClient(new WebViewClient());
				                     webview2.getSettings().setJavaScriptEnabled(true);
				                     
				                     // Full width with wrap-content height lets the view grow with
				                     // the fetched content. These params assume the parent is a
				                     // LinearLayout.
				                     webview2.setLayoutParams(new LinearLayout.LayoutParams(
				             	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				                     
				                     webview2.setBackgroundColor(Color.TRANSPARENT);
				                    
				     				  // The white font tag sets the default text color for the
				     				  // fetched markup on the transparent background.
				     				  String summary = "<html><body><font color=#FFFFFF>"+data+"</font></body></html>";
				     				 webview2.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

				     				System.out.println("DATA>>>>>>>>> "+data);
				               
				            }

			
				        
				        };
				        mTask.execute();
				        
				    }
			    
			    
			    
			    /**
			     * Colors the three divider views. Color.parseColor throws IllegalArgumentException
			     * on a value it cannot read, so the "color" extra must be valid.
			     */
			    private void ChangeColor(String color){
			    	
			    	View view1 = findViewById(R.id.view1);
			    	view1.setBackgroundColor(Color.parseColor(color));
					View view2 = findViewById(R.id.view2);
					view2.setBackgroundColor(Color.parseColor(color));
					View view3 = findViewById(R.id.view3);
					view3.setBackgroundColor(Color.parseColor(color));
		
				}
			    
			    
			    public void AddButtonOnClick() {

				    // Click Listener ------------------------------------------------------------------------------------------------------------------------------------------------------------
					
					noob.setOnClickListener(new View.OnClickListener() {
							    	 
					             public void onClick(View arg0) {
					             	
					             	Intent intent = new Intent(getBaseContext(),MyWebView.class);
					             	intent.putExtra("title", tag+" - on noobmeter.com");
					             	
					             	// Same server-to-region mapping as on the enemy screen: com
					             	// becomes na and asia becomes sea. Unlisted codes open
					             	// nothing.
					             	if(server.equals("eu")){
						             	intent.putExtra("url", "http://www.noobmeter.com/"+"clan/eu/"+tag);
				     		             startActivity(intent);	
					             	}
					             	if(server.equals("ru")){
						             	intent.putExtra("url", "http://www.noobmeter.com/"+"clan/ru/"+tag);
				     		        startActivity(intent);	
					             	}
					             	if(server.equals("com")){
						             	intent.putExtra("url", "http://www.noobmeter.com/"+"clan/na/"+tag);
				     		       startActivity(intent);	
					             }
					             	if(server.equals("kr")){
						             	intent.putExtra("url", "http://www.noobmeter.com/"+"clan/kr/"+tag);
				     		       startActivity(intent);	
					             }
					             	if(server.equals("asia")){
						             	intent.putExtra("url", "http://www.noobmeter.com/"+"clan/sea/"+tag);
				     		       startActivity(intent);	
					             }
					             }
					             });
				   
			    	// When def is true, this button has already been removed from the layout, so
			    	// it is left unwired.
			    	if(def != true){ 
			    	
					 button  = (Button) findViewById(R.id.button1);
					 button.setOnClickListener(new View.OnClickListener() {
					    	 
			             public void onClick(View arg0) {
			             	
			             	// Each key is written in its own synchronous commit. These are the
			             	// keys EnemyActivity reads, so it shows this clan once it is started
			             	// below.
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyName", name).commit();
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyTag", tag).commit();
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyColor", color).commit();
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyId", id).commit();
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyServer", server).commit();
			             	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("EnemyImg", imgUrl).commit(); 
			             	            	
			     		    Toast.makeText(getApplicationContext(), "Default Enemy Clan Set", Toast.LENGTH_LONG).show();
			     		    
			     		    	   Intent intent = new Intent(getBaseContext(),EnemyActivity.class);
			     		    	   startActivity(intent);
			     		    	   // Finishing keeps this screen off the back stack beneath the
			     		    	   // new EnemyActivity.
			     		    	   finish();   				
			             
			     		}
			             
			             });
			    	}
			            

				}

			@Override
			 public void onBackPressed() {
			
				// webview2 stays null until onPostExecute runs. An index above 0 means the user
				// followed a link inside the page and can go back to it.
				if(webview2 != null && webview2.copyBackForwardList().getCurrentIndex()>0)
			    {
					webview2.goBack();
			    }
			    else
			    {
			    	
			    	Intent intent = new Intent(getBaseContext(),Interstitial.class);
				    startActivity(intent);
			    	// Released and nulled here so that onDestroy skips a second destroy.
			    	adView.pause();
			        adView.destroy();
			        adView = null;
			        finish();
					    		
			    }
			    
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
