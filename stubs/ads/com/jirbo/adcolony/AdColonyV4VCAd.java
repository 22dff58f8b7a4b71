/*
 * Stand-in for the AdColony ad SDK (no ad network is reached here): only what Text101 calls.
 * No ad is ever available, and nothing is awarded by it.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public AdColonyV4VCAd withConfirmationDialog() {
		return this;
	}

	public AdColonyV4VCAd withResultsDialog() {
		return this;
	}

	/**
	 * Always 0 here, where the SDK counts the zone's remaining views.
	 */
	public int getAvailableViews() {
		return 0;
	}

	/** There is no ad to play: the attempt finishes at once with an ad that was not shown. */
	public void show() {
		if (listener != null) {
			listener.onAdColonyAdAttemptFinished(new AdColonyAd(false));
		}
	}
}
