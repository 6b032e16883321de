/*
 * Wraps the Unity Ads SDK for native code. Init registers a listener and sets the debug and test
 * modes, and Show picks a zone and reward key and plays an ad if one is ready. Each video's
 * outcome goes back through CNativeBridge.SendMsg as OnUnityAdsVideoCompleted: 1 when watched, 0
 * when skipped or hidden early. The static playVideo flag, shared by the listener callbacks,
 * records that a started video has not yet completed.
 */
package com.engine.platformsystemaos;

import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class CUnityAds {
    /**
     * Set when a video starts and cleared on completion or hide, so onHide reports a result only
     * for a video that has not already reported one.
     */
    static boolean playVideo = false;
    static void Init(final String strGameId, final boolean bDebug, final boolean bTest) {
        // Posted to the main handler so that the SDK is set up on that thread.
        MainActivity.mHandler.post( new Runnable(){
            public void run(){
                UnityAds.init(MainActivity.GetThis(), strGameId, new IUnityAdsListener() {

                    @Override
                    public void onShow() {
                        Log.d("CUnityAds", "onShow");
                    }

                    @Override
                    public void onHide() {
                        if (playVideo) {
                            playVideo = false;
                            // hidden while the video was still playing: report as skipped
                            CNativeBridge.SendMsg(0, 0, "OnUnityAdsVideoCompleted");
                        }
                        Log.d("CUnityAds", "onHide");
                    }

                    @Override
                    public void onVideoCompleted(String strRewardItemKey, boolean bSkipped) {
                        playVideo = false;
                        CNativeBridge.SendMsg(bSkipped ? 0 : 1, 0, "OnUnityAdsVideoCompleted");
                        Log.d("CUnityAds", "onVideoCompleted");
                    }

                    @Override
                    public void onVideoStarted() {
                        playVideo = true;
                        Log.d("CUnityAds", "onVideoStarted");
                    }

                    @Override
                    public void onFetchCompleted() {
                        Log.d("CUnityAds", "onFetchCompleted");
                    }

                    @Override
                    public void onFetchFailed() {
                        Log.d("CUnityAds", "onFetchFailed");
                    }

                });
                UnityAds.setDebugMode(bDebug);
                UnityAds.setTestMode(bTest);
            }
        });
    }

    static void Show(final String strZone, final String strRewardKey) {
        MainActivity.mHandler.post( new Runnable(){
            public void run(){
                UnityAds.setZone(strZone);

                UnityAds.setRewardItemKey(strRewardKey);

                // When no ad is ready, nothing is shown and no completion message is sent.
                if (GetHasAd()) {
                    UnityAds.show();
                }
            }
        });
    }

    static boolean GetHasAd() {
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            return true;
        }
        return false;
    }
}
