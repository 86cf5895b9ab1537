/*
 * Builds image backings (plain ImageImpl, buffered, DVB buffered and scaled), records each in a
 * list of weak references and gives it the class loader found by getContextClassLoader.
 * Conversions between public image types and their backings go through the two pluggable factories
 * installed by the setters, which have to be set before those paths run. Image production jobs run
 * on a JobExecQueue that initialize creates and dispose destroys. Once dispose clears active,
 * creation, lookup and job calls return null or do nothing.
 */
package com.ibm.oti.pbpui.awt;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.awt.impl.BufferedImageImpl;
import com.ibm.oti.pbpui.awt.impl.DVBBufferedImageImpl;
import com.ibm.oti.pbpui.awt.impl.ImageImpl;
import com.ibm.oti.pbpui.awt.impl.ScaledImageImpl;
import com.ibm.oti.pbpui.util.Job;
import com.ibm.oti.pbpui.util.JobExecQueue;

import java.awt.AWTError;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ListIterator;
import java.util.Vector;

import org.dvb.ui.DVBBufferedImage;

public final class ImageFactory {

    static {
        // Loading these classes runs their static initialisers; loading stops at the first missing
        // class and the exception is ignored.
        try {
            // trigger AWT initialisation
            Class.forName("java.awt.image.BufferedImage");
            Class.forName("org.dvb.ui.DVBBufferedImage");
        }
        catch (ClassNotFoundException cnfe) {
            // do nothing
        }
    }

    /**
     * Used by createBufferedImage, createBufferedSubimage and the BufferedImage branches of
     * getImageImpl and getBoundsOfImage.
     */
    private static IBufferedImageFactory    bufImgFactory;
    /**
     * Used by createDVBBufferedSubimage and the DVBBufferedImage branches of getImageImpl and
     * getBoundsOfImage.
     */
    private static IDVBBufferedImageFactory dvbImgFactory;
    /**
     * Weak references, so the list never keeps an image alive; guarded by synchronizing on the
     * Vector.
     */
    private static final Vector imageImpls = new Vector();
    private static boolean active = true;
    /**
     * Null until initialize runs and again after dispose.
     */
    private static JobExecQueue imageProductionQueue;
    
