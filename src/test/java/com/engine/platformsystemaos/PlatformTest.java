/*
 * Robolectric tests that drive the Java platform layer and check the messages it sends the engine,
 * as recorded in ShadowCNativeBridge.received. Outcomes rest on the library classes under stubs:
 * the download service always reports unlicensed, and an ad is ready once init has run. Results
 * that come back from other threads are awaited with idleUntil.
 */
package com.engine.platformsystemaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowEnvironment.addExternalDir("sdcard");
		// received is static, so clearing it makes index 0 the current test's first message.
		ShadowCNativeBridge.received.clear();
	}

	private MainActivity start() {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Up to 500 rounds of running main-looper tasks and sleeping 10 ms, about 5 s, then fails if
	 * the condition still does not hold.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private Intent nextStartedService(Class<?> cls) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void startsAndJoinsTheEngine() {
		MainActivity activity = start();
		assertTrue(activity.isResumed());
		System.out.println("MainActivity created, started and resumed");
		assertSame(activity, MainActivity.GetThis());
		// Index 0 must resolve to main.3.com.syvoto.ss2.obb in the OBB directory; index 1, set by
		// no call here, must resolve to an empty string.
		CApkExDownloaderClient.SetExApkInfo(0, 1, 3, 10);
		assertEquals(new File(activity.getObbDir(), "main.3.com.syvoto.ss2.obb").getPath(),
				CApkExDownloaderClient.GetExApkFullPath(0));
		assertEquals("", CApkExDownloaderClient.GetExApkFullPath(1));
	}

	// APK expansion files

	@Test
	public void missingFilesAreDownloadedByTheServiceWhichReportsUnlicensed() {
		start();
		CApkExDownloaderClient.SetExApkInfo(0, 1, 3, 10);
		// No 10-byte file exists, so the service is started and a licence check is due.
		assertTrue(CApkExDownloaderClient.StartDownload());
		Intent started = nextStartedService(CApkExDownloadService.class);
		ServiceController<CApkExDownloadService> service = Robolectric.buildService(CApkExDownloadService.class, started);
		// Makes bindService hand back this service's binder, so the client talks to the instance
		// that handles the start command.
		shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.get().onBind(started));
		// isLicensed always fails, so the last state is unlicensed; states travel through
		// main-looper handlers, hence idle() before reading.
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SendMsg 0 0 ApkExDownload_Unlicensed",
				ShadowCNativeBridge.received.get(ShadowCNativeBridge.received.size() - 1));
	}

	@Test
	public void presentFilesAreCheckedAgainstTheirCrc() throws Exception {
		File file = new File(start().getObbDir(), "main.5.com.syvoto.ss2.obb");
		file.getParentFile().mkdirs();
		byte[] data = "level data".getBytes();
		ZipEntry entry = new ZipEntry("level.dat");
		// A STORED entry needs its size and CRC before writing, or ZipOutputStream throws.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(entry);
			zip.write(data);
		}
		// The real length makes the size check pass, so only the CRC check runs, and its result
		// comes from another thread.
		CApkExDownloaderClient.SetExApkInfo(0, 1, 5, (int) file.length());
		assertFalse(CApkExDownloaderClient.StartDownload());
		assertEquals("SendMsg 0 0 ApkExDownload_CheckValidate", ShadowCNativeBridge.received.get(0));
		idleUntil(() -> ShadowCNativeBridge.received.contains("SendMsg 1 0 ApkExDownload_CheckValidResult"));

		byte[] zipBytes = Files.readAllBytes(file.toPath());
		// ISO-8859-1 maps each byte to one char, so the string index is the byte index; "level"
		// becoming "Level" keeps the size but breaks the CRC, flipping the result to 0.
		zipBytes[new String(zipBytes, "ISO-8859-1").indexOf("level data")] = 'L';
		Files.write(file.toPath(), zipBytes);
		assertFalse(CApkExDownloaderClient.StartDownload());
		idleUntil(() -> ShadowCNativeBridge.received.contains("SendMsg 0 0 ApkExDownload_CheckValidResult"));
	}

	@Test
	public void alarmRestartsTheDownloadService() {
		app.sendBroadcast(new Intent().setClass(app, CApkExAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		nextStartedService(CApkExDownloadService.class);
	}

	// Unity Ads

	@Test
	public void adIsShownOnlyAfterInitAndRewardsAWatchedVideo() throws Exception {
		start();
		// Clears UnityAds' static listener by reflection so an earlier test's init cannot make
		// GetHasAd true.
		listener().set(null, null);
		assertFalse(CUnityAds.GetHasAd());
		CUnityAds.Init("1234", false, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CUnityAds.GetHasAd());
		// show() here plays through with skipped false, so the reward message carries 1.
		CUnityAds.Show("rewardedVideoZone", "gems");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SendMsg 1 0 OnUnityAdsVideoCompleted", ShadowCNativeBridge.received.get(0));
	}

	@Test
	public void videoClosedWhilePlayingIsReportedSkipped() throws Exception {
		start();
		CUnityAds.Init("1234", false, true);
		shadowOf(Looper.getMainLooper()).idle();
		IUnityAdsListener listener = (IUnityAdsListener) listener().get(null);
		// A start then hide with no completion must be reported with 0, as a skip.
		listener.onVideoStarted();
		listener.onHide();
		assertEquals("SendMsg 0 0 OnUnityAdsVideoCompleted", ShadowCNativeBridge.received.get(0));
	}

	private static Field listener() throws Exception {
		Field field = UnityAds.class.getDeclaredField("listener");
		field.setAccessible(true);
		return field;
	}

	// GCM push

	@Test
	public void gcmPushIsNotified() throws Exception {
		assertPushNotified(GCMIntentService.class);
	}

	@Test
	public void pictoGcmPushIsNotified() throws Exception {
		assertPushNotified(PictoGCMIntentService.class);
	}

	private void assertPushNotified(Class<? extends GCMIntentService> serviceClass) throws Exception {
		// The started-service intents are then searched for the one aimed at the class under test.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.syvoto.ss2")
				.putExtra("message", "Hello"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getAllStartedServices().stream()
				.filter(intent -> intent.getComponent().getClassName().equals(serviceClass.getName())).findFirst().get();
		// The intent service works on its own thread, so the notification is awaited.
		Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		idleUntil(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
