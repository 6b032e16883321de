/* Stand-in for Google Play's Downloader Library, which no registry here serves. */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static final int MSG_CLIENT_UPDATED = 2;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			// the stand-in service never downloads, so it has no use for the flags
			public void setDownloadFlags(int flags) {
			}

			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
				msg.replyTo = clientMessenger;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
