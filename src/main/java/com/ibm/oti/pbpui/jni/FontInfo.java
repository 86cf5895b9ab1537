/*
 * Carries a font's name, style, size and line metrics in public, mutable fields. The constructor
 * copies its nine arguments in order and checks none of them, so any value is kept as given,
 * including a null name.
 */
package com.ibm.oti.pbpui.jni;

/**
 * Fontの情報格納用クラスです。
 *
 */
public final class FontInfo {
	/** フォント名です。 */
	public String name;

	/** フォントのスタイルです。 */
	public int style;

	/** フォントのサイズです。 */
	public int size;

	/** フォントのascentです。 */
	public int ascent;

	/** フォントのdescentです。 */
	public int descent;

	/** フォントのLeadingです。 */
	public int leading;

	/** フォントの最大のascentです。 */
	public int maxAscent;

	/** フォントの最大のdescentです。 */
	public int maxDescent;

	/** フォントの最大の幅です。 */
	public int maxAdvance;

	/**
	 * フォントの情報格納用クラスです。
	 */
	public FontInfo(String name, int style, int size, int ascent, int descent,
			int leading, int maxAscent, int maxDescent, int maxAdvance) {
		// Every argument after name is an int, so swapping two of them at a call site still
		// compiles.
		this.name = name;
		this.style = style;
		this.size = size;
		this.ascent = ascent;
		this.descent = descent;
		this.leading = leading;
		this.maxAscent = maxAscent;
		this.maxDescent = maxDescent;
		this.maxAdvance = maxAdvance;
	}
}
