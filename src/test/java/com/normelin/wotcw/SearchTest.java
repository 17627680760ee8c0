/*
 * Drives the clan search screen (GetLink) under Robolectric with the server extra "eu". Each test
 * calls Api.start first, then types a name into the text field and presses the search button or
 * the keyboard's Done key. The helper find waits for the progress view to hide before it reads the
 * result list, because the search ends after the click returns. The tests check the views built
 * for each matching clan, the profile Intent that a clan button starts, and the toasts shown for
 * no match, a failed request and an empty field.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Clan search on the picked server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private GetLink search;

	@Before
	public void open() throws Exception {
		Api.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetLink.class).putExtra("server", "eu");
		search = Robolectric.buildActivity(GetLink.class, intent).setup().get();
		// Makes the activity's getCurrentFocus return the text field, as on a device where the
		// user has just typed into it.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.editText));
	}

	private LinearLayout find(String name) throws Exception {
		((EditText) search.findViewById(R.id.editText)).setText(name);
		search.findViewById(R.id.imageButton1).performClick();
		// Polls until the progress view is no longer visible, which marks the result list as
		// complete; reading it earlier could find it empty or half built.
		Api.waitFor(() -> search.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		return (LinearLayout) search.findViewById(R.id.linear_vertical);
	}

	@Test
	public void searchListsEveryMatchingClanAndOpensItsProfile() throws Exception {
		LinearLayout rows = find("red");

		// Each clan adds three child views and the list holds one more, so the two clans matching
		// "red" give 2 * 3 + 1 = 7 children.
		assertEquals(2 * 3 + 1, rows.getChildCount());
		// The clan button is the second child of each clan's first view; the second clan's views
		// start at index 3.
		Button first = (Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
		assertEquals("[ RED] Red Army", first.getText().toString());
		String info = ((TextView) rows.getChildAt(1)).getText().toString();
		assertTrue(info, info.contains("Clan Motto: Forward together") && info.contains("Commander: Ivan_Red")
				&& info.contains("Military personnel: 3") && info.contains("Created: " + new java.util.Date(1300000007000L)));
		assertEquals("[ RSH] Red Shield", ((Button) ((LinearLayout) rows.getChildAt(3)).getChildAt(1)).getText().toString());
		info = ((TextView) rows.getChildAt(4)).getText().toString();
		assertTrue(info, info.contains("Created: " + new java.util.Date(1350000000000L)));

		first.performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(ClanInfo.class.getName(), profile.getComponent().getClassName());
		// The profile gets the clan id and the clan page URL, built from the server "eu", the id
		// 500001 and the tag RED.
		assertEquals("500001", profile.getStringExtra("id"));
		assertEquals("http://worldoftanks.eu/community/clans/500001-RED/", profile.getStringExtra("url"));
	}

	@Test
	public void nameWithSpaceIsSearchedWhole() throws Exception {
		LinearLayout rows = find("Red Army");

		// If the text were split at the space, "Red" would also match Red Shield and give 7
		// children; the whole name matches one clan, so 1 * 3 + 1 = 4.
		assertEquals(1 * 3 + 1, rows.getChildCount());
		assertEquals("[ RED] Red Army", ((Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void doneKeySearchesAndNoMatchSaysSo() throws Exception {
		EditText field = (EditText) search.findViewById(R.id.editText);
		field.setText("nobody");
		// IME_ACTION_DONE stands for the keyboard's Done key, which must start the same search as
		// the button.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Waits for the toast instead of the progress view, since a search without matches is
		// reported only by the toast.
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Clan Name not Found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) search.findViewById(R.id.linear_vertical)).getChildCount());
	}

	@Test
	public void failedSearchShowsNoEarlierResults() throws Exception {
		find("red");
		// Binding port 0 picks a free loopback port; closing it leaves a port where nothing
		// listens, so requests sent through the proxy there are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// The "red" rows from the first search must not remain: a failed request leaves an
			// empty list and the same toast as no match.
			assertEquals(0, find("Red Army").getChildCount());
			assertEquals("Clan Name not Found", ShadowToast.getTextOfLatestToast());
		} finally {
			// Api.start runs again in finally, even when an assertion fails, because
			// http.proxyPort is a JVM-wide property and the closed port would otherwise stay set
			// for later tests.
			Api.start();
		}
	}

	@Test
	public void emptyFieldOnlyAsksForAName() {
		// The field is still empty from setup, so the check happens before any request is made and
		// no wait is needed.
		search.findViewById(R.id.imageButton1).performClick();

		assertEquals("Please fill the Clan Name field", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
