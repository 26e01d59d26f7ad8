/*
 * A base activity that lays its tiles out in a grid chosen from its subclass's values. The span
 * count is computed once in onCreate, from the screen's width in dp and its orientation. Optional
 * spacing is added as equal offsets around each tile. The adapter comes from createAdapter, and a
 * content ad is loaded on the delayed ad callback when the subclass allows it.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** A dashboard: a grid of tiles laid out by the values its subclass returns. */
public abstract class DashboardActivity extends AndromoActivity {

	protected RecyclerView recyclerView;

	protected abstract DashboardAdapter createAdapter();

	protected abstract int getBackgroundImageDrawableId();

	protected abstract boolean getBackgroundImageEnabled();

	protected abstract float getDecorationSize();

	/** 0: tiles touch; 1: tiles are spaced by the decoration size, in dp. */
	protected abstract int getDecorationType();

	protected abstract int getLayoutColumns();

	protected abstract boolean getLayoutMatchNaturalSpanSize();

	protected abstract float getLayoutMaxSpanSize();

	protected abstract int getLayoutMaxSpansLandscape();

	protected abstract int getLayoutMaxSpansPortrait();

	protected abstract float getLayoutMinSpanSize();

	protected abstract int getLayoutMinSpans();

	/** 0: a grid of spans; otherwise one tile a row. */
	protected abstract int getLayoutStyle();

	protected abstract boolean getShowAdsOnDashboard();

	protected abstract boolean isHiddenActivity();

	protected abstract boolean isRootDashboard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window background is replaced only when the subclass enables it.
		if (getBackgroundImageEnabled())
			getWindow().setBackgroundDrawableResource(getBackgroundImageDrawableId());
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		final int spans = getSpanCount();
		final GridLayoutManager layoutManager = new GridLayoutManager(this, spans);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A natural span is the whole row; otherwise a tile takes one span of the grid.
				return getLayoutMatchNaturalSpanSize() ? spans : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		if (getDecorationType() == 1) {
			// Converts dp to pixels: 8 dp at density 2 gives 16 px.
			final int space = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					getDecorationSize(), getResources().getDisplayMetrics()));
			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					// Each tile is offset on all four sides, so neighbouring tiles sit twice the
					// size apart: 8 dp gives a 16 dp gap.
					outRect.set(space, space, space, space);
				}
			});
		}
		recyclerView.setAdapter(createAdapter());
	}

	/**
	 * The number of spans: as many tiles of the minimum span size as fit the screen's width (no
	 * fewer than a maximum span size allows), kept between the minimum and the orientation's
	 * maximum. Layout styles other than 0 use the column count.
	 */
	private int getSpanCount() {
		// Other styles take the column count as is, with no clamping.
		if (getLayoutStyle() != 0)
			return getLayoutColumns();
		final Configuration config = getResources().getConfiguration();
		final int maxSpans = config.orientation == Configuration.ORIENTATION_LANDSCAPE
				? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
		// Example: 411 dp wide, minimum span 120 gives 3; maximum span 200 gives ceil(2.06) = 3;
		// portrait maximum 4 and minimum 2 keep 3.
		int spans = (int) (config.screenWidthDp / getLayoutMinSpanSize());
		if (getLayoutMaxSpanSize() > 0)
			spans = Math.max(spans, (int) Math.ceil(config.screenWidthDp / getLayoutMaxSpanSize()));
		return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads a content ad only when the dashboard shows ads and is not hidden.
		if (getShowAdsOnDashboard() && !isHiddenActivity())
			AdHelper.loadContentAd(this, null);
	}
}
