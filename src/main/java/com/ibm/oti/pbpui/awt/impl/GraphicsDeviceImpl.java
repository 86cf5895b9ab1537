/*
 * A graphics device with exactly one configuration, built with the device and returned both as the
 * default and as the whole list.
 */
package com.ibm.oti.pbpui.awt.impl;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

public final class GraphicsDeviceImpl extends GraphicsDevice
{
	private int type;
	private String idString;
	private GraphicsConfigurationImpl[] configurationImpls;

	GraphicsDeviceImpl()
	{
		// The no-argument device is a raster screen with a fixed ID.
		this(TYPE_RASTER_SCREEN, "defaultGraphicsDevice");
	}

	GraphicsDeviceImpl(int type, String idString)
	{
		this.type = type;
		this.idString = idString;
		configurationImpls = new GraphicsConfigurationImpl[] {new GraphicsConfigurationImpl(this)};
	}

	public GraphicsConfiguration[] getConfigurations()
	{
		// Returns the internal array itself, so callers share the one configuration.
		return configurationImpls;
	}

	public GraphicsConfiguration getDefaultConfiguration()
	{
		if ((configurationImpls != null) && (configurationImpls.length > 0))
			return configurationImpls[0];
		return null;
	}

	public String getIDstring()
	{
		return idString;
	}

	public int getType()
	{
		return type;
	}
}
