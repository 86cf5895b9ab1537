/*
 * Describes the single screen configuration, reading bounds and colour model from the native
 * display info on first use and caching them. The colour model follows the native pixel layout. If
 * the info is absent, the layout is unknown, or the model constructor rejects the values, the
 * default ARGB model is used. Compatible images are made through ImageFactory.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.jni.GdInfo;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

public final class GraphicsConfigurationImpl extends GraphicsConfiguration
{
	private GraphicsDeviceImpl deviceImpl;
	private Rectangle boundsRect;
	private ColorModel colorModel;

	public GraphicsConfigurationImpl(GraphicsDeviceImpl deviceImpl)
	{
		this.deviceImpl = deviceImpl;
	}

	public BufferedImage createCompatibleImage(int width, int height)
	{
		return ImageFactory.createBufferedImage(this, width, height);
	}

	public Rectangle getBounds()
	{
		// Bounds start at 0,0. When display info is missing, null is returned and the lookup is
		// retried on the next call.
		if (boundsRect == null)
		{
			GdInfo gdInfo = GimletSystem.getNativeGdInfo();
			if (gdInfo != null)
				boundsRect = new Rectangle(0, 0, gdInfo.width, gdInfo.height);
		}
		return boundsRect;
	}

	public ColorModel getColorModel() // ColorModel for Screen
	{
		if (colorModel == null)
		{
			GdInfo gdInfo = GimletSystem.getNativeGdInfo();
			if (gdInfo != null)
			{
				try
				{
					switch (gdInfo.pixelType)
					{
						case GdInfo.PIXEL_PALETTE: // palette
							if (gdInfo.paletteInfo != null)
								colorModel = new IndexColorModel(gdInfo.bpp, gdInfo.paletteInfo.nmap, gdInfo.paletteInfo.cmap, 0,
																gdInfo.paletteInfo.hasAlpha, gdInfo.paletteInfo.transparentIndex);
							break;
						case GdInfo.PIXEL_TRUECOLOR0888: // ARGB 8888
							colorModel = new DirectColorModel(gdInfo.bpp, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);
							break;
						case GdInfo.PIXEL_TRUECOLOR888: // RGB 888
							colorModel = new DirectColorModel(gdInfo.bpp, 0x00FF0000, 0x0000FF00, 0x000000FF);
							break;
						case GdInfo.PIXEL_TRUECOLOR565: // RGB 565
							// Red takes the top 5 of 16 bits, green the next 6 and blue the low 5,
							// so pixel 0xF800 is full red.
							colorModel = new DirectColorModel(gdInfo.bpp, 0x0000F800, 0x000007E0, 0x0000001F);
							break;
						case GdInfo.PIXEL_TRUECOLOR555: // RGB 555
							colorModel = new DirectColorModel(gdInfo.bpp, 0x00007C00, 0x000003E0, 0x0000001F);
							break;
						case GdInfo.PIXEL_TRUECOLOR332: // BGR 233
							// Red takes bits 7 to 5, green bits 4 to 2 and blue bits 1 to 0 of a
							// byte.
							colorModel = new DirectColorModel(gdInfo.bpp, 0x000000E0, 0x0000001C, 0x00000003);
							break;
						case GdInfo.PIXEL_MONOCOLOR: // 1-bit black and white
							colorModel = new DirectColorModel(gdInfo.bpp, 0x00000001, 0x00000001, 0x00000001);
							break;
						default:
					}
				}
				catch (IllegalArgumentException iae)
				{
					// handle later colorModel == null
				}
			}

			// Reached for an unknown pixel type, missing info or palette, or a rejected model;
			// once set, the model is never rebuilt.
			if (colorModel == null)
				colorModel = ColorModel.getRGBdefault(); 
		}
		return colorModel;
	}

	public GraphicsDevice getDevice()
	{
		return deviceImpl;
	}
}
