/*
 * Stand-in for the AdColony ad SDK (no ad network is reached here): only what Text101 calls.
 * No ad is ever available, and nothing is awarded by it.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
	private final boolean shown;

	public AdColonyAd(boolean shown) {
		this.shown = shown;
	}

	/** Whether the ad was played to its end. */
	public boolean shown() {
		return shown;
	}
}
