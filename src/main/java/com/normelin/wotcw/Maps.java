/*
 * Shows a scrolling list of battle maps. onCreate starts ads and fills two parallel lists with 37
 * display names and bundled thumbnail asset paths. BuildList walks the lists by index, and AddItem
 * appends to the linear container, for each map, a WebView with the name and thumbnail followed by
 * a colored divider. Touching an entry starts ShowMap with the map name as the battleArena extra.
 * Back opens Interstitial, releases the banner and finishes, and onDestroy releases it only if
 * Back has not.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Maps extends ActionBarActivity {

	/**
	 * Parallel lists: the name at index i belongs with the thumbnail path at the same index.
	 */
	ArrayList<String> MapImg,MapNames;
	int mapCount,b;
	
	/**
	 * Color of the divider drawn under each map entry.
	 */
	String color="#79c086";
	
	AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle_maps);
		
		
		AppBrain.init(this);
		
		adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		setTitle("Battle Maps");
		// Must equal the number of pairs added below. With fewer pairs, get() throws
		// IndexOutOfBoundsException in BuildList, and with more, the extra entries are never
		// shown.
		mapCount=37;
		MapNames=new ArrayList<String>();
		MapImg=new ArrayList<String>();
	
		MapNames.add("Airfield");
		MapImg.add("file:///android_asset/maps/tumb/Airfield.jpg");
		
		MapNames.add("El Halluf");
		MapImg.add("file:///android_asset/maps/tumb/El_Hallouf.jpg");

		MapNames.add("Erlenberg");
		MapImg.add("file:///android_asset/maps/tumb/Erlenberg.jpg");
		
		MapNames.add("Fisherman's Bay");
		// The apostrophe in the file name is percent-encoded as %27 so the URL stays valid.
		MapImg.add("file:///android_asset/maps/tumb/Fisherman%27s_Bay.jpg");
		
		MapNames.add("Karelia");
		MapImg.add("file:///android_asset/maps/tumb/Karelia.jpg");		

		MapNames.add("Komarin");
		MapImg.add("file:///android_asset/maps/tumb/Komarin.jpg");
		
		MapNames.add("Malinovka");
		MapImg.add("file:///android_asset/maps/tumb/Malinovka.jpg");
		
		MapNames.add("Murovanka");
		MapImg.add("file:///android_asset/maps/tumb/Murovanka.jpg");
		
		MapNames.add("Prokhorovka");
		MapImg.add("file:///android_asset/maps/tumb/Prohorovka.jpg");
		
		MapNames.add("Redshire");
		MapImg.add("file:///android_asset/maps/tumb/Redshire.jpg");

		MapNames.add("Sand River");
		MapImg.add("file:///android_asset/maps/tumb/Desert.jpg");
		
		MapNames.add("Serene Coast");
		MapImg.add("file:///android_asset/maps/tumb/Serene_Coast.jpg");
		
		MapNames.add("South Coast");
		MapImg.add("file:///android_asset/maps/tumb/South_Coast.jpg");
		
		MapNames.add("Steppes");
		MapImg.add("file:///android_asset/maps/tumb/Steppes.jpg");
		
		MapNames.add("Swamp");
		MapImg.add("file:///android_asset/maps/tumb/Swamp.jpg");

		MapNames.add("Tundra");
		MapImg.add("file:///android_asset/maps/tumb/Tundra.jpg");
		
		MapNames.add("Westfield");
		MapImg.add("file:///android_asset/maps/tumb/Westfeld.jpg");	
		
		MapNames.add("Himmelsdorf");
		MapImg.add("file:///android_asset/maps/tumb/Himmelsdorf.jpg");
	
		MapNames.add("Abbey");
		MapImg.add("file:///android_asset/maps/tumb/Abbey.jpg");
		
		MapNames.add("Arctic Region");
		MapImg.add("file:///android_asset/maps/tumb/Arctic_Region.jpg");
		
		MapNames.add("Cliff");
		MapImg.add("file:///android_asset/maps/tumb/Cliff.jpg");
		
		MapNames.add("Dragon Ridge");
		MapImg.add("file:///android_asset/maps/tumb/Dragon_Ridge.jpg");
		
		MapNames.add("Ensk");
		MapImg.add("file:///android_asset/maps/tumb/Ensk.jpg");

		MapNames.add("Fjords");
		MapImg.add("file:///android_asset/maps/tumb/Fjords.jpg");
		
		MapNames.add("Lakeville");
		MapImg.add("file:///android_asset/maps/tumb/Lakeville.jpg");
		
		MapNames.add("Live Oaks");
		MapImg.add("file:///android_asset/maps/tumb/Live_Oaks.jpg");

		MapNames.add("Highway");
		MapImg.add("file:///android_asset/maps/tumb/Highway.jpg");
		
		MapNames.add("Mines");
		MapImg.add("file:///android_asset/maps/tumb/Mines.jpg");
		
		MapNames.add("Mountain Pass");
		MapImg.add("file:///android_asset/maps/tumb/Mountain_Pass.jpg");
		
		MapNames.add("Pearl River");
		MapImg.add("file:///android_asset/maps/tumb/Pearl_River.jpg");
		
		MapNames.add("Port");
		MapImg.add("file:///android_asset/maps/tumb/Port.jpg");

		MapNames.add("Province");
		MapImg.add("file:///android_asset/maps/tumb/Province.jpg");
		
		MapNames.add("Ruinberg");
		MapImg.add("file:///android_asset/maps/tumb/Ruinberg.jpg");
		
		MapNames.add("Sacred Valley");
		MapImg.add("file:///android_asset/maps/tumb/Sacred_Valley.jpg");
		
		MapNames.add("Severogorsk");
		MapImg.add("file:///android_asset/maps/tumb/Severogorsk.jpg");
		
		MapNames.add("Siegfried Line");
		MapImg.add("file:///android_asset/maps/tumb/Siegfried_Line.jpg");	
		
		MapNames.add("Widepark");
		MapImg.add("file:///android_asset/maps/tumb/Widepark.jpg");	
		
	
		BuildList(MapNames,MapImg);	
		
	
		}
		
		
	
		/**
		 * Loops by index up to mapCount rather than the list size, so both lists need at least
		 * mapCount entries.
		 */
		private void BuildList(final ArrayList<String> MapNames2,	ArrayList<String> MapImg2) {
			
			for (int b=0;b<mapCount;b++){
			
				String name=MapNames2.get(b);
				String img=MapImg2.get(b);
	
				AddItem (b,name,img);
			
			}
			
		}

		/**
		 * The map name is placed into the HTML as is, as a white underlined heading above a grey
		 * rule and the thumbnail scaled to full width.
		 */
		private void AddItem(int index, final String name, String img) {

			String html = 	"<html><body>" +
				 			"<h1>"+
							"<span style=\"text-decoration: underline;\">"+
							"<font color=#FFFFFF>" +name+ "</font>"+
							"</span>"+
							"</h1>"+
							
			    			"<hr width=\"100%\" color=\"#C0C0C0\">"+
							
							"<img src=\""+img+ "\" style=\"width: 100%\"/>"+
							
							"</body></html>";

			
			// The container is looked up on every call. Entries are appended in call order, so the
			// screen shows the maps in the order they were added in onCreate.
			LinearLayout mainLayout=(LinearLayout) findViewById(R.id.linear);
			
			View linija=new View(this);
			// The divider is 5 pixels high at full width. Its params are read back and cast so
			// that setMargins can add 5-pixel margins on all sides.
			linija.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
			linija.setBackgroundColor(Color.parseColor(color));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linija.getLayoutParams();	
			params.setMargins(5, 5, 5, 5);
			linija.setLayoutParams(params);
			
			
			// Each map gets its own WebView with wrap_content height, so it takes the height of
			// its loaded page; its vertical scroll bar is hidden.
			WebView webview = new WebView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			webview.setLayoutParams(layoutParams);
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			webview.setVerticalScrollBarEnabled(false);
			

				// The listener captures name, which is why the parameter is final.
				webview.setOnTouchListener(new View.OnTouchListener() {
			
				public boolean onTouch(View arg0, MotionEvent arg1) {
					    // The map opens on finger release.
					    if (arg1.getAction()==MotionEvent.ACTION_UP){
					    	
					    	
					    	Intent intent = new Intent(getBaseContext() , ShowMap.class);		
							intent.putExtra("battleArena", name);						
							startActivity(intent);
					    	
					    }
					    // Returning false leaves the event unconsumed, so the WebView still
					    // handles the touch itself.
					    return false;
				}
			
				});				
						
				
			// The WebView is added first and the divider second, so every map, including the last,
			// is followed by its own line.
			mainLayout.addView(webview);
			mainLayout.addView(linija);
			
		}
		
		@Override
		public void onBackPressed() {
		
			// Back shows Interstitial before finishing; the banner is released and set to null so
			// that onDestroy does not destroy it again.
			Intent intent = new Intent(getBaseContext(), Interstitial.class);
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
