package com.ibm.oti.sonyext;

import com.ibm.oti.pbpui.awt.image.AbstractImageProducer;
import com.ibm.oti.pbpui.awt.image.decoder.StreamDecoder;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/** 
 *  The Base Decoder class for Sony Image Decoders
 */
public abstract class CellDecoder
extends StreamDecoder
{	
    static 
    {
    	// Loading inside doPrivileged lets the library load even when callers further up the stack
    	// lack permission to load native code. The subclasses' native decodeNative methods need
    	// it.
    	AccessController.doPrivileged(
			new PrivilegedAction() {
				public Object run() {
					System.loadLibrary("sonyext");
					return null;
				}
			});
    }
    
	/** 
	 * Reads as much image data as it can
	 * @return Number of bytes read
	 */
	protected int loadData() throws IOException {
		if (is != null && listener != null) {
			// Thread.interrupted() also clears the interrupt flag. An interrupt becomes an
			// IOException, so decoding stops at the next read.
			if (Thread.interrupted()) throw new IOException("Thread interrupted");

			// The buffer is sized once by the listener and reused, so every read overwrites what
			// the previous one left.
			if (data == null)
				data = new byte[listener.getImageReadBufSize()];

			// Returns -1 at end of stream, the same value as when no stream or listener is set.
			return is.read(data);
		}
		return -1; // read no data
	}
	
	/**
	 * Notify ImageProducer image dimension
	 * @param w width
	 * @param h height
	 */
	protected void notifySetDimensions(int w, int h)
	{
		if (listener != null) {
			listener.notifySetDimensions(w, h);
		}
	}
	
	/**
	 * Notify ImageProducer of the color model in use
	 */
	protected void notifySetColorModel()
	{
		// Always uses default RGB color model space.
		if (listener != null) {
			listener.notifySetColorModel(ColorModel.getRGBdefault());
		}
	}

	/**
	 * Notify ImageProducer a set of pixel data
	 * @param x pixel's x
	 * @param y pixel's y
	 * @param w width of pixels
	 * @param h height of pixels
	 * @param pixels RGB pixels in default color model
	 * @param off offset of the pixels array
	 * @param scansize line stride of pixels array
	 */
	protected void notifySetPixels(int x, int y, int w, int h, int[] pixels, int off, int scansize)
	{
		if (listener != null) {
			listener.notifySetPixels(x, y, w, h, ColorModel.getRGBdefault(), pixels, off, scansize);
		}
	}
	
	/** Notify ImageProducer the image is complete */
	protected void notifyImageComplete()
	{
		if (listener != null) {
			// complete and single pass
			listener.notifyImageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}	
	
	/*
	 * This will get the native AWT_image pointer, used so that the
	 * native decoder can create an image of an appropriate size
	 * directly from the decoded contents.
	 */
	protected int getNativeImageHandle() {
		if (listener instanceof AbstractImageProducer) {
			return ((AbstractImageProducer)listener).getNativeImageHandle();
		}
		// 0 means no native handle. Listeners other than AbstractImageProducer never supply one.
		return 0;
	}	
}
