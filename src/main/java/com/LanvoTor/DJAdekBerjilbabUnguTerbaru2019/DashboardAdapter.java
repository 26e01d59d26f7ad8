/*
 * Feeds the dashboard grid. Tiles are inflated and bound by the provider's ItemBindingUtils, the
 * count comes from the provider's class names array, and clicks go to the listener with the tapped
 * holder.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The dashboard's tiles: one per class name of the provider, bound by its binding utils. */
public class DashboardAdapter extends RecyclerView.Adapter<BindingViewHolder> {

	private final Context context;
	private final ItemBindingProvider provider;
	private final ItemClickListener clickListener;
	private final String aspectRatio;

	public <T extends Context & ItemBindingProvider> DashboardAdapter(T context, ItemClickListener clickListener, String aspectRatio) {
		this.context = context;
		// The generic bound makes the context also the provider, so both fields hold the same
		// object.
		this.provider = context;
		this.clickListener = clickListener;
		this.aspectRatio = aspectRatio;
		// The position is used as the stable id, which fits a list that does not change.
		setHasStableIds(true);
	}

	@Override
	public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final BindingViewHolder holder = new BindingViewHolder(
				provider.getItemBindingUtils().inflate(LayoutInflater.from(context), parent, aspectRatio));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A holder that is being removed has NO_POSITION, and its click is dropped.
				if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
					clickListener.onItemClick(v, holder);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BindingViewHolder holder, int position) {
		provider.getItemBindingUtils().bind(context, holder.binding, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// bind reads arrays by position, so any array it uses must have at least this many
		// entries.
		return provider.getClassNamesArray(context).length;
	}
}
