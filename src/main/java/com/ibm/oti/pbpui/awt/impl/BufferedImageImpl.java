/*
 * Backs an AWT buffered image with a native image fed by a BufferedImageProducer. Pixels are read
 * and written by native calls on the image handle while the producer's lock is held.
 * initializeBuffer must run before pixel access: it prepares the native image and registers this
 * object with the producer. flushExtension removes that registration before the base flush runs.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.image.BufferedImageProducer;
import com.ibm.oti.pbpui.jni.GimletJNI;
import com.ibm.oti.pbpui.jni.ImageInfo;

import java.awt.GraphicsConfiguration;
import java.awt.image.ColorModel;

public class BufferedImageImpl extends ImageImpl implements BufferedImageProxy
{
	private java.awt.GraphicsConfiguration graphicsConfiguration;
	
	public BufferedImageImpl(GraphicsConfiguration grConfiguration, int width, int height, ClassLoader classLoader) {
		super(new BufferedImageProducer(width, height), classLoader);
		this.graphicsConfiguration = grConfiguration;
	}

	public java.awt.image.ColorModel getColorModel()
	{
		// Without a graphics configuration, the default ARGB model is reported.
		return (graphicsConfiguration != null)?	graphicsConfiguration.getColorModel():
												java.awt.image.ColorModel.getRGBdefault();
	}

	public void initializeBuffer()
	{
		prepareImage(null, true);
		((BufferedImageProducer)producer).setBufferedImageProxy(this);
	}

	public java.awt.GraphicsConfiguration getGraphicsConfiguration()
	{
		return graphicsConfiguration;
	}

	public int[] getRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scanSize)
	{
		// Only a negative origin or offset and a non-positive size or scan width are rejected; all
		// of these surface as ArrayIndexOutOfBoundsException.
		if ((x < 0) || (y < 0) || (width <= 0) || (height <= 0) || (offset < 0) || (scanSize <= 0))
			throw (new ArrayIndexOutOfBoundsException("invalid parameter"));

		if (rgbArray == null)
			rgbArray = new int[offset+scanSize*height];
		// Locking the producer serialises this read with setRGB; with no native image, the array
		// comes back unfilled.
		synchronized (producer)
		{
			if (imageImplNative != null)
				GimletJNI.imageGetRGBPixels(imageImplNative.hImage, x, y, width, height, rgbArray, offset, scanSize);
		}
		return rgbArray;
	}

	public void setRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scanSize)
	{
		if ((x < 0) || (y < 0) || (width <= 0) || (height <= 0) || (rgbArray == null) || (offset < 0) || (scanSize <= 0))
			throw (new ArrayIndexOutOfBoundsException("invalid parameter"));

		synchronized (producer)
		{
			// The alpha flag is taken from the default ARGB model, so pixels are passed as ARGB
			// with alpha.
			if (imageImplNative != null)
				GimletJNI.imageSetRGBPixels(imageImplNative.hImage, x, y, width, height,
											ColorModel.getRGBdefault().hasAlpha(),
											rgbArray, offset, scanSize);
		}
	}

	public java.awt.image.BufferedImage getSubimage(int x, int y, int w, int h)
	{
		ImageInfo imageInfo = getImageInfo();
		// The subimage must lie wholly inside the image: x 8 with w 4 on a 10-wide image fails,
		// because 12 > 10.
		if ((imageInfo == null) || (w <= 0) || (h <= 0) || (x < 0) || (x+w > imageInfo.width) || (y < 0) || (y+h > imageInfo.height))
			throw (new java.awt.image.RasterFormatException("Area is not contained"));

		return ImageFactory.createBufferedSubimage(this, x, y, w, h);
	}
	void flushExtension() {
		((BufferedImageProducer)producer).setBufferedImageProxy(null);		
		super.flushExtension();
	}
}
