/*
 * Describes a graphics device: its width and height, pixel layout, bits per pixel, resolution and
 * an optional palette. pixelType is meant to hold one of the eight PIXEL_ codes, 0 to 7, which run
 * from unknown through palette, four true-colour layouts and monochrome.
 */
package com.ibm.oti.pbpui.jni;

/**
 * グラフィックスデバイスの情報を格納するためのクラスです。
 *
 */
public final class GdInfo {
	/** ピクセルタイプ定数です。(UNKNOWN) */
	public static final int PIXEL_UNKNOWN = 0;

	/** ピクセルタイプ定数です。(インデックスカラー) */
	public static final int PIXEL_PALETTE = 1;

	/** ピクセルタイプ定数です。 */
	public static final int PIXEL_TRUECOLOR0888 = 2;

	/** ピクセルタイプ定数です。 */
	public static final int PIXEL_TRUECOLOR888 = 3;

	/** ピクセルタイプ定数です。 */
	public static final int PIXEL_TRUECOLOR565 = 4;

	/** ピクセルタイプ定数です。 */
	public static final int PIXEL_TRUECOLOR555 = 5;

	/** ピクセルタイプ定数です。 */
	public static final int PIXEL_TRUECOLOR332 = 6;

	/** ピクセルタイプ定数です。(モノクロ) */
	public static final int PIXEL_MONOCOLOR = 7;

	/** グラフィクスの幅です。 */
	public int width;

	/** グラフィクスの高さです。 */
	public int height;

	/** ピクセルのタイプです。 */
	public int pixelType;

	/** ピクセルのBit値です。 */
	public int bpp;

	/** 解像度のDPIです。 */
	public int dpi;

	/** パレット情報です。 */
	public PaletteInfo paletteInfo;

	/**
	 * グラフィックスデバイスの情報を格納するためのクラスです。
	 */
	public GdInfo(int width, int height, int pixelType, int bpp, int dpi,
			PaletteInfo paletteInfo) {
		this.width = width;
		this.height = height;
		this.pixelType = pixelType;
		this.bpp = bpp;
		this.dpi = dpi;
		// The PaletteInfo is kept by reference, not copied, so later changes to its public cmap
		// array show through this object.
		this.paletteInfo = paletteInfo;
	}

}
