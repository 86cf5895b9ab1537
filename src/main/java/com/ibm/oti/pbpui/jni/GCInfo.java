/*
 * Holds a snapshot of a graphics context's state. It records the frame buffer and font it uses by
 * proxy id, the foreground and drawing colours, the drawing mode, the alpha composite rule and
 * value, the clip rectangle and the origin offset. The six GR_ constants, 0 to 5, name the values
 * grMode is meant to hold. The constructor stores all thirteen arguments unchanged and validates
 * none.
 */
package com.ibm.oti.pbpui.jni;

/**
 * グラフィックスコンテキストの情報を格納するためのクラスです。
 *
 */
public final class GCInfo {
	/** CopyMode定数です。 */
	public static final int GR_COPY = 0;

	/** XORMode定数です。 */
	public static final int GR_XOR = 1;

	/** ORMode定数です。 */
	public static final int GR_OR = 2;

	/** ANDMode定数です。 */
	public static final int GR_AND = 3;

	/** CLEARMode定数です。 */
	public static final int GR_CLEAR = 4;

	/** SETMode定数です。 */
	public static final int GR_SET = 5;

	/** フレームバッファーのプロキシーIDです。 */
	public int hFb;

	/** 選択されているフォントのプロキシーIDです。 */
	public int hFont;

	/** 前景色です。 */
	public int fgColor;

	/** グラフィクスモードです。 */
	public int grMode;

	/** 描画色です。 */
	public int grColor;

	/** ルールです。 */
	public int alphaRule;

	/** α値です。 */
	public float alphaValue;

	/** 描画の矩形のX座標です。 */
	public int clipx;

	/** 描画の矩形のY座標です。 */
	public int clipy;

	/** 描画の矩形の幅です。 */
	public int clipwidth;

	/** 描画の矩形の高さです。 */
	public int clipheight;

	/** グラフィックスコンテキストのX座標オフセットです。 */
	public int originx;

	/** グラフィックスコンテキストのY座標オフセットです。 */
	public int originy;

	/**
	 * グラフィックスコンテキストの情報を格納するためのクラスです。
	 */
	public GCInfo(int hFb, int hFont, int fgColor, int grMode, int grColor,
			int alphaRule, float alphaValue, int clipx, int clipy,
			int clipwidth, int clipheight, int originx, int originy) {
		this.hFb = hFb;
		this.hFont = hFont;
		this.fgColor = fgColor;
		this.grMode = grMode;
		this.grColor = grColor;
		this.alphaRule = alphaRule;
		this.alphaValue = alphaValue;
		// The clip area is a corner plus a width and a height, not two corners.
		this.clipx = clipx;
		this.clipy = clipy;
		this.clipwidth = clipwidth;
		this.clipheight = clipheight;
		this.originx = originx;
		this.originy = originy;
	}
}
