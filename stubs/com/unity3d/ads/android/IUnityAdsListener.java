/* Stand-in for the Unity Ads 1.x SDK's listener; the SDK is not served here. */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onShow();

	void onHide();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();
}
