/* Stand-in for the GCM client library's receiver, which no registry here serves. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	/**
	 * Abstract here, while the library defaults to the package name plus ".GCMIntentService".
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
