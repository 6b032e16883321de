/* Stand-in for Google Play's Downloader Library, which no registry here serves. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return c.getObbDir() + File.separator + fileName;
	}

	/**
	 * deleteFileOnMismatch is ignored here; the library deletes a mismatched file.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		return file.exists() && file.length() == fileSize;
	}

	// this stand-in ships no string resources: a state is its own text id
	public static int getDownloaderStringResourceIDFromState(int state) {
		return state;
	}
}
