/*
 * Shows one or two battle map images for the arena name passed in the launching intent, plus a
 * button that opens a province page in the browser. onCreate reads the server from the PREFERENCE
 * store and the battleArena and id extras. It turns each arena name into a bundled asset URL
 * through GetMap and wraps the images in an HTML string that the WebView renders. The progress bar
 * stays until the WebView reports the page finished, and the button is removed when no id was
 * passed. Back and onDestroy share the adView field, which Back nulls so the ad view is destroyed
 * once.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ShowMap extends ActionBarActivity{

	WebView 		webview;
	TextView 		title;
	Button 			dugme;
	ProgressBar		progress;
	/**
	 * url keeps only the first map's image URL, and html is the whole page built from the URLs;
	 * server and id are read later, when the button is clicked.
	 */
	String 			battleArena, html, url, id, server;
	AdView 			adView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map);

		// Monetize app with AppBrain
		AppBrain.init(this);

		//load ads
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);	

		// A missing Server entry gives an empty string, which is inserted as-is into the host part
		// of the browser link.
		SharedPreferences srv = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		server = srv.getString("Server", "");

		id=null;

		Bundle bundle = getIntent().getExtras();        
		battleArena=bundle.getString("battleArena");
		// Bundle.getString returns null for a missing key, so id stays null when the extra is
		// absent, and that null later removes the button.
		id=bundle.getString("id");

		progress=(ProgressBar)findViewById(R.id.progress);
		dugme=(Button)findViewById(R.id.button1);
		dugme.setBackgroundColor(Color.TRANSPARENT);
		title=(TextView)findViewById(R.id.title);



		//Tie title to actionBar
		setTitle("Battle Map");
		//display the title in text view
		title.setText(battleArena);


		//==================   set up the map or maps   ===========================================

		if(battleArena.contains(",")){

			// Only the first two comma-separated parts are used, and they are passed untrimmed, so
			// each must match a GetMap name exactly.
			String[] pom=battleArena.split(",");

			String map1= pom[0];
			String map2= pom[1];


			url = GetMap(map1);
			String url2 = GetMap(map2);

			// Each image is scaled to the page width, and two line breaks separate them.
			html = "<html><body>"
					+ "<img src=\""+url+"\" style=\"width: 100%\"/><br /><br />"
					+ "<img src=\""+url2+"\" style=\"width: 100%\"/>"
					+ "</body></html>";
		}
		else{

			url = GetMap(battleArena);

			html = "<html><body>"
					+ "<img src=\""+url+"\" style=\"width: 100%\"/>"
					+ "</body></html>";
		}


		// Logs only the first map's URL, since url is not reassigned for the second map.
		System.out.println("url >>>>>>>>> " + url);


		webview = (WebView) findViewById(R.id.WebView1);
		// The layout background shows around the images.
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		//enable zoom control
		webview.getSettings().setBuiltInZoomControls(true);

		// These two settings lay the page out on a wide viewport and zoom out so its full width
		// fits on screen at first, leaving the built-in controls for zooming in.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		// Hides the spinner once the HTML page finishes; this url parameter shadows the field and
		// is not used.
		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.INVISIBLE);
			}
		});


		// The link is built at click time from server and id, so the host depends on the stored
		// server value.
		dugme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://worldoftanks."+server+"/clanwars/maps/globalmap/?province="+id+"#canvas"));
				startActivity(browserIntent);
			}
		});
		// Without an id there is no province to link to, so the button is taken out of linear1
		// rather than hidden, and its listener can never fire.
		if(id==null){
			LinearLayout linLay=(LinearLayout)findViewById(R.id.linear1);
			linLay.removeView(dugme);
		}



	}


	/**
	 * Maps an arena name, in English, Russian or Korean form for most arenas, to the URL of its
	 * bundled JPEG asset. Each if is tested in turn with exact, case-sensitive equals, and no name
	 * appears in two branches, so at most one assignment happens. An unknown name returns null,
	 * which string concatenation in onCreate writes into the img src as the text null.
	 */
	private String GetMap(String battleArena){

		String imgUrl=null;

		if (battleArena.equals("Airfield")||battleArena.equals("Аэродром")||battleArena.equals("비행장"))
			imgUrl="file:///android_asset/maps/Airfield.jpg";

		if (battleArena.equals("El Halluf")||battleArena.equals("Эль-Халлуф")||battleArena.equals("엘 할루프"))
			imgUrl="file:///android_asset/maps/El_Hallouf.jpg";

		if (battleArena.equals("Erlenberg")||battleArena.equals("Эрленберг")||battleArena.equals("엘렌베르크"))
			imgUrl="file:///android_asset/maps/Erlenberg.jpg";

		// The apostrophe is percent-encoded as %27 because the value is used as a URL inside the
		// HTML.
		if (battleArena.equals("Fisherman's Bay")||battleArena.equals("Рыбацкая бухта")||battleArena.equals("어부의 항구"))
			imgUrl="file:///android_asset/maps/Fisherman%27s_Bay.jpg";

		if (battleArena.equals("Karelia")||battleArena.equals("Карелия")||battleArena.equals("카렐리아"))
			imgUrl="file:///android_asset/maps/Karelia.jpg";

		if (battleArena.equals("Komarin")||battleArena.equals("Комарин")||battleArena.equals("코마린"))
			imgUrl="file:///android_asset/maps/Komarin.jpg";

		if (battleArena.equals("Malinovka")||battleArena.equals("Малиновка")||battleArena.equals("말리노프카"))
			imgUrl="file:///android_asset/maps/Malinovka.jpg";

		if (battleArena.equals("Murovanka")||battleArena.equals("Мурованка")||battleArena.equals("무로방카"))
			imgUrl="file:///android_asset/maps/Murovanka.jpg";

		if (battleArena.equals("Prokhorovka")||battleArena.equals("Прохоровка")||battleArena.equals("프로호로프카"))
			imgUrl="file:///android_asset/maps/Prohorovka.jpg";

		if (battleArena.equals("Redshire")||battleArena.equals("Редшир")||battleArena.equals("레드셔"))
			imgUrl="file:///android_asset/maps/Redshire.jpg";

		if (battleArena.equals("Sand River")||battleArena.equals("Песчаная река")||battleArena.equals("샌드 리버"))
			imgUrl="file:///android_asset/maps/Sand_River.jpg";

		if (battleArena.equals("Serene Coast")||battleArena.equals("Тихий берег"))
			imgUrl="file:///android_asset/maps/Serene_Coast.jpg";

		if (battleArena.equals("South Coast")||battleArena.equals("Южный берег")||battleArena.equals("남부 해안"))
			imgUrl="file:///android_asset/maps/South_Coast.jpg";

		if (battleArena.equals("Steppes")||battleArena.equals("Степи")||battleArena.equals("스텝"))
			imgUrl="file:///android_asset/maps/Steppes.jpg";

		if (battleArena.equals("Swamp")||battleArena.equals("Топь")||battleArena.equals("늪지대"))
			imgUrl="file:///android_asset/maps/Swamp.jpg";

		if (battleArena.equals("Tundra")||battleArena.equals("Тундра"))
			imgUrl="file:///android_asset/maps/Tundra.jpg";

		// The asset is named Westfeld.jpg, spelled differently from the arena name, so this path
		// must follow the file name and not the arena name.
		if (battleArena.equals("Westfield")||battleArena.equals("Вестфилд")||battleArena.equals("웨스트필드"))
			imgUrl="file:///android_asset/maps/Westfeld.jpg";

		if (battleArena.equals("Himmelsdorf")||battleArena.equals("Химмельсдорф")||battleArena.equals("힘멜스도르프"))
			imgUrl="file:///android_asset/maps/Himmelsdorf.jpg";

		if (battleArena.equals("Abbey")||battleArena.equals("Монастырь")||battleArena.equals("수도원"))
			imgUrl="file:///android_asset/maps/Abbey.jpg";

		if (battleArena.equals("Arctic Region")||battleArena.equals("Заполярье")||battleArena.equals("북극 지방"))
			imgUrl="file:///android_asset/maps/Arctic_Region.jpg";

		if (battleArena.equals("Cliff")||battleArena.equals("Утёс")||battleArena.equals("절벽"))
			imgUrl="file:///android_asset/maps/Cliff.jpg";

		if (battleArena.equals("Dragon Ridge")||battleArena.equals("Хребет дракона")||battleArena.equals("용마루"))
			imgUrl="file:///android_asset/maps/Dragon_Ridge.jpg";

		if (battleArena.equals("Ensk")||battleArena.equals("Энск")||battleArena.equals("엔스크"))
			imgUrl="file:///android_asset/maps/Ensk.jpg";

		if (battleArena.equals("Fjords")||battleArena.equals("Фьорды")||battleArena.equals("협만"))
			imgUrl="file:///android_asset/maps/Fjords.jpg";

		if (battleArena.equals("Lakeville")||battleArena.equals("Ласвилль")||battleArena.equals("호반 도시"))
			imgUrl="file:///android_asset/maps/Lakeville.jpg";

		if (battleArena.equals("Live Oaks")||battleArena.equals("Лайв Окс")||battleArena.equals("떡갈나무 숲"))
			imgUrl="file:///android_asset/maps/Live_Oaks.jpg";

		if (battleArena.equals("Highway")||battleArena.equals("Хайвей")||battleArena.equals("고속도로"))
			imgUrl="file:///android_asset/maps/Highway.jpg";

		if (battleArena.equals("Mines")||battleArena.equals("Рудники")||battleArena.equals("광산"))
			imgUrl="file:///android_asset/maps/Mines.jpg";

		if (battleArena.equals("Mountain Pass")||battleArena.equals("Перевал")||battleArena.equals("고갯길"))
			imgUrl="file:///android_asset/maps/Mountain_Pass.jpg";

		if (battleArena.equals("Pearl River")||battleArena.equals("Жемчужная река"))
			imgUrl="file:///android_asset/maps/Pearl_River.jpg";

		if (battleArena.equals("Port")||battleArena.equals("Порт")||battleArena.equals("항구"))
			imgUrl="file:///android_asset/maps/Port.jpg";

		if (battleArena.equals("Province")||battleArena.equals("Провинция")||battleArena.equals("시골 마을"))
			imgUrl="file:///android_asset/maps/Province.jpg";

		if (battleArena.equals("Ruinberg")||battleArena.equals("Руинберг")||battleArena.equals("루인베르크"))
			imgUrl="file:///android_asset/maps/Ruinberg.jpg";

		if (battleArena.equals("Sacred Valley")||battleArena.equals("Священная долина"))
			imgUrl="file:///android_asset/maps/Sacred_Valley.jpg";

		if (battleArena.equals("Severogorsk")||battleArena.equals("Северогорск"))
			imgUrl="file:///android_asset/maps/Severogorsk.jpg";

		if (battleArena.equals("Siegfried Line")||battleArena.equals("Линия Зигфрида")||battleArena.equals("지크프리트 방어선"))
			imgUrl="file:///android_asset/maps/Siegfried_Line.jpg";

		if (battleArena.equals("Widepark")||battleArena.equals("Уайдпарк")||battleArena.equals("와이드 파크"))
			imgUrl="file:///android_asset/maps/Widepark.jpg";

		return imgUrl;
	}

	/**
	 * Starts the Interstitial activity, then releases the ad view and finishes instead of running
	 * the default Back handling; nulling adView makes onDestroy skip a second destroy.
	 */
	@Override
	public void onBackPressed() {
		// Interstitial to monetize the app
		Intent in= new Intent(getBaseContext(), Interstitial.class);
		startActivity(in);

		adView.pause();
		adView.destroy();
		adView=null;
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
