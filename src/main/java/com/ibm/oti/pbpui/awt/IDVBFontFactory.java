/*
 * Pluggable font creator to which DVBFontFactory.createFont delegates.
 */
package com.ibm.oti.pbpui.awt;

import java.awt.Font;

public interface IDVBFontFactory {

    Font createFont(org.dvb.ui.FontFactory owner, String name, int style, int size);
}
