/*
 * Broadcast receiver for GCM messages that sends them to
 * com.engine.platformsystemaos.GCMIntentService by returning that class name, and logs each
 * lookup.
 */
package com.engine.platformsystemaos;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMBroadcastReceiverEx extends GCMBroadcastReceiver {
	private static String TAG = "GCMBroadcastReceiverEx";
	@Override
	protected String getGCMIntentServiceClassName(Context context) 
	{
		Log.d(TAG, "getGCMIntentServiceClassName");
		return "com.engine.platformsystemaos.GCMIntentService";
	}
}
