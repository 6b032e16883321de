/*
 * Drives the APK expansion-file download and reports each step to native code as
 * CNativeBridge.SendMsg messages. Native code fills the two file slots with SetExApkInfo and then
 * calls StartDownload. If a configured file is missing or has the wrong size, the download service
 * is started and a client stub is connected; the service then calls onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress. Otherwise, or once a download completes,
 * validateXAPKZipFiles checks every zip entry's CRC in the background and sends a pass/fail
 * result. The static helpers reach the instance through the singleton the constructor sets.
 */
package com.engine.platformsystemaos;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class CApkExDownloaderClient implements IDownloaderClient {
	
	/**
	 * Created in InitStub; onServiceConnected hands its messenger to the service so that state and
	 * progress reach this object.
	 */
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;
	private int mState;
	/**
	 * Weight of each new speed sample in the moving average, so one sample shifts the average only
	 * 0.5% toward itself.
	 */
	private final float SMOOTHING_FACTOR = 0.005f;
	
	/**
	 * Set by the most recent constructor call; every static helper returns a default while it is
	 * still null.
	 */
	static CApkExDownloaderClient m_Singleton;
	/**
	 * Two slots filled by index through SetExApkInfo; null slots are skipped by both the delivery
	 * check and validation.
	 */
	private XAPKFile[] xAPKS = new XAPKFile[2];
	private boolean mConnectStub = false;
	
	public CApkExDownloaderClient() {
		 m_Singleton = this;
	}
	public static CApkExDownloaderClient GetSingleton() {
		return m_Singleton;
	}
	
	private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
                mIsMain = isMain;
                mFileVersion = fileVersion;
                mFileSize = fileSize;
        }
	}
	
	/**
	 * Ignored while no instance exists, and an nIdx outside 0..1 throws
	 * ArrayIndexOutOfBoundsException; any nonzero bMain marks the main file.
	 */
	static void SetExApkInfo(int nIdx, int bMain, int nFileVersion, int nFileSize) {
		if(CApkExDownloaderClient.GetSingleton() != null) {
			CApkExDownloaderClient.GetSingleton().xAPKS[nIdx] = new XAPKFile(bMain != 0, nFileVersion, nFileSize);
		}
	}
	
	/**
	 * Returns false when no instance exists, and also whenever StartDownloadIfRequired returns
	 * false.
	 */
	static boolean StartDownload() {
		if(CApkExDownloaderClient.GetSingleton() != null) {
			return CApkExDownloaderClient.GetSingleton().StartDownloadIfRequired();
		}
		else {
			return false;
		}
	}
	
	/**
	 * Gives the path where the downloader saves the slot's file, built from the slot's main flag
	 * and version; an empty string means there is no instance or the slot is unset.
	 */
	static String GetExApkFullPath(int nIdx) {
	    if(CApkExDownloaderClient.GetSingleton() != null && CApkExDownloaderClient.GetSingleton().xAPKS[nIdx] !=null) {
	    	String fileName = Helpers.getExpansionAPKFileName(MainActivity.GetThis(),
                    CApkExDownloaderClient.GetSingleton().xAPKS[nIdx].mIsMain, CApkExDownloaderClient.GetSingleton().xAPKS[nIdx].mFileVersion);
			return Helpers.generateSaveFileName(MainActivity.GetThis(), fileName);
	    }
	    else {
	    	return "";
	    }
	}

	/**
	 * Runs on the main handler; any earlier stub is disconnected first, so only one connection
	 * delivers callbacks.
	 */
	public void InitStub() {
		MainActivity.mHandler.post( new Runnable() {
			public void run() {
		        if(mDownloaderClientStub != null) {
		        	mDownloaderClientStub.disconnect(MainActivity.GetThis());
		        }
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(CApkExDownloaderClient.GetSingleton(), CApkExDownloadService.class);
				mDownloaderClientStub.connect(MainActivity.GetThis());
				
				mConnectStub = true;
			}
		});		
	}
	
	public void OnStart() {
		
	}
	
	public void OnStop() {
        if(mDownloaderClientStub != null) {
        	mConnectStub = false;
        }
	}
	
	public void OnResume() {
		if(mDownloaderClientStub != null) {
        	mConnectStub = true;
        }
	}
		
	/**
	 * Logs only on an actual change, so a repeated notification of the same state stays silent.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			Log.d("PlatformSystemAOS",
					"new state"
							+ Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Returns true only when the service reports work to do and the stub is connected; when the
	 * files are already delivered it starts asynchronous validation and returns false.
	 */
	public boolean StartDownloadIfRequired() {
		boolean bRst = false;
		if (!expansionFilesDelivered()) {
			try {
				// build an Intent to start this activity from the Notification

				Intent launchIntent = MainActivity.GetThis().getIntent();
				// Copies the launching activity's action and categories so that tapping the
				// download notification returns to that activity.
				Intent intentToLaunchThisActivityFromNotification = new Intent(
						MainActivity.GetThis(), MainActivity.GetThis().getClass());
				intentToLaunchThisActivityFromNotification
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification
						.setAction(launchIntent.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification
								.addCategory(category);
					}
				}

				// build PendingIntent used to start the activity when the user
				// clicks the notification in the UI
				PendingIntent pendingIntent = PendingIntent.getActivity(
						MainActivity.GetThis(), 0,
						intentToLaunchThisActivityFromNotification,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// request to start the download
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(MainActivity.GetThis(),
								pendingIntent, CApkExDownloadService.class);
				// Any result other than NO_DOWNLOAD_REQUIRED means the service has work, so the
				// stub is connected to receive its callbacks.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// connect the client stub to receive download progress
					InitStub();
					Log.d("PlatformSystemAOS",
							"Start Download apk ex");
					bRst = true;
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.e("PlatformSystemAOS",
						"Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}

		} else {
			// files are already present: verify them
			validateXAPKZipFiles();
		}

		return bRst;
	}

	/**
	 * Returns false at the first slot whose file is missing or has the wrong size; when every slot
	 * is null it returns true.
	 */
	boolean expansionFilesDelivered() {
		for (CApkExDownloaderClient.XAPKFile xf : xAPKS) {
			if(xf != null) {
				String fileName = Helpers.getExpansionAPKFileName(MainActivity.GetThis(), xf.mIsMain, xf.mFileVersion);
				if (!Helpers.doesFileExist(MainActivity.GetThis(), fileName, xf.mFileSize, false))
					return false;
			}
		}
		return true;
	}
	
	void validateXAPKZipFiles() {
		// Sent before the task is queued; the outcome arrives later as
		// ApkExDownload_CheckValidResult.
		CNativeBridge.SendMsg(0, 0, "ApkExDownload_CheckValidate");
		// Posted because AsyncTask must be created and started on the UI thread, whichever thread
		// calls this method.
		MainActivity.mHandler.post( new Runnable(){
			@Override
			public void run() {
				AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					
					@Override
					protected Boolean doInBackground(Object... params) {
						for (CApkExDownloaderClient.XAPKFile xf : xAPKS) {
							if (xf != null) {
	
								String fileName = Helpers
										.getExpansionAPKFileName(
												MainActivity.GetThis(),
												xf.mIsMain,
												xf.mFileVersion);
								if (!Helpers.doesFileExist(
										MainActivity.GetThis(), fileName,
										xf.mFileSize, false))
									return false;
								fileName = Helpers.generateSaveFileName(
										MainActivity.GetThis(), fileName);
								ZipResourceFile zrf;
								// Reads 262144 bytes at a time, so a 600000-byte entry is read as
								// 262144, 262144 and 75712 bytes.
								byte[] buf = new byte[1024 * 256];
								try {
									zrf = new ZipResourceFile(fileName);
									ZipResourceFile.ZipEntryRO[] entries = zrf
											.getAllEntries();
									/**
									 * First calculate the total compressed
									 * length
									 */
									long totalCompressedLength = 0;
									// The sum of the compressed lengths is the progress total and
									// the starting count of remaining bytes.
									for (ZipResourceFile.ZipEntryRO entry : entries) {
										totalCompressedLength += entry.mCompressedLength;
									}
									float averageVerifySpeed = 0;
									long totalBytesRemaining = totalCompressedLength;
									long timeRemaining;
									/**
									 * Then calculate a CRC for every file in
									 * the Zip file, comparing it to what is
									 * stored in the Zip directory. Note that
									 * for compressed Zip files we must
									 * extract the contents to do this
									 * comparison.
									 */
									for (ZipResourceFile.ZipEntryRO entry : entries) {
										// Entries whose stored CRC is -1 are skipped unchecked.
										if (-1 != entry.mCRC32) {
											long length = entry.mUncompressedLength;
											CRC32 crc = new CRC32();
											DataInputStream in = null;
											try {
												in = new DataInputStream(
														zrf.getInputStream(entry.mFileName));

												long startTime = SystemClock
														.uptimeMillis();
												while (length > 0) {
													int seek = (int) (length > buf.length ? buf.length
															: length);
													// readFully throws EOFException when an entry ends
													// before its recorded length, and the outer catch
													// turns that into a false result.
													in.readFully(buf, 0, seek);
													crc.update(buf, 0, seek);
													length -= seek;
													long currentTime = SystemClock
															.uptimeMillis();
													long timePassed = currentTime
															- startTime;
													// Publishes only after at least one millisecond has
													// passed, which avoids dividing by zero; because
													// startTime resets after each chunk, each sample is
													// one chunk's bytes per millisecond.
													if (timePassed > 0) {
														float currentSpeedSample = (float) seek
																/ timePassed;
														// For example, an average of 10 bytes/ms and a
														// sample of 20 give 0.005*20 + 0.995*10 = 10.05.
														if (0 != averageVerifySpeed) {
															averageVerifySpeed = SMOOTHING_FACTOR
																	* currentSpeedSample
																	+ (1 - SMOOTHING_FACTOR)
																	* averageVerifySpeed;
														} else {
															averageVerifySpeed = currentSpeedSample;
														}
														totalBytesRemaining -= seek;
														// Remaining milliseconds equal the remaining bytes
														// divided by the average bytes per millisecond.
														timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
														this.publishProgress(new DownloadProgressInfo(
																totalCompressedLength,
																totalCompressedLength
																		- totalBytesRemaining,
																timeRemaining,
																averageVerifySpeed));
													}
													startTime = currentTime;
												}
												if (crc.getValue() != entry.mCRC32) {
													Log.e("PlatformSystemAOS",
															"CRC does not match for entry: "
																	+ entry.mFileName);
													Log.e("PlatformSystemAOS",
															"In file: "
																	+ entry.getZipFileName());
													return false;
												}
											} finally {
												if (null != in) {
													in.close();
												}
											}
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
									return false;
								}
							}
						}
						return true;
					}
	
					@Override
					protected void onProgressUpdate(
							DownloadProgressInfo... values) {
						// Runs on the UI thread and forwards only the first value down the same
						// path that download progress uses.
						onDownloadProgress(values[0]);
						super.onProgressUpdate(values);
					}
	
					@Override
					protected void onPostExecute(Boolean result) {
						if(result) {
							CNativeBridge.SendMsg(1, 0, "ApkExDownload_CheckValidResult");
						}
						else {
							CNativeBridge.SendMsg(0, 0, "ApkExDownload_CheckValidResult");
						}
						super.onPostExecute(result);
					}
				};
	
				validationTask.execute(new Object());	
			}
		});
		

	}

	/**
	 * Each field is narrowed to int, so values above 2147483647 wrap and speed and time lose their
	 * fractions.
	 */
	public void onDownloadProgress(DownloadProgressInfo progress) {
		CNativeBridge.SendMsg((int)progress.mCurrentSpeed, 0, "ApkExDownload_CurSpeed");
		CNativeBridge.SendMsg((int)progress.mTimeRemaining, 0, "ApkExDownload_TimeRemaining");
		CNativeBridge.SendMsg((int)progress.mOverallProgress, 0, "ApkExDownload_OverallProgress");
		CNativeBridge.SendMsg((int)progress.mOverallTotal, 0, "ApkExDownload_OverallTotal");
	}

	public void onServiceConnected(Messenger m) {
		Log.d("PlatformSystemAOS",
				"onServiceConnected");
		// Enables cellular downloads and registers the stub's messenger for updates; this relies
		// on InitStub having already created the stub.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Connecting, downloading, failure, unlicensed and completed states go to native code; idle,
	 * canceled and paused states are only logged.
	 */
	public void onDownloadStateChanged(int newState) {
		Log.d("PlatformSystemAOS",
				"onDownloadStateChanged");
		setState(newState);
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged idle");
			break;
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_Connecting");
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged connecting");
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_Downloading");
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged downloading");
			break;

		case IDownloaderClient.STATE_FAILED_CANCELED:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged STATE_FAILED_CANCELED");
			break;
		case IDownloaderClient.STATE_FAILED:
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_Failed");
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged STATE_FAILED");
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_FailedFetchingURL");
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged STATE_FAILED_FETCHING_URL");
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged STATE_FAILED_UNLICENSED");
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_Unlicensed");
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged cellular permission");
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged pause request");
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged pause roaming");
			break;
		// Native code receives Completed, then CheckValidate, then CheckValidResult, in that
		// order.
		case IDownloaderClient.STATE_COMPLETED:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged completed");
			
			CNativeBridge.SendMsg(0, 0, "ApkExDownload_Completed");
			validateXAPKZipFiles();
			break;
		default:
			Log.d("PlatformSystemAOS",
					"onDownloadStateChanged default");
			break;
		}
	}
}
