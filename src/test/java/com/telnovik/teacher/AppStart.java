/*
 * Runs the app once under Robolectric and dumps what its first screen shows. It starts
 * SchoolServer, asks the package manager which activity answers MAIN/LAUNCHER in the app's
 * package, and builds that activity through setup(). It then draws the window into a bitmap saved
 * as a PNG and prints the visible texts.
 */
package com.telnovik.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import schoolserver.SchoolServer;

/**
 * Starts the app (not a test): brings up the school server's replacement, launches the manifest's
 * launcher activity under Robolectric, writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.telnovik.teacher");
		// get(0) throws when no activity matches; when several match, the package manager's first
		// is used.
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth(), height = root.getHeight();
		// createBitmap rejects a zero size, so this relies on setup() having laid the window out;
		// NATIVE graphics mode makes draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; the target folder must already exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher + "; screen written to " + png.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * Walks the views depth-first in child order; EditText and Button count too, being TextViews.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
