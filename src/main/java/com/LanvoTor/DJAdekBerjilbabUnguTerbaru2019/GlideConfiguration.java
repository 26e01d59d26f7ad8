package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
	@Override
	public final void a(final f_2 builder) {
		// Every builder passed to a gets PREFER_ARGB_8888 in g. Nothing else is changed.
		builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
	}
}
