package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The first audio screen, started from the dashboard's first tile. */
@RunWith(RobolectricTestRunner.class)
public class Audio473915Test {
	private AudioScreens screens;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		screens = new AudioScreens();
		screen = screens.open(0);
	}

	@After
	public void tearDown() {
		screens.close();
	}

	@Test
	public void playlistShowsSavedAndLoadedBack() throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("Track 1.1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.track_row_title)).getText().toString());
		assertTrue(new File(screen.getFilesDir(), "Audio473915_playlist.json").exists());
	}
}
