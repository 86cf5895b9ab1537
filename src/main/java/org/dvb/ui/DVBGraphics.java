/*
 * Abstract Graphics2D base that adds DVB composite rules. Subclasses supply the composite
 * accessors. Colour matching wraps the requested colour unchanged, and the type is always
 * TYPE_ADVANCED.
 */
package org.dvb.ui;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class DVBGraphics extends Graphics2D {
	protected DVBGraphics() {}
	
	public DVBColor getBestColorMatch(Color color)
	{
		return new DVBColor(color);
	}
	
	public int getType() {
		return DVBBufferedImage.TYPE_ADVANCED;
	}
	
	public abstract int[] getAvailableCompositeRules();
	
	public abstract DVBAlphaComposite getDVBComposite();
	
	public abstract void setDVBComposite(DVBAlphaComposite composite) throws UnsupportedDrawingOperationException;
}
