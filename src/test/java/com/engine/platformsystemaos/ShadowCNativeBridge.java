/* Stand-in for the native game engine: keeps and prints each message the Java layer sends it. */
package com.engine.platformsystemaos;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces the native method under Robolectric, so no native library is needed.
 */
@Implements(CNativeBridge.class)
public class ShadowCNativeBridge {
	/**
	 * Static and shared by all tests; setUp clears it.
	 */
	static final List<String> received = new ArrayList<>();

	@Implementation
	public static void SendMsg(int nParam1, int nParam2, String strMsg) {
		String line = "SendMsg " + nParam1 + " " + nParam2 + " " + strMsg;
		System.out.println(line);
		received.add(line);
	}
}
