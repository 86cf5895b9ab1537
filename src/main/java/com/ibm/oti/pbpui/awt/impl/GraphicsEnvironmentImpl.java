/*
 * A graphics environment with one default screen device. Font family names come from
 * FontProperties, and Graphics2D objects for images come from GraphicsFactory.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.FontProperties;
import com.ibm.oti.pbpui.awt.GraphicsFactory;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Locale;

public final class GraphicsEnvironmentImpl extends GraphicsEnvironment
{
	private GraphicsDeviceImpl[] screenDeviceImpls = new GraphicsDeviceImpl[] {new GraphicsDeviceImpl()};

	public Graphics2D createGraphics(BufferedImage img)
	{
		// A null image fails at once with an explicit message instead of reaching the factory.
		if (img == null) throw (new NullPointerException("img is null"));
		return GraphicsFactory.createGraphics(img);
	}

	public GraphicsDevice getDefaultScreenDevice()
	{
		if ((screenDeviceImpls != null) && (screenDeviceImpls.length > 0))
			return screenDeviceImpls[0];
		return null;
	}

	public GraphicsDevice[] getScreenDevices()
	{
		// Returns the internal one-element array, not a copy.
		return screenDeviceImpls;
	}

	public String[] getAvailableFontFamilyNames()
	{
		return FontProperties.getAvailableFontFamilyNames();
	}

	public String[] getAvailableFontFamilyNames(Locale locale)
	{
		return FontProperties.getAvailableFontFamilyNames(locale);
	}
}
