/*
 * Holds a native font for one name, style and size, created lazily, with its metrics and a width
 * cache for chars 0 to 255. Each metric first ensures the native font exists and returns 0 if
 * creation fails. Disposal frees the handle and caches, and the next query recreates them. Every
 * method is synchronized on the instance.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.jni.FontInfo;
import com.ibm.oti.pbpui.jni.GimletJNI;

public final class FontNative
{
	/**
	 * Zero means there is no native font yet, or creation failed.
	 */
	private int hFont;
	private FontInfo fontInfo;
	private int[] widths;

	private String name;
	private int style;
	private int size;

	// deferred disposal for DVB fonts: when set, the native handle
	// is released on the next resetNativeFontHandle(true)
	private boolean doReset = false;

	public FontNative(String name, int style, int size)
	{
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public synchronized int getNativeFontHandle()
	{
		if (hFont == 0)
		{
			// While creation keeps failing, hFont stays 0, so every later call retries it.
			hFont = GimletJNI.fontCreate(GimletSystem.getNativeAppHandle(), name, style, size);
			if (hFont != 0)
				fontInfo = GimletJNI.fontGetInfo(hFont);
		}
		return hFont;
	}

	public synchronized int getNativeFontHandleJustNow()
	{
		// Returns the handle without creating it, so 0 means none exists now.
		return hFont;
	}

	public synchronized void disposeNativeFontHandle()
	{
		if (hFont != 0)
		{
			GimletJNI.fontFree(hFont);
			hFont = 0;
		}
		fontInfo = null;
		widths = null;
	}

	public synchronized int getLeading()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.leading : 0;
	}

	public synchronized int getAscent()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.ascent : 0;
	}

	public synchronized int getDescent()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.descent : 0;
	}

	public synchronized int getMaxAscent()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.maxAscent : 0;
	}

	public synchronized int getMaxDescent()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.maxDescent : 0;
	}

	public synchronized int getMaxAdvance()
	{
		getNativeFontHandle();
		return (fontInfo != null) ? fontInfo.maxAdvance : 0;
	}

	public synchronized int[] getWidths()
	{
		if (widths == null)
		{
			// Filling the table costs 256 native width calls. If no font can be created, every
			// entry is 0 and stays cached until disposal.
			widths = new int[256];
			for (int i = 0; i < widths.length; i++)
				widths[i] = this.stringWidth(String.valueOf((char)i));
		}
		return widths;
	}

	public synchronized int stringWidth(String str)
	{
		if (str != null)
		{
			getNativeFontHandle();
			if (hFont != 0)
				return GimletJNI.fontStringWidth(hFont, str);
		}
		return 0;
	}

	// DVB : deferred disposal
	public FontNative(String name, int style, int size, boolean doReset)
	{
		this(name, style, size);
		this.doReset = doReset;
	}

	/**
	 * Frees the font only when disposeNativeFontHandleByDVB or the four-argument constructor set
	 * the pending flag, then clears the flag; passing false does nothing.
	 */
	public synchronized void resetNativeFontHandle(boolean bCheckDeffered)
	{
		if (bCheckDeffered)
		{
			if (doReset)
			{
				disposeNativeFontHandle();
				doReset = false;
			}
		}
	}

	public synchronized void disposeNativeFontHandleByDVB()
	{
		disposeNativeFontHandle();
		// Setting the flag after freeing means a later checked reset frees any font recreated in
		// the meantime.
		doReset = true;
	}
}
