/*
 * Glide module that asks decoders to prefer ARGB_8888 bitmaps when Glide builds its instance.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(final Context context, final GlideBuilder builder) {
		// Every builder passed to applyOptions gets PREFER_ARGB_8888. Nothing else is changed.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so no components are added to Glide's default registry.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
