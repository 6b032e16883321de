package com.engine.platformsystemaos;

/**
 * Holds package-wide constants only.
 */
public class CJavaUtil {
	// salt of the expansion downloader's licence check
	public static final byte[] GOOGLE_SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };
}
