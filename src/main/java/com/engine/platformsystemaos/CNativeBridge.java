package com.engine.platformsystemaos;

/** JNI bridge to the game's native engine, which is not part of this project. */
public class CNativeBridge {
	/**
	 * Native method: calling it before its library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void SendMsg(int nParam1, int nParam2, String strMsg);
}
