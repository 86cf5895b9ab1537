/*
 * An AWT font that also keeps the DVB FontFactory given at construction.
 */
package com.ibm.oti.pbpui.awt.impl;

import java.awt.Font;

import org.dvb.ui.FontFactory;

public class DVBFontImpl extends Font
{
	FontFactory parent;

	public DVBFontImpl(FontFactory parent, String name, int style, int size)
	{
		super(name, style, size);
		this.parent = parent;
	}
}
