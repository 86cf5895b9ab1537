/*
 * Gives a DVB buffered image the same native image backing, fed by a BufferedImageProducer, and
 * adds a stored image type, DVB subimages and DVBRasterFormatException. Pixel reads and writes go
 * through native calls under the producer's lock. initializeBuffer prepares the image and
 * registers this object with the producer; flushExtension removes that registration.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.image.BufferedImageProducer;
import com.ibm.oti.pbpui.jni.GimletJNI;
import com.ibm.oti.pbpui.jni.ImageInfo;

import java.awt.image.ColorModel;

public class DVBBufferedImageImpl extends ImageImpl implements BufferedImageProxy
{
	/**
	 * The image type as given at construction; only getType reads it.
	 */
	private int type;

	public DVBBufferedImageImpl(int width, int height, int imageType, ClassLoader classLoader) {
		super(new BufferedImageProducer(width, height), classLoader);
		type = imageType;
	}

	public int[] getRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scanSize)
	{
		if ((width <= 0) || (height <= 0) || (offset < 0) || (scanSize <= 0))
			throw (new ArrayIndexOutOfBoundsException("invalid parameter"));

		ImageInfo imageInfo = getImageInfo();
		// Reads must also fit inside the image: y 5 with height 10 on a 12-high image throws,
		// since 15 > 12. Missing image info throws too.
		if ( (imageInfo == null) || (x < 0) || (y < 0) || (x+width > imageInfo.width) || (y+height > imageInfo.height))
			throw (new ArrayIndexOutOfBoundsException("out of bounds of image"));

		if (rgbArray == null)
			rgbArray = new int[offset+scanSize*height];
		synchronized (producer)
		{
			if (imageImplNative != null)
				GimletJNI.imageGetRGBPixels(imageImplNative.hImage, x, y, width, height, rgbArray, offset, scanSize);
		}
		return rgbArray;
	}

	public void initializeBuffer()
	{
		prepareImage(null, true);
		((BufferedImageProducer)producer).setBufferedImageProxy(this);
	}

	public int getType()
	{
		return type;
	}

	public void setRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scanSize)
	{
		// Writes check signs, sizes and that an array is given.
		if ((x < 0) || (y < 0) || (width <= 0) || (height <= 0) || (rgbArray == null) || (offset < 0) || (scanSize <= 0))
			throw (new ArrayIndexOutOfBoundsException("invalid parameter"));

		synchronized (producer)
		{
			// The producer lock keeps this write from interleaving with getRGB; with no native
			// image, nothing is written.
			if (imageImplNative != null)
				GimletJNI.imageSetRGBPixels(imageImplNative.hImage, x, y, width, height,
											ColorModel.getRGBdefault().hasAlpha(),
											rgbArray, offset, scanSize);
		}
	}

	public org.dvb.ui.DVBBufferedImage getSubimage(int x, int y, int w, int h)
		throws org.dvb.ui.DVBRasterFormatException
	{
		ImageInfo imageInfo = getImageInfo();
		// Any part of the area outside the image, or missing image info, raises the DVB raster
		// exception.
		if ((imageInfo == null) || (w <= 0) || (h <= 0) || (x < 0) || (x+w > imageInfo.width) || (y < 0) || (y+h > imageInfo.height))
			throw (new org.dvb.ui.DVBRasterFormatException("area is not contained"));

		return ImageFactory.createDVBBufferedSubimage(this, x, y, w, h);
	}

	void flushExtension() {
		((BufferedImageProducer)producer).setBufferedImageProxy(null);		
		super.flushExtension();
	}
}
