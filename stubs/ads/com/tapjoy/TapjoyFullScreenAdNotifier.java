/*
 * Stand-in for the Tapjoy ad SDK (no ad network is reached here): only what Text101 calls.
 * It connects at once and never has a full-screen ad to show.
 */
package com.tapjoy;

public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
