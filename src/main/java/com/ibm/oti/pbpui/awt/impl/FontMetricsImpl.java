/*
 * AWT font metrics that delegate every measurement to a FontNative handle.
 */
package com.ibm.oti.pbpui.awt.impl;

import java.awt.Font;
import java.awt.FontMetrics;

public final class FontMetricsImpl extends FontMetrics
{
	private FontNative handle;

	public FontMetricsImpl(Font font, FontNative handle)
	{
		super(font);
		this.handle = handle;
	}

	//-------------------- FontNative delegations ------------------ //
	public int getLeading() { return handle.getLeading(); }
	public int getAscent() { return handle.getAscent(); }
	public int getDescent() { return handle.getDescent(); }
	public int getMaxAscent() { return handle.getMaxAscent(); }
	public int getMaxDescent() { return handle.getMaxDescent(); }
	public int getMaxAdvance() { return handle.getMaxAdvance(); }
	public int[] getWidths() { return handle.getWidths(); }
	public int stringWidth(String str) { return handle.stringWidth(str); }

	//-------------------------------------------------------------- //

	public int charWidth(char ch)
	{
		// The mask keeps c non-negative. Chars below 256 use the cached table, so 'A' (65) reads
		// w[65], while 0x4E00 falls back to measuring a one-character string natively.
		int c = ch & 0xFFFF;
		int[] w = this.getWidths();
		if ((w != null) && (c >= 0) && (c < w.length))
			return w[c];
		
		return this.stringWidth(String.valueOf(ch));
	}
}