    /**
     * Returns the loader of the first class on the current call stack that has a non-null loader,
     * using a SecurityManager subclass only to read getClassContext. Falls back to the thread's
     * context loader when the stack cannot be read or every class on it came from the bootstrap
     * loader, and runs privileged so the lookups do not depend on the caller's permissions.
     */
    public static ClassLoader getContextClassLoader() {
        return (ClassLoader)
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Class[] cs = null;
                    
                    try {
                        cs = new SecurityManager(){
                            public Class[] getCallStack() {
                                return super.getClassContext();
                            }
                        }.getCallStack();
                    } catch (SecurityException ex) {
                        // fall back to the thread's context class loader
                    }

                    if (cs != null) {
                        for (int i = 0; i < cs.length; i++) {
                            ClassLoader cl = cs[i].getClassLoader();
                            if (cl != null) {
                                return cl;
                            }
                        }
                    }
                    
                    return Thread.currentThread().getContextClassLoader();
                }
            });
    }
    
    /**
     * The caller must hold the imageImpls lock, as both callers do.
     */
    private static void clearEmptyWeakReference() {
        ListIterator i = imageImpls.listIterator();
        while (i.hasNext()) {
            WeakReference wp = (WeakReference)i.next();
            Object o = wp.get();
            if (o == null) {
                i.remove();
            }
        }
    }
    
    private static void addWeakReference(ImageImpl imgImpl) {
        synchronized (imageImpls) {
            clearEmptyWeakReference();
            imageImpls.addElement(
                    new WeakReference(imgImpl));
        }
    }

    /**
     * While a queue exists repeated calls do nothing; the queue is sized by
     * AWTProperties.getImageThreadCount.
     */
    public static void initialize() {
        // create image production queue
        if (imageProductionQueue == null) {
            imageProductionQueue = new JobExecQueue(
                AWTProperties.getImageThreadCount());
            imageProductionQueue.init();
        }
    }
    
    public static final void setBufferedImageFactory(IBufferedImageFactory factory) {
        bufImgFactory = factory;
    }

    public static final void setDVBBufferedImageFactory(IDVBBufferedImageFactory factory) {
        dvbImgFactory = factory;
    }
    
    /**
     * Returns null after dispose; otherwise the new impl is also tracked weakly.
     */
    public static final ImageImpl createImageImpl(
            ImageProducer source
            ) {
        ImageImpl impl = null;
        if (active) {
            impl = new ImageImpl(
                    source,
                    getContextClassLoader());
            addWeakReference(impl);
        }
        return impl;
    }

    public static final DVBBufferedImageImpl createDVBBufferedImageImpl(
            int width,
            int height,
            int imageType
            ) {
        DVBBufferedImageImpl impl = null;
        
        if (active) {
            // Non-positive dimensions give null rather than an exception, and the buffer is
            // initialised before the impl is registered.
            if (width > 0 && height > 0) {
                impl = new DVBBufferedImageImpl(
                        width,
                        height,
                        imageType,
                        getContextClassLoader());
                impl.initializeBuffer();
                addWeakReference(impl);
            }
        }
        return impl;
    }

    public static final DVBBufferedImage createDVBBufferedSubimage(
            DVBBufferedImageImpl impl,
            int                  x,
            int                  y,
            int                  width,
            int                  height
            ) {
        DVBBufferedImage result = null;
        
        if (active) {
            result = dvbImgFactory.createDVBBufferedSubimage(impl, x, y, width, height);
        }
        return result;
    }
    
    /**
     * The backing is built, initialised and tracked here, and bufImgFactory wraps it as the public
     * BufferedImage; returns null for a non-positive size or after dispose.
     */
    public static final BufferedImage createBufferedImage(
            GraphicsConfiguration gc,
            int                   width,
            int                   height
            ) {
        BufferedImage result = null;
        if (active) {
            if (width > 0 && height > 0) {
                BufferedImageImpl biImpl = new BufferedImageImpl(
                        gc,
                        width,
                        height,
                        getContextClassLoader());
                biImpl.initializeBuffer();
                addWeakReference(biImpl);
                result = bufImgFactory.createBufferedImage(biImpl);
            }
        }
        return result;
    }

    public static final BufferedImage createBufferedSubimage(
            BufferedImageImpl impl,
            int               x,
            int               y,
            int               width,
            int               height
            ) {
        BufferedImage result = null;
        
        if (active) {
            result = bufImgFactory.createBufferedSubimage(impl, x, y, width, height);
        }

        return result;
    }
    
    /**
     * An ImageImpl is returned as it is, the two buffered types go through their factories, and
     * any other type raises AWTError; after dispose the type check is skipped and null is returned
     * for every image.
     */
    public static final ImageImpl getImageImpl(Image image) {
        ImageImpl result = null;
        if (active) {
            if (image instanceof BufferedImage) {
                result = bufImgFactory.getBufferedImageImpl((BufferedImage)image);
            }
            else if (image instanceof DVBBufferedImage) {
                result = dvbImgFactory.getDVBBufferedImageImpl((DVBBufferedImage)image);
            }
            else if (image instanceof ImageImpl) {
                result = (ImageImpl)image;
            }
            else {
                throw new AWTError("Cannot get ImageImpl !");
            }
        }
        return result;
    }
    
    /**
     * Unlike getImageImpl, an unsupported image type gives null instead of throwing.
     */
    public static final Rectangle getBoundsOfImage(Image image) {
        Rectangle result = null;
        
        if (active) {
            if (image instanceof BufferedImage) {
                result = bufImgFactory.getBoundsOfImage((BufferedImage)image);
            }
            else if (image instanceof DVBBufferedImage) {
                result = dvbImgFactory.getBoundsOfImage((DVBBufferedImage)image);
            }
        }
        return result;
    }
    
    public static final ScaledImageImpl createScaledImageImpl(
            ImageImpl source,
            int       targetWidth,
            int       targetHeight,
            int       hints) {
        ScaledImageImpl impl = null;
        if (active) {
            if (source != null) {
                int width = source.getWidth(null);
                int height = source.getHeight(null);
                // Non-positive targets are filled in from the source: both non-positive keeps the
                // source size, and one non-positive keeps the aspect ratio with integer
                // truncation, so a 333x200 source asked for height 50 gets width 333*50/200 = 83.
                if (targetWidth <= 0 && targetHeight <= 0) {
                    targetWidth = width;
                    targetHeight = height;
                }
                else if (targetWidth <= 0) {
                    targetWidth = (width * targetHeight)/height;
                }
                else if (targetHeight <=0) {
                    targetHeight = (height * targetWidth)/width;
                }
                impl = new ScaledImageImpl(
                        source,
                        targetWidth,
                        targetHeight,
                        hints,
                        getContextClassLoader());
                addWeakReference(impl);
            }
        }
        return impl;
    }
    
    /**
     * Jobs submitted before initialize or after dispose are dropped without notice.
     */
    public static final synchronized void invokeProduction(Job job) {
        // A local copy, since dispose may clear the field between the check and the call.
        JobExecQueue queue = imageProductionQueue;
        if (active && queue != null) {
            queue.invokeJob(job);
        }
    }
    
    /**
     * Like invokeProduction, does nothing when no queue is running.
     */
    public static final synchronized void cancelProduction(Job job) {
        JobExecQueue queue = imageProductionQueue;
        if (active && queue != null) {
            queue.cancelJob(job);
        }
    }
    
    public static final void dispose() {
        // Clearing active first makes later invokeProduction and cancelProduction calls skip the
        // queue that is about to be destroyed.
        active = false;

        // exit image production
        if (imageProductionQueue != null) {
            imageProductionQueue.destroy();
            imageProductionQueue = null;
        }
    }

    /**
     * Returns a snapshot array of the live references, or null when none remain; a referent can
     * still be collected after the copy, so each get() has to be checked for null.
     */
    public static final WeakReference[] getImageImpls() {
        WeakReference[] copied = null;
        synchronized (imageImpls) {
            clearEmptyWeakReference();
            int size = imageImpls.size();
            if (size > 0) {
                copied = new WeakReference[size];
                for (int i = 0; i < size; i++) {
                    copied[i] = (WeakReference)imageImpls.elementAt(i);
                }
            }
        }
        
        return copied;
    }
}
