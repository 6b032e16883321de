/* Stand-in for the APK Expansion Zip Library, which no registry here serves: it reads the zip with java.util.zip. */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final ZipFile mZipFile;

	public static final class ZipEntryRO {
		public String mFileName;
		public long mCRC32;
		public long mCompressedLength;
		public long mUncompressedLength;
		private final String mZipFileName;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		return Collections.list(mZipFile.entries()).stream()
				.map(entry -> new ZipEntryRO(mZipFile.getName(), entry)).toArray(ZipEntryRO[]::new);
	}

	/**
	 * A path absent from the zip makes ZipFile throw NullPointerException here, unlike the
	 * library, which returns null.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		return mZipFile.getInputStream(mZipFile.getEntry(assetPath));
	}
}
