/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.inmobi.androidsdk;

public enum GenderType {
	G_None
}
