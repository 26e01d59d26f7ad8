/*
 * Makes a tile's binding for a given aspect-ratio string, then fills an existing binding for an
 * adapter position.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Makes and fills the binding of one kind of dashboard tile. */
public interface ItemBindingUtils {
	ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio);

	void bind(Context context, ViewDataBinding binding, int position);
}
