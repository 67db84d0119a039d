/* Stand-in for the ad SDK (no ads are fetched): only what the app calls; the ad view shows a plain placeholder. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, INVALID_REQUEST
	}
}
