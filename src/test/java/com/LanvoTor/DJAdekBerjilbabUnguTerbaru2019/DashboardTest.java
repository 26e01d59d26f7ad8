/*
 * Checks the launcher screen under Robolectric, with TestApp.startLauncher building whatever
 * activity the manifest marks MAIN/LAUNCHER. The first test reads the tiles in its RecyclerView
 * and the action bar title. The second and third check the intent that a tile click records.
 * Titles and target classes come from the arrays activity_000_titles and activity_000_classes, so
 * tile i must match index i in both.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void launcherShowsEightTitledTiles() throws Exception {
		final Activity activity = TestApp.startLauncher();
		assertTrue(activity instanceof Dashboard_000);
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
		final String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		// Tall enough for every tile.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		// A RecyclerView creates children only for the area it has been laid out in. Without this
		// measure and layout its child count would be zero.
		list.layout(0, 0, 1080, 20000);
		// Eight children means the adapter bound every tile. The loop then pairs child i with
		// titles[i], so it relies on the adapter keeping array order.
		assertEquals(8, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
		}
		assertEquals(activity.getString(R.string.Dashboard_000_activity_title),
				((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
	}

	@Test
	public void tappingATileLaunchesTheClassAtItsIndex() throws Exception {
		final Activity activity = TestApp.startLauncher();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
		// Robolectric only records the intent that the click's listener starts, and
		// getNextStartedActivity reads it back without launching anything.
		list.getChildAt(2).performClick();
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getResources().getStringArray(R.array.activity_000_classes)[2],
				started.getComponent().getClassName());
	}

	@Test
	public void positionPastTheEndLaunchesNothingAndRootOffersNoUp() throws Exception {
		final Dashboard_000 activity = (Dashboard_000) TestApp.startLauncher();
		// Position 8 is one past the last of the eight tiles. Calling onItemClick directly skips
		// the list, and the test passes only if nothing is started and nothing throws.
		activity.onItemClick(null, 8, 8L, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		final ActionBar actionBar = activity.getSupportActionBar();
		// The mask leaves 0 only when the up arrow is off, which the root screen requires.
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}
}
