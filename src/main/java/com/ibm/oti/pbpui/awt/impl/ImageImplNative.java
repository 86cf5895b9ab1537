/*
 * Ties a native image handle to its ImageImpl through a weak reference registered on a shared
 * queue. Once the image is collected, the reference is enqueued, and cleanup, called from the
 * ImageImpl constructor, frees the handles found there. flushNative frees a handle once and zeroes
 * it, so later calls do nothing.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.jni.GimletJNI;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * This class acts as the native image.
 */
final class ImageImplNative extends WeakReference
{
    private static ReferenceQueue queue = new ReferenceQueue();
    
    /**
     * 0 means no native image, or an image that has already been freed.
     */
    int hImage;
    
    public ImageImplNative(int hImage, ImageImpl image)
    {
        super(image, queue);
        this.hImage = hImage;
    }

    // Free the native images of collected ImageImpl objects.
    public static void cleanup() {
        ImageImplNative n = null;

        while ((n = (ImageImplNative) queue.poll()) != null) {
            n.flushNative();
        }
    }

    public void flushNative() {
        if (hImage != 0) {
            GimletJNI.imageFree(hImage);                     
            hImage = 0;
        }
    }
}
