/* Plain stand-in for the Unity Ads 1.x SDK, an ad service not rebuilt here: it has an ad once init has run, and show() plays it to the end. */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
	private static IUnityAdsListener listener;
	private static String zone;
	private static String rewardItemKey;
	private static boolean debugMode;
	private static boolean testMode;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		listener.onFetchCompleted();
	}

	public static boolean canShow() {
		return listener != null;
	}

	public static boolean canShowAds() {
		return listener != null;
	}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	public static void setRewardItemKey(String key) {
		rewardItemKey = key;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static void show() {
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(rewardItemKey, false);
		listener.onHide();
	}
}
