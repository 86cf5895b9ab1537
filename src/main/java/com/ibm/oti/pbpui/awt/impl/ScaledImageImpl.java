/*
 * Produces a resized copy of another ImageImpl through a ScaledImageProducer bound to this object.
 * The native image is built directly from the source's native handle by createNativeImageHandle
 * rather than by setDimensions, so setDimensions here only checks the size. getPixels reads the
 * result back as default RGB ints. The source reference is dropped when the consumer detaches.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.image.ScaledImageProducer;
import com.ibm.oti.pbpui.jni.GimletJNI;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;

/**
 * This class acts as the native image.
 */
public final class ScaledImageImpl extends ImageImpl
{
    private ImageImpl src;

    private int dstWidth;
	
    private int dstHeight;

    public ScaledImageImpl(ImageImpl src, int width, int height, int hints, ClassLoader loader)
    {
        super(new ScaledImageProducer(src, width, height, hints), loader);
        this.src = src;
        this.dstWidth = width;
        this.dstHeight = height;
        // Stored in the inherited field so the native scaling call receives it.
        this.hints = hints;
        ((ScaledImageProducer) producer).setScaledImageImpl(this);
    }

    public void createNativeImageHandle()
    {
        synchronized (producer) {
            // The scaled image is created at most once, and only while the source is still held;
            // the source size is read with a null observer.
            if (imageImplNative == null && src != null) {
                int handle = GimletJNI.imageCreateByImage(GimletSystem.getNativeAppHandle(), 
                                                          src.getNativeImageHandle(),
                                                          0, 0, 
                                                          src.getWidth(null), src.getHeight(null),
                                                          dstWidth, dstHeight, hints);
                // A failed creation leaves imageImplNative null, so getPixels returns null.
                if (handle != 0) {
                    imageImplNative = new ImageImplNative(handle, this);
                }
            }
        }
    }

    public int[] getPixels()
    {
        synchronized (producer) {
            if (imageImplNative != null) {
                // Pixels are read with a row stride of dstWidth, covering the whole scaled image.
                int[] array = new int[dstWidth * dstHeight];
                GimletJNI.imageGetRGBPixels(imageImplNative.hImage, 0, 0, dstWidth, dstHeight, array, 0, dstWidth);
                return array;
            }
            return null;
        }
    }

    void completePrepareImage()
    {
        // The source is released before detaching, so it can be collected once production ends.
        src = null;
        super.completePrepareImage();
    }

    public void setDimensions(int width, int height)
    {
        // A size other than the target is an error; for example, a 100x50 target with a reported
        // 100x60 gives IMAGEERROR.
        if (width != dstWidth || height != dstHeight) {
            imageComplete(ImageConsumer.IMAGEERROR);
        } else {
            notifyObservers(ImageObserver.WIDTH|ImageObserver.HEIGHT, 0, 0, width, height);
        }
    }
}
