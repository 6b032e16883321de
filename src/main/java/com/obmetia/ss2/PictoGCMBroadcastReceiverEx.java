/*
 * Extends the GCM broadcast receiver so that incoming GCM intents go to an intent service in a
 * different package, and logs each lookup.
 */
package com.obmetia.ss2;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PictoGCMBroadcastReceiverEx extends GCMBroadcastReceiver {
	
	private static String TAG = "PICTO PictoGCMBroadcastReceiverEx";
	
   @Override
    protected String getGCMIntentServiceClassName(Context context) {
    	
		Log.d( TAG, "getGCMIntentServiceClassName");
    	
		// The base receiver starts the service by this fully qualified name, so the name must
		// match that service class exactly.
		return "com.engine.platformsystemaos.PictoGCMIntentService";
    }
}
