/*
 * Checks the map screens, which need no web API. Maps lists one thumbnail WebView per map and
 * starts ShowMap with the tapped map's name. ShowMap loads the full images for a comma-separated
 * arena list. It shows button1 only when a province id is given, and that button opens the global
 * map in a browser for the stored server.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map list and the map view. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	@Test
	public void mapListShowsEveryMapAndOpensTheTappedOne() {
		Maps maps = Robolectric.buildActivity(Maps.class).setup().get();
		LinearLayout list = (LinearLayout) maps.findViewById(R.id.linear);

		// There are 37 maps, each taking two children, so map n's WebView sits at index 2n.
		assertEquals(37 * 2, list.getChildCount());
		WebView fourth = (WebView) list.getChildAt(3 * 2);
		// An apostrophe in a file name is percent-encoded as %27 in the thumbnail path.
		assertTrue(shadowOf(fourth).getLastLoadDataWithBaseURL().data.contains("maps/tumb/Fisherman%27s_Bay.jpg"));

		// Tapping the thumbnail passes the plain, unencoded name as battleArena.
		fourth.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent map = shadowOf(maps).getNextStartedActivity();
		assertEquals(ShowMap.class.getName(), map.getComponent().getClassName());
		assertEquals("Fisherman's Bay", map.getStringExtra("battleArena"));
	}

	@Test
	public void mapViewShowsBothMapsAndHasNoProvinceButtonWithoutId() {
		// The arena list mixes a localized name with an English one, and each entry must load its
		// own full-size image.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMap.class).putExtra("battleArena", "Аэродром,Komarin");
		ShowMap map = Robolectric.buildActivity(ShowMap.class, intent).setup().get();

		String html = shadowOf((WebView) map.findViewById(R.id.WebView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("maps/Airfield.jpg") && html.contains("maps/Komarin.jpg"));
		// Without an id extra there is no province button.
		assertNull(map.findViewById(R.id.button1));
	}

	@Test
	public void provinceButtonOpensTheGlobalMapInABrowser() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("Server", "ru").commit();
		// Only the province id and the stored server shape the browser address here, not the arena
		// name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMap.class)
				.putExtra("battleArena", "비행장").putExtra("id", "US_12");
		ShowMap map = Robolectric.buildActivity(ShowMap.class, intent).setup().get();

		map.findViewById(R.id.button1).performClick();

		Intent browser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The address puts the stored server ru in the domain and the province id in the query.
		assertEquals("http://worldoftanks.ru/clanwars/maps/globalmap/?province=US_12#canvas", browser.getDataString());
	}
}
