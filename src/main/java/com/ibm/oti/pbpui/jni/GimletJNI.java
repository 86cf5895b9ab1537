/*
 * Exposes the native pbpui library as static methods that work on int handles. initialize yields a
 * device handle, and frame buffers, graphics contexts, fonts and images are created from it. Each
 * create call has a matching free. Drawing calls take a graphics-context handle. The info getters
 * return this package's holder classes. The event methods start, fetch and stop user input for a
 * device.
 */
package com.ibm.oti.pbpui.jni;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * JNIのエントリーポイントになるクラスです。
 */
public final class GimletJNI {
	static {
		// The library loads once, when this class is first initialised. The load runs inside
		// doPrivileged, so it is checked against this class's own permissions and not those of
		// every caller on the stack. If loading fails, class initialisation fails and none of
		// these methods can be used.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				System.loadLibrary("pbpui");
				return null;
			}
		});
	}

	// --- 管理系ネイティブメソッド。
	public static native int initialize();
	/**
	 * This is a static native method taking a device handle. It does not override Object.finalize,
	 * which is an instance method with no parameters.
	 */
	public static native void finalize(int gdHandle);
	public static native GdInfo gdGetInfo(int gdHandle);

	// --- フレームバッファー系ネイティブメソッド。
	public static native int fbCreate(int gdHandle, int type, int w, int h);
	public static native void fbFree(int fb);
	public static native FbInfo fbGetInfo(int fb);
	public static native void vsync(int gdHandle);

	// --- ベル周り。
	public static native void beep(int gdHandle);

	// --- グラフィックスコンテキスト系ネイティブメソッド。
	public static native int gcCreate(int gdHandle, int fb);
	public static native int gcClone(int srcGcProxyId);
	public static native void gcFree(int gc);
	public static native GCInfo gcGetInfo(int gc);
	public static native void gcSetOrigin(int gc, int x, int y);
	public static native void gcSetClip(int gc, int x, int y, int w, int h);
	public static native void gcSetFont(int gc, int font);
	public static native void gcSetForeground(int gc, int c);
	public static native void gcSetGraphicsMode(int gc, int grmode, int c);
	public static native void gcSetAlphaComposite(int gc, int alphaComposite,
			float alpha);

	public static native void gcCopyArea(int gc, int x, int y, int w, int h,
			int toX, int toY);

	// --- グラフィックスコンテキスト系ネイティブメソッド(ドロー)。
	public static native void drawLine(int gc, int x1, int y1, int x2, int y2);
	public static native void drawRect(int gc, int x, int y, int w, int h);
	public static native void fillRect(int gc, int x, int y, int w, int h);
	public static native void fillRoundRect(int gc, int x, int y, int w, int h,
			int arcW, int arcH);
	public static native void drawOval(int gc, int x, int y, int w, int h);
	public static native void fillOval(int gc, int x, int y, int w, int h);
	public static native void drawArc(int gc, int x, int y, int w, int h,
			int startAngle, int arcAngle);
	public static native void fillArc(int gc, int x, int y, int w, int h,
			int startAngle, int arcAngle);
	public static native void drawPolygon(int gc, int[] xPointS, int[] yPointS,
			int nPointS);
	public static native void fillPolygon(int gc, int[] xPointS, int[] yPointS,
			int nPointS);
	public static native void drawString(int gc, String string, int x, int y);

	public static native void drawImage(int gc, int image, int x, int y);
	/**
	 * Both areas are given as two corner points, dX1,dY1 to dX2,dY2 and sX1,sY1 to sX2,sY2, not as
	 * a corner with width and height as in drawRect.
	 */
	public static native void drawScaledImage(int gc, int image, int dX1, int dY1,
			int dX2, int dY2, int sX1, int sY1, int sX2, int sY2);

	// --- ユーザー入力系ネイティブメソッド。
	public static native boolean eventStart(int gdHandle);
	public static native void eventStop(int gdHandle);
	public static native GimletEvent eventGet(int gdHandle);

	// --- フォント系ネイティブメソッド。
	public static native int fontCreate(int gd, String fontFamily, int style,
			int size);
	public static native void fontFree(int font);
	public static native FontInfo fontGetInfo(int font);
	public static native int fontStringWidth(int font, String string);

	// --- イメージ系ネイティブメソッド。
	public static native int imageCreate(int gdHandle, int w, int h,
			boolean hasAlpha);
	public static native int imageCreateByImage(int gdHandle, int src, int x, int y,
			int w, int h, int dstW, int dstH, int hints);
	public static native boolean imageSetRGBPixels(int image, int x, int y,
			int w, int h, boolean processAlpha, int[] buffer,
			int off, int scansize);
	public static native int imageGetRGBPixels(int image, int x,
			int y, int width, int height, int[] rgbs_data, int offset,
			int scanline);
	public static native ImageInfo imageGetInfo(int image);
	public static native void imageFree(int image);
}
