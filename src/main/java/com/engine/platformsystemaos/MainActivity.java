/*
 * Keeps the live activity and a main-thread Handler in statics for other classes, and drives the
 * expansion downloader client from the lifecycle, creating it in onCreate and reaching it later
 * through GetSingleton().
 */
package com.engine.platformsystemaos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MainActivity extends Activity {
	public static Handler mHandler;
	static MainActivity m_This;

	public static MainActivity GetThis() {
		return m_This;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_This = this;
		mHandler = new Handler(Looper.getMainLooper());
		new CApkExDownloaderClient();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CApkExDownloaderClient.GetSingleton().OnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CApkExDownloaderClient.GetSingleton().OnResume();
	}

	@Override
	protected void onStop() {
		CApkExDownloaderClient.GetSingleton().OnStop();
		super.onStop();
	}
}
