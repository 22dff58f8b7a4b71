/*
 * Stand-in for the Tapjoy ad SDK (no ad network is reached here): only what Text101 calls.
 * It connects at once and never has a full-screen ad to show.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	/**
	 * Never calls connectFail, unlike the real SDK, which must reach its server.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
	}

	/** No ad network here: the request always fails. */
	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponseFailed(0);
	}

	public void showFullScreenAd() {
	}
}
