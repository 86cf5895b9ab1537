/*
 * Implements IDVBFontFactory by handing each font request straight to a new DVBFontImpl with the
 * same factory, name, style and size.
 */
package java.awt;

import com.ibm.oti.pbpui.awt.IDVBFontFactory;
import com.ibm.oti.pbpui.awt.impl.DVBFontImpl;

import org.dvb.ui.FontFactory;

class ProxyDVBFontFactory implements IDVBFontFactory {
	public Font createFont(
		FontFactory fontFactory,
		String fontName ,
		int fontStyle ,
		int fontSize)  {
		return new DVBFontImpl( fontFactory, fontName, fontStyle, fontSize );
	}
}
