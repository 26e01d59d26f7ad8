/*
 * Starts either the launcher screen or, with -Dtile=N, the screen at that tile through
 * AudioScreens. It then walks the window's decor view to print visible texts and draws the view
 * into a bitmap saved as a PNG. AudioScreens is built only when a tile is given, and it is closed
 * after the screenshot is written.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric, prints the texts on its first screen and writes a
 * screenshot of it to target/start.png. Run: mvn -q test -Dtest=StartApp
 * With -Dtile=N it taps the dashboard's tile N (1 to 8) and shows the screen that opens.
 * The screen is a tall phone's, so that the whole dashboard shows.
 */
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final String tile = System.getProperty("tile");
		final AudioScreens screens = tile != null ? new AudioScreens() : null;
		// Tiles are counted from 1 on the command line but from 0 by open, so -Dtile=3 opens index
		// 2.
		final Activity activity = tile != null ? screens.open(Integer.parseInt(tile) - 1) : TestApp.startLauncher();
		final View root = activity.getWindow().getDecorView();
		System.out.println("Started " + activity.getClass().getName());
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which the qualifiers make tall. Native
		// graphics mode makes the draw produce real pixels.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		if (screens != null)
			screens.close();
	}

	private static void printTexts(View view) {
		// Prints only texts actually on screen: a view that is hidden itself or under a hidden
		// parent fails isShown, and empty texts are skipped. The recursion goes depth first, in
		// child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
