/*
 * Image backed by an implementation object, and optionally a rectangular window into another
 * image's buffer. Pixel reads and writes add the window origin (subX, subY) before reaching the
 * implementation. Width and height come from the window when it is set and from the implementation
 * otherwise. The available flag and a non-null impl gate the operations: dispose clears both,
 * after which pixel calls throw and most other calls return null or -1. A static initializer
 * registers a factory so the implementation layer can build subimages and read package fields.
 */
package org.dvb.ui;

import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.impl.DVBBufferedImageImpl;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public class DVBBufferedImage extends Image 
{
	public static final int TYPE_ADVANCED = 20;
	public static final int TYPE_BASE = 21;
		
	/**
	 * Defaults to TYPE_BASE and is replaced by the implementation's own type whenever an
	 * implementation is supplied.
	 */
	private int type = TYPE_BASE;
	
	DVBBufferedImageImpl impl;
	/**
	 * Window into the implementation's buffer; all four values zero mean the image is the whole
	 * buffer, and dispose relies on that test to decide ownership.
	 */
	int subX, subY, subWidth, subHeight;
	boolean available;
	
	static {
		ImageFactory.setDVBBufferedImageFactory(new DVBBufferedImageFactory());
	}
	
	/**
	 * Package-private, so subimage wrappers come only from this package's factory; a width and
	 * height of 0 mean "use the implementation's size".
	 */
	DVBBufferedImage(DVBBufferedImageImpl dvbBufferdImageImpl, int x, int y, int width, int height)
	{
		this.impl = dvbBufferdImageImpl;
		this.subX = x;
		this.subY = y;
		this.subWidth = width;
		this.subHeight = height;
		available = true;
		if(dvbBufferdImageImpl!=null)
			type = dvbBufferdImageImpl.getType();
	}

	public DVBBufferedImage(int width, int height, int imageType)
	{
		// Builds a full image from a fresh implementation with a zero window, so this image owns
		// the buffer.
		this(ImageFactory.createDVBBufferedImageImpl(width, height, imageType), 0, 0, 0, 0);
	}
	
	public DVBBufferedImage(int width, int height)
	{
		this(width, height, TYPE_BASE);
	}

	public DVBGraphics createGraphics()
	{
		if(!available || impl == null)
			return null;

		synchronized(this)
		{
			return GraphicsFactory.createGraphics(this);
		}
	}

	public int getRGB(int x, int y)
	{
		// Single-pixel read done as a 1x1 region copied into a one-element array with scansize 1.
		int[] rgbArray = getRGB(x, y, 1, 1, new int[1], 0, 1);
		return rgbArray[0];
	}
	
	public int[] getRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scansize)
	{
		if(!available)
			throw new ArrayIndexOutOfBoundsException("Already disposed");
		if(impl == null)
		    return null;
		// Coordinates are shifted by the window origin; on a subimage at (10, 20), getRGB(2, 3)
		// reads buffer pixel (12, 23).
		return impl.getRGB(x + subX, y + subY, width, height, rgbArray, offset, scansize);
	}
	
	public void setRGB(int x, int y, int rgb)
	{
		setRGB(x, y, 1, 1, new int[] {rgb}, 0, 1);
	}
	
	public void setRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scansize)
	{
		if(!available)
			throw new ArrayIndexOutOfBoundsException("Already disposed");
		if(impl == null)
		    return;
		impl.setRGB(x + subX, y + subY, width, height, rgbArray, offset, scansize);
	}	
	
	public void dispose()
	{
		available = false;

		if(impl != null)
		{
			// only the full image owns the native buffer; subimages just drop their reference
			if(subX == 0 && subY == 0 && subWidth == 0 && subHeight == 0)
			{
				try
				{
					// Reached only for an image with a zero window; anything thrown while
					// releasing the implementation is swallowed, so dispose still goes on to clear
					// impl.
					impl.finalize();
				}
				catch(Throwable t)
				{
				}
			}
			// Clearing impl for subimages as well means every accessor that tests impl sees a
			// disposed image.
			impl = null;
		}
	}
	
	public Image getImage()
	{
		if(!available || impl == null)
			return null;
	
		return this;
	}
	
	public DVBBufferedImage getSubimage(int x, int y, int width, int height)
		throws DVBRasterFormatException 
	{
		if(!available || impl == null)
			return null;
		
		int newSubX = x + subX;
		int newSubY = y + subY;
		
		// Bounds are checked against this image's own size, which is the window size for a
		// subimage, while the new origin adds this image's offset. For example, a 50x50 subimage
		// at (10, 10) asked for (5, 5, 20, 20) yields a window at (15, 15) in the underlying
		// buffer.
		if(x < 0 || y < 0 || width <= 0 || height <=0 || x + width > this.getWidth() || y + height > this.getHeight())
			throw new DVBRasterFormatException("Over range");
		
		return impl.getSubimage(newSubX, newSubY, width, height);
	}
	
	public int getWidth()
	{
		return getWidth(null);
	}
	
	public int getHeight()
	{
		return getHeight(null);
	}
	
	protected void finalize() throws Throwable
	{
		dispose();
		
		super.finalize();
	}
	
	public int getWidth(ImageObserver observer)
	{
		if(!available || impl == null)
			return -1;
		
		// A window width of 0 means the whole buffer, so the implementation reports the width
		// instead.
		if(subWidth > 0)
			return subWidth;
		
		return impl.getWidth(observer);
	}
	
	public int getHeight(ImageObserver observer)
	{
		if(!available || impl == null)
			return -1;
		
		if(subHeight > 0)
			return subHeight;
		
		return impl.getHeight(observer);
	}
	
	public ImageProducer getSource()
	{
		if(!available || impl == null)
			return null;
		
		return impl.getSource();
	}
	
	public Graphics getGraphics()
	{
		return createGraphics();
	}

	public Object getProperty(String name, ImageObserver observer)
	{
		if(!available || impl == null)
			return null;
		
		return impl.getProperty(name, observer);
	}
	
	/**
	 * Does nothing; the buffer is released only through dispose or finalize.
	 */
	public void flush()
	{
	}

	public java.awt.Image getScaledInstance(int width, int height, int hints)
	{
		if(!available)
			return null;
		
		return super.getScaledInstance(width, height, hints);
	}
	
	/**
	 * After dispose, the width and height shown are -1, because getWidth and getHeight return -1
	 * once the image is unavailable.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName());
		sb.append(" [width=");
		sb.append(getWidth());
		sb.append(", height=");
		sb.append(getHeight());
		sb.append(", type=");
		sb.append(type);
		sb.append(']');
		return sb.toString();
	}
}
