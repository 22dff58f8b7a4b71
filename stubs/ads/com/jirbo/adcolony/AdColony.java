/*
 * Stand-in for the AdColony ad SDK (no ad network is reached here): only what Text101 calls.
 * No ad is ever available, and nothing is awarded by it.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	/**
	 * Always false here, unlike the SDK, which checks for a tablet.
	 */
	public static boolean isTablet() {
		return false;
	}

	/** No ad is ever available, so the listener is never called. */
	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	/** No zone's availability ever changes, so the listener is never called. */
	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
