/*
 * Configures a root dashboard screen by overriding the hooks of DashboardActivity: grid layout,
 * decoration, toolbar, sharing, ads and the item binding type. The activity is both the binding
 * provider and the click listener handed to its adapter. A tapped item's adapter position indexes
 * the string array activity_000_classes, and the class name found there is launched through
 * ClassLauncher. Each launch resets the shared SessionState counters.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemBindingProvider, ItemClickListener {
	
	/**
	 * Fixed at true, so isRootDashboard always reports true and isParentReachable always reports
	 * false.
	 */
	private static final boolean rootDashboard = true;
	/**
	 * Static, so one DashboardItemBindingUtils is created lazily and shared by every instance of
	 * this activity.
	 */
	private static DashboardItemBindingUtils itemBindingUtils;
	
	public static Intent createIntent(Context context) {
		final Intent intent = new Intent(context, Dashboard_000.class);
		// CLEAR_TOP means that if this dashboard is already in the task, the activities above it
		// are finished instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private static AndromoActivity.ParentChecker dashboardHelper = new AndromoActivity.ParentChecker();
	private boolean firstLaunch = true;
	private boolean animating = true;
	
	/**
	 * Depth-first: each child's background callbacks are cleared before its parent calls
	 * removeAllViews. A null view ends the recursion.
	 */
	private void unbindDrawables(View view) {
		if(view == null) return;
		if(view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if(view instanceof ViewGroup) {
			for(int i=0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}
	
	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}
	
	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}
	
	@Override
	protected DashboardAdapter createAdapter() {
		// Passing this twice gives the adapter this activity as both its ItemBindingProvider and
		// its ItemClickListener.
		return new DashboardAdapter(this, this, "16:9");
	}
	
	public com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding getBinding(ViewDataBinding binding) {
		// Throws ClassCastException if the binding is not a DashboardItemBinding.
		return com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding.class.cast(binding);
	}
	
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected float getDecorationSize() {
		return 4.0f;
	}
	
	@Override
	protected int getDecorationType() {
		return 1;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	public Class<com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding> getItemBindingClass() {
		return com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding.class;
	}
	
	@Override
	public ItemBindingUtils getItemBindingUtils() {
		// Created on the first call only; later calls return the cached static instance.
		if(itemBindingUtils == null) {
			itemBindingUtils = new DashboardItemBindingUtils();
		}
		return itemBindingUtils;
	}
	
	@Override
	protected int getLayoutColumns() {
		return 4;
	}
	
	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}
	
	@Override
	protected float getLayoutMaxSpanSize() {
		return 0.0f;
	}
	
	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}
	
	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}
	
	@Override
	protected float getLayoutMinSpanSize() {
		return 180.0f;
	}
	
	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}
	
	@Override
	protected int getLayoutStyle() {
		return 0;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isHiddenActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Because rootDashboard is true, the short-circuit returns false without consulting
		// dashboardHelper.
		return !isRootDashboard() && dashboardHelper.isReachable(this, "material");
	}
	
	@Override
	protected boolean isRootDashboard() {
		return rootDashboard;
	}
	
	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Dashboard_000_activity_title);
	}
	
	public void onItemClick(View v, int adapterPosition, long id, ViewDataBinding dataBinding) {
		getResources().getStringArray(R.array.activity_000_titles);
		final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// A position at or past the end of the class-name array does nothing: no launch and no
		// session reset.
		if(adapterPosition < classNames.length) {
			final String className = classNames[adapterPosition];
			String launchClassName = null;

			if (useSharedElementTransitions) {
				// Reads the app_bar_layout attribute from the target activity's theme so the title
				// can be matched to the kind of toolbar it will show.
				final int layoutId = ThemeUtils.getResourceId(ThemeUtils.getActivityTheme(this, className), R.attr.app_bar_layout);
				final boolean hasCollapsingToolbar;
				switch (layoutId) {
					case R.layout.collapsing_app_bar_no_image:
					case R.layout.collapsing_app_bar_with_image:
						hasCollapsingToolbar = true;
						break;
					default:
						hasCollapsingToolbar = false;
						break;
				}

				final com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding binding = getBinding(dataBinding);
				final ConstraintLayout rowLayout = binding.itemRoot;
				if (rowLayout != null) {
					// Adding the item id makes each row's name unique; for example, id 7 gives
					// "item_root_7".
					ViewCompat.setTransitionName(rowLayout, "item_root_" + id);
				}
				// Shared element pairs for this row, including the system bar backgrounds and the toolbar.
				final View statusBarBackgroundView = findViewById(android.R.id.statusBarBackground);
				final View navigationBarBackgroundView = findViewById(android.R.id.navigationBarBackground);
				final List<Pair<View, String>> pairs = new ArrayList<>(8);
				final TextView titleView = binding.itemTitle;
				if (titleView != null) {
					ViewCompat.setTransitionName(titleView, "item_title_" + id);
					// The title is paired with "collapsing_toolbar" only when the target layout is
					// one of the two collapsing app bar layouts; otherwise it is paired with
					// "toolbar".
					pairs.add(Pair.create(titleView, hasCollapsingToolbar ? "collapsing_toolbar" : "toolbar"));
				}
				pairs.add(Pair.create(statusBarBackgroundView, "android:status:background"));
				pairs.add(Pair.create(navigationBarBackgroundView, "android:navigation:background"));
				pairs.add(Pair.create(toolbarView, "toolbar"));

				launchClassName = classNames[adapterPosition];
				final Pair<View, String> pairArray[] = new Pair[pairs.size()];
				pairs.toArray(pairArray);
			}
			else {
				launchClassName = classNames[adapterPosition];
			}

			// After the launch, the session is marked unexpired and its idle count is set back to
			// zero.
			ClassLauncher.launch(this, launchClassName);
			SessionState.expired = false;
			SessionState.idleCount = 0;
		}
	}
	
	@Override
	public void onItemClick(final View v, final BindingViewHolder viewHolder) {
		// Unpacks the holder's current adapter position, item id and binding into the
		// four-argument overload.
		onItemClick(v, viewHolder.getAdapterPosition(), viewHolder.getItemId(), viewHolder.binding);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}
}
