/*
 * Holds a colour map as a byte array, together with its entry count, an alpha flag and a
 * transparent index. The array is kept by reference, not copied.
 */
package com.ibm.oti.pbpui.jni;

/**
 * パレットの情報を格納するためのクラスです。
 *
 */
public final class PaletteInfo {
	/** パレットです。 */
	public byte[] cmap;

	/** パレットの数です。 */
	public int nmap;

	/** アルファ値を持っているかです。 */
	public boolean hasAlpha;

	/** 透過色指定インデックスです。 */
	public int transparentIndex;

	/**
	 * パレットの情報を格納するためのクラスです。
	 */
	public PaletteInfo(byte[] cmap, int nmap, boolean hasAlpha,
			int transparentIndex) {
		this.cmap = cmap;
		this.nmap = nmap;
		this.hasAlpha = hasAlpha;
		this.transparentIndex = transparentIndex;
	}

}
