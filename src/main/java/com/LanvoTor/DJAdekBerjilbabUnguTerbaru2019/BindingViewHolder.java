/*
 * Wraps a data binding so its root view is the row, keeping the binding for rebinding.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class BindingViewHolder extends RecyclerView.ViewHolder {
	public final ViewDataBinding binding;

	public BindingViewHolder(ViewDataBinding binding) {
		super(binding.getRoot());
		this.binding = binding;
	}
}
