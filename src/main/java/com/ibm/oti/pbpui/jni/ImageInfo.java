/*
 * Records, by proxy id, which frame buffer holds an image, along with the image's width and
 * height, all stored unchanged.
 */
package com.ibm.oti.pbpui.jni;

/**
 * Imageの情報格納用クラスです。
 *
 */
public final class ImageInfo {
	/**
	 * イメージを保持しているフレームバッファーのプロキシーIDです。
	 */
	public int hFb;

	/** 幅です。 */
	public int width;

	/** 高さです。 */
	public int height;

	/**
	 * Imageの情報を格納するためのクラスです。
	 */
	public ImageInfo(int hFb, int width, int height) {
		this.hFb = hFb;
		this.width = width;
		this.height = height;
	}
}
