/*
 * Inflates the dashboard item layout and keeps its root and title view as fields, both looked up
 * once at construction.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019.R;

/** The binding of layout/dashboard_item, as the binding compiler would make it. */
public class DashboardItemBinding extends ViewDataBinding {
	public final ConstraintLayout itemRoot;
	public final TextView itemTitle;

	private DashboardItemBinding(ConstraintLayout root) {
		super(root);
		itemRoot = root;
		itemTitle = (TextView) root.findViewById(R.id.item_title);
	}

	public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The cast requires the inflated root to be a ConstraintLayout. When attachToParent is
		// true, inflate returns the parent instead, so the parent would then have to be a
		// ConstraintLayout too.
		return new DashboardItemBinding((ConstraintLayout) inflater.inflate(R.layout.dashboard_item, parent, attachToParent));
	}
}
