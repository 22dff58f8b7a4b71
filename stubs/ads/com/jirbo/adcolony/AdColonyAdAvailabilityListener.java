/*
 * Stand-in for the AdColony ad SDK (no ad network is reached here): only what Text101 calls.
 * No ad is ever available, and nothing is awarded by it.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
