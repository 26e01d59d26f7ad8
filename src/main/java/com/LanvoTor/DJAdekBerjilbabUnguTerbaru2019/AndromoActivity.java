/*
 * Gives every screen the same lifecycle: onCreate has the subclass inflate its layout, then finds
 * the view with id toolbar and either installs it as the support action bar, with Up shown when
 * isParentReachable is true, or hides it. onPostCreate calls the swatch hook with no colors, and
 * onResume logs the screen and posts onDelayedAdLoad to run later. The options menu and its item
 * handling add a share action and send Up to the root dashboard.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;

/**
 * Base of every screen: lays out the subclass's content, sets up its toolbar with Up navigation to
 * the root dashboard, and calls the hooks that the subclasses override.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Decides whether Up leads from an activity to the dashboard that lists it. */
	public static class ParentChecker {
		/**
		 * Returns true only when the activity's parent array is non-null and contains the
		 * activity's own class name; a null array gives false rather than an exception.
		 */
		public boolean isReachable(AndromoActivity activity, String dashboardStyle) {
			final String[] parents = activity.getParentClassNamesArray();
			return parents != null && Arrays.asList(parents).contains(activity.getClass().getName());
		}
	}

	/**
	 * Whatever view carries the toolbar id, which may be null or some other kind of view; it is
	 * set in onCreate only after the subclass layout exists.
	 */
	protected View toolbarView;
	/**
	 * Set before the subclass's setContentView runs, so layout code can already read it; true from
	 * Lollipop on.
	 */
	protected boolean useSharedElementTransitions;

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	protected boolean isShareActionEnabled() {
		return false;
	}

	/** Called once the toolbar is laid out; -1 means no swatch color. */
	protected void onToolbarSwatchReady(int backgroundSwatchColor, int actionSwatchColor) {
	}

	/** Called after the screen is shown, when its ads may load. */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useSharedElementTransitions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		// Must come before findViewById, because the toolbar exists only once the subclass has
		// inflated its layout.
		setContentView();
		toolbarView = findViewById(R.id.toolbar);
		// instanceof also rejects null, so a layout without a toolbar skips both branches and
		// shows no action bar.
		if (toolbarView instanceof Toolbar) {
			if (isToolbarEnabled()) {
				setSupportActionBar((Toolbar) toolbarView);
				final ActionBar actionBar = getSupportActionBar();
				if (actionBar != null)
					actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				toolbarView.setVisibility(View.GONE);
			}
		}
		// Window.setStatusBarColor exists only from Lollipop, so older devices keep the theme's
		// status bar.
		if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(ThemeUtils.getAttributeColor(this, R.attr.colorPrimaryDark));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Passing -1 for both colors tells subclasses that no swatch was computed.
		onToolbarSwatchReady(-1, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AndromoActivity", getActivityTypeForAnalytics() + (isDetailActivity() ? " detail: " : ": ")
				+ getActivityTitleForAnalytics());
		// Posting to the decor view delays the ad hook until the queued work ahead of it has run;
		// the isFinishing check skips it if the screen was closed in the meantime.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					onDelayedAdLoad();
			}
		});
	}

	public void setToolbarTitle(int titleId) {
		// Sets the activity title and, when a support action bar was installed, the action bar
		// title as well.
		setTitle(titleId);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(titleId);
	}

	/** Adds the share action when this screen offers it and the caller asks for it. */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addShareAction) {
		if (addShareAction && isShareActionEnabled()) {
			menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return onCreateOptionsMenu(getMenuInflater(), menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Up acts only when the screen reports a reachable parent: it starts a new dashboard and
		// finishes this screen instead of going back through the task stack.
		if (id == android.R.id.home && isParentReachable()) {
			startActivity(Dashboard_000.createIntent(this));
			finish();
			return true;
		}
		if (id == R.id.share) {
			// Shares the app name as plain text through the system chooser, titled with the share
			// string.
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
