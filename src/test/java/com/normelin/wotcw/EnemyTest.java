/*
 * Follows the enemy clan flow from start to end against the web API. With no enemy stored,
 * EnemyActivity finishes and starts GetEnemy, where a search for "shield" lists one clan. That
 * clan's profile stores it as the default enemy. EnemyActivity then shows the enemy and builds the
 * compare and member intents from both clans' tags and ids. Each step builds the next activity
 * from the intent the previous one started, and the stored preferences carry state between
 * screens.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Finding an enemy clan, storing it, and its screen. */
@RunWith(RobolectricTestRunner.class)
public class EnemyTest {

	@Test
	public void enemyIsSearchedStoredAndComparedWithOwnClan() throws Exception {
		Api.start();
		Api.storeRedArmy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.enemy_clan).performClick();
		EnemyActivity none = Robolectric.buildActivity(EnemyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With no EnemyTag stored, the screen finishes at once and sends the user to the search.
		assertTrue(none.isFinishing());
		Intent toSearch = shadowOf(none).getNextStartedActivity();
		assertEquals(GetEnemy.class.getName(), toSearch.getComponent().getClassName());

		GetEnemy search = Robolectric.buildActivity(GetEnemy.class, toSearch).setup().get();
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.editText));
		((EditText) search.findViewById(R.id.editText)).setText("shield");
		// The search runs in the background, and the progress view hiding marks it done.
		search.findViewById(R.id.imageButton1).performClick();
		Api.waitFor(() -> search.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		LinearLayout rows = (LinearLayout) search.findViewById(R.id.linear_vertical);
		// One result takes three children plus one more.
		assertEquals(1 * 3 + 1, rows.getChildCount());
		String info = ((TextView) rows.getChildAt(1)).getText().toString();
		// The second child of a result holds its details, with the creation time shown as a Date
		// string.
		assertTrue(info, info.contains("Created: " + new java.util.Date(1350000000000L)));
		((Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).performClick();

		Intent profile = shadowOf(search).getNextStartedActivity();
		EnemyClanInfo enemy = Robolectric.buildActivity(EnemyClanInfo.class, profile).setup().get();
		Api.waitFor(() -> enemy.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		// Setting the enemy stores its tag, id and name under the Enemy keys and starts
		// EnemyActivity.
		enemy.findViewById(R.id.button1).performClick();
		assertEquals("Default Enemy Clan Set", ShadowToast.getTextOfLatestToast());
		assertEquals("RSH", Api.prefs().getString("EnemyTag", ""));
		assertEquals("500002", Api.prefs().getString("EnemyId", ""));
		assertEquals("Red Shield", Api.prefs().getString("EnemyName", ""));

		EnemyActivity screen = Robolectric.buildActivity(EnemyActivity.class, shadowOf(enemy).getNextStartedActivity()).setup().get();
		assertEquals("[ RSH] Red Shield", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		screen.findViewById(R.id.compare_clans).performClick();
		Intent compare = shadowOf(screen).getNextStartedActivity();
		// The compare address takes the own clan's server and tag, then the enemy's tag.
		assertEquals("RED vs. RSH", compare.getStringExtra("title"));
		assertEquals("http://www.noobmeter.com/compareclans/eu/RED/RSH", compare.getStringExtra("url"));

		screen.findViewById(R.id.military_personal).performClick();
		// The enemy's members are opened by the enemy's id, not the own clan's.
		assertEquals("500002", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
	}
}
