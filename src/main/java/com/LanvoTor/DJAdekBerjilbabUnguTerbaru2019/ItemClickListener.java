/*
 * Reports which view was clicked together with its row's holder.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View v, BindingViewHolder viewHolder);
}
