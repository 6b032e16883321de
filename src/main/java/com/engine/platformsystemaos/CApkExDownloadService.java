/*
 * Configures the expansion download service with its licensing key and salt, and names
 * CApkExAlarmReceiver as the receiver its alarms target.
 */
package com.engine.platformsystemaos;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CApkExDownloadService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override
    public byte[] getSALT() {
        return CJavaUtil.GOOGLE_SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return CApkExAlarmReceiver.class.getName();
    }
}
