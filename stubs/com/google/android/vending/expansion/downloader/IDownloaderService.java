/* Stand-in for Google Play's Downloader Library, which no registry here serves. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
