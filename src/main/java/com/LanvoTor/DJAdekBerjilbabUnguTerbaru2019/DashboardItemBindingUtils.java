/*
 * Inflates a dashboard tile, gives its title the requested aspect ratio, and binds the title from
 * the string array by position.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding.DashboardItemBinding;

/** The root dashboard's tiles: the title at the tile's index of R.array.activity_000_titles. */
public class DashboardItemBindingUtils implements ItemBindingUtils {

	@Override
	public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio) {
		final DashboardItemBinding binding = DashboardItemBinding.inflate(inflater, parent, false);
		((ConstraintLayout.LayoutParams) binding.itemTitle.getLayoutParams()).dimensionRatio = aspectRatio;
		return binding;
	}

	@Override
	public void bind(Context context, ViewDataBinding binding, int position) {
		((DashboardItemBinding) binding).itemTitle.setText(
				context.getResources().getStringArray(R.array.activity_000_titles)[position]);
	}
}
