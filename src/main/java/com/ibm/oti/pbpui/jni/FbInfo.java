/*
 * Holds a frame buffer's native handle, its type and its pixel size in public fields that the
 * constructor fills once.
 */
package com.ibm.oti.pbpui.jni;

/**
 * フレームバッファーの情報を格納するためのクラスです。
 *
 */
public final class FbInfo {
	/**
	 * These three type codes are plain ints from 0 to 2. Nothing here checks that fbType holds one
	 * of them.
	 */
	public static final int FB_PHYSICAL = 0;
	public static final int FB_OFFSCREEN = 1;
	public static final int FB_IMAGE = 2;

	/** フレームバッファーのハンドルです。 */
	public int fbHandle;

	/** フレームバッファーのタイプです(FB_PHYSICAL,FB_IMAGE,FB_OFFSCREEN)。 */
	public int fbType;

	/** フレームバッファーの幅です。 */
	public int fbWidth;

	/** フレームバッファーの高さです。 */
	public int fbHeight;

	/**
	 * フレームバッファーの情報を格納するためのクラスです。
	 */
	public FbInfo(int fbHandle, int fbType, int fbWidth, int fbHeight) {
		this.fbHandle = fbHandle;
		this.fbType = fbType;
		this.fbWidth = fbWidth;
		this.fbHeight = fbHeight;
	}
}
