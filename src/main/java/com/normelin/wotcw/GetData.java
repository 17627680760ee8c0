/*
 * Minimal activity that only shows the battles layout, with nothing loaded into it.
 */
package com.normelin.wotcw;

import android.app.Activity;
import android.os.Bundle;

public class GetData extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battles);
	}
}
