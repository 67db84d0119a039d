package com.galbeto.music.util;

import android.content.res.Resources;

/** Converts sizes for the screen the app runs on. */
public class DisplayManager {

	/** Density-independent pixels to pixels, rounded. */
	public static int dipToPixel(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}
}
