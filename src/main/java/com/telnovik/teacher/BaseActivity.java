/*
 * Base activity that removes the window title bar and shows no options menu.
 */
package com.telnovik.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, so subclasses call
		// setContentView only after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

}
