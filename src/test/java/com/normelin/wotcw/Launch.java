/*
 * Prints what the app shows on launch. It resolves the launcher activity from the manifest, builds
 * it with the launcher intent and, if that activity finishes at once after starting another,
 * builds that one instead. It then walks the window's view tree depth first and prints the
 * screen's class and title. It also prints the content of each WebView and the text of each
 * non-empty TextView it reaches through visible parents.
 */
package com.normelin.wotcw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the device's launcher would: the manifest's MAIN/LAUNCHER activity, then the
 * screen it opens, and prints what that screen shows. Robolectric stands in for the device, and
 * stubs/wot for the game's web API.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		wot.WotServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws if no launcher activity is declared.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0).get(0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), intent).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only one hand-off is followed, so a chain of finishing screens prints the second one.
		if (activity.isFinishing() && next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so the walk stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// Data loaded with a base URL takes precedence; otherwise the last loaded URL is
			// printed, which is null if neither was used.
			System.out.println("WebView: " + (web.getLastLoadDataWithBaseURL() != null
					? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons are TextViews too, so they are printed here under their own class name with
			// their text.
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
