/*
 * Connects an AWT ImageProducer to a native image. The object registers itself as the producer's
 * consumer and creates a native image when the dimensions arrive. Each incoming pixel block is
 * converted to default RGB when needed and written through GimletJNI, and every stage is reported
 * to the registered ImageObservers. prepareImage starts production once per flush cycle, either
 * synchronously through doJob or by handing this Job to ImageFactory. The native handle, cached
 * info, produced flag and accumulated status are guarded by the producer's monitor, so a producer
 * must be supplied. flush cancels production and resets that state.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.jni.GimletJNI;
import com.ibm.oti.pbpui.jni.ImageInfo;
import com.ibm.oti.pbpui.util.Job;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class acts as the native image.
 */
public class ImageImpl extends Image implements ImageConsumer, Job
{
    /**
     * Created on the first non-null addObserver call; an observer is dropped once its imageUpdate
     * returns false.
     */
    private Vector observers;

    /**
     * Set by setProperties and cleared by flush; while it is null, getProperty answers
     * UndefinedProperty for every name.
     */
    private Hashtable props;

    /**
     * Fetched from the native side at most once per native image by getImageInfo, and reset by
     * flush.
     */
    private ImageInfo imageInfo;
    
    /**
     * OR of every ImageObserver flag passed to notifyObservers since the last flush; the
     * isXxxPrepareImage tests read it.
     */
    private int observerStatus;
    /**
     * Set to -1 when production starts and to the real size once setDimensions succeeds.
     */
    private int observerWidth;
    private int observerHeight;
    private Color bgColor;

    /**
     * Held weakly so the image does not keep the loader reachable; getContextClassLoader returns
     * null after the loader is collected.
     */
    private WeakReference refContextClassLoader;

    /**
     * Null until setDimensions creates a native image, and null again after flush; setPixelsImpl
     * aborts while it is null.
     */
    protected ImageImplNative imageImplNative;

    /**
     * Serves both as the pixel source and as the lock for all production state.
     */
    ImageProducer producer;

    /**
     * Color model from setColorModel, used when a setPixels call passes a null model; cleared when
     * the consumer detaches.
     */
    ColorModel modelConsumer;

    /**
     * True from the first prepareImage until flush; while it is set, later prepareImage calls only
     * register observers.
     */
    boolean produced;

    int hints;

    //////////////////////
    // Image API 
    //////////////////////

    /**
     * Create ImageImpl object with specified ImageProducer for the image consumer.
     *
     * @param producer the image producer
     */
    public ImageImpl(ImageProducer producer, ClassLoader loader)
    {
        this.producer = producer;
        produced = false;
        if (loader != null) {
            refContextClassLoader = new WeakReference(loader);
        } else {
            refContextClassLoader = null;
        }

        // Each construction frees the native images of ImageImpl objects that were already
        // collected, so stale handles are released without a dedicated thread.
        ImageImplNative.cleanup(); 
    }

    /**
     * Called last in flush while the producer lock is held; subclasses in this package can
     * override it to reset their own state.
     */
    void flushExtension() {
    }

    /**
     * Detaches this consumer so the producer sends no more callbacks; runs after a final
     * imageComplete status and from flush.
     */
    void completePrepareImage()
    {
        synchronized (producer) {
            producer.removeConsumer(this);
            modelConsumer = null;
        }
    }

    // Notify all ImageObservers that an update has occurred.
    void notifyObservers(int flag, int x, int y, int w, int h)
    {
        // The flag is accumulated even when there are no observers, so status queries such as
        // checkImage still see progress.
        observerStatus |= flag;
        if (observers != null) {
            // Notify observers and remove those that return false.
            // The Vector is locked since observers may be added from another
            // thread while notification is in progress.
            synchronized (observers) {
                for (ListIterator i=observers.listIterator(); i.hasNext(); ) {
                    ImageObserver next=(ImageObserver)i.next();
                    if (!next.imageUpdate(this, flag, x, y, w, h))
                        i.remove();
                }
            }
        }
    }

    // Add to the list of observers. If it is already on the list,
    // it will not be added again.
    private void addObserver(ImageObserver o) {
        // A null observer is ignored, and the Vector is only created once a real observer exists.
        if (o != null) {
            if (observers == null) {
                observers = new Vector();
            }

            synchronized (observers) {
                if (!observers.contains(o)) {
                    observers.addElement(o);
                }
            }
        }
    }

    /**
     * Writes one block into the native image and reports SOMEBITS; if no native image exists
     * (setDimensions failed or was never called), the block is dropped and production is reported
     * as aborted.
     */
    private void setPixelsImpl(int x, int y, int w, int h, ColorModel model, Object pixels, int off, int scansize) {
        synchronized (producer) {   
            if (imageImplNative != null) {
                if (model == null) {
                    // use the model from model consumer if it is set.
                    model = (modelConsumer != null) ? modelConsumer : ColorModel.getRGBdefault();
                }
                int[] array;

                // Only an int array already in default RGB goes straight through; byte data, or
                // any other model, is first converted pixel by pixel with model.getRGB.
                if (pixels instanceof byte[] || (model != ColorModel.getRGBdefault())) {
                    byte[] byteArray = null;
                    int[] intArray = null;

                    if (pixels instanceof byte[]) {
                        byteArray = (byte[]) pixels;
                    } else {
                        intArray = (int[]) pixels;
                    }
    
                    // The converted block is packed with a row stride of exactly w.
                    array = new int[w*h];
    
                    // At most min(w, scansize) columns are copied per row; for example, w=4, h=2,
                    // off=10, scansize=6 copies source 16..19 into array 4..7 for the second row.
                    int len = (w <= scansize) ? w : scansize;
                    for (int _y=0; _y<h; _y++) {
                        int o = off + _y*scansize;
                        for (int _x=0; _x<len; _x++) {
                            int index = _y*w;
    
                            if (byteArray != null) {
                                // Masking with 0xFF turns the signed byte into a palette index
                                // from 0 to 255, so byte -1 becomes index 255.
                                array[index+_x] = model.getRGB(byteArray[o+_x] & 0xFF);
                            } else {
                                array[index+_x] = model.getRGB(intArray[o+_x]);
                            }
                        }
                    }
                    // After conversion the offset and stride must describe the new packed array,
                    // not the caller's.
                    off = 0;
                    scansize = w;
                } else {
                    array = (int[]) pixels;     
                }

                // The alpha flag comes from the source model even when the data was converted to
                // default RGB.
                GimletJNI.imageSetRGBPixels(imageImplNative.hImage, x, y, w, h, model.hasAlpha(), array, off, scansize);
                notifyObservers(ImageObserver.SOMEBITS, x, y, w, h);
            }
            else {
                // failed to prepare image.
                imageComplete(ImageConsumer.IMAGEABORTED);
            }
        }
    }

    //////////////////////
    // Public ImageImpl Extended API 
    //////////////////////

    /**
     * Return native handle of the image in native side.
     *
     * @return a native handle of the image in native side.
     */
    public int getNativeImageHandle()
    {
        synchronized (producer) {
            // 0 means there is no native image yet, or it was flushed.
            return (imageImplNative != null) ? imageImplNative.hImage : 0;
        }
    }

    public ImageInfo getImageInfo()
    {
        synchronized (producer) {
            // While no native image exists this stays null, which makes getWidth and getHeight
            // return -1 and start production.
            if (imageInfo == null && imageImplNative != null) {
               imageInfo = GimletJNI.imageGetInfo(imageImplNative.hImage); 
            }
            return imageInfo;
        }
    }

    public void prepareImage(ImageObserver observer, boolean sync)
    {
        synchronized (producer) {
            // An observer that arrives while production runs is still told of its progress; one
            // that had to wait for this lock until production ended is told the outcome at once.
            addObserver(observer);
            if (produced) {
                // Only an image whose production has already finished gets an immediate callback,
                // carrying the accumulated status and the known size.
                if (observer != null && isCompletePrepareImage()) {
                    observer.imageUpdate(this, observerStatus, 0, 0, observerWidth, observerHeight);
                }
                return;
            }

            produced = true;
            // The size is unknown until setDimensions reports it.
            observerWidth = observerHeight = -1;
            if (sync) {
                try {
                    // Any Throwable from the producer is turned into an ABORT notification, which
                    // also detaches the consumer.
                    doJob(); // doJob() is synchronized
                } catch (Throwable t) {
                    if (AWTProperties.isImageStackTraceEnable()) {
                        t.printStackTrace();
                    }
                    imageComplete(ImageConsumer.IMAGEABORTED);
                }   
            }
            else {
                // In asynchronous mode the production later runs through the Job interface (doJob,
                // then doClean).
                ImageFactory.invokeProduction(this);
            }
        }
    }

    public boolean isCompletePrepareImage()
    {
        // SINGLEFRAMEDONE counts as success through FRAMEBITS, even though the consumer stays
        // attached for further frames.
        return (isSuccessPrepareImage() || isFailedPrepareImage());
    }

    public boolean isSuccessPrepareImage()
    {
        return ((getObserverStatus() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0);
    }

    public boolean isFailedPrepareImage()
    {
        return ((getObserverStatus() & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0);
    }

    public int getObserverStatus()
    {
        return observerStatus;
    }

    public int getObserverWidth()
    {
        return observerWidth;
    }

    public int getObserverHeight()
    {
        return observerHeight;
    }

    public Color getBackgroundColor()
    {
        return bgColor;
    }

    public void setBackgroundColor(Color color)
    {
        bgColor = color;
    }

    public String[] getPropertyNames()
    {
        String[] list = null;

        if (props != null) {
            Set propsNames = props.keySet();
            if (propsNames.size() > 0) {
                // Returns null, not an empty array, when no properties are known.
                list = (String[])propsNames.toArray(new String[propsNames.size()]);
            }
        }
        return list;
    }

    public GraphicsConfiguration getGraphicsConfiguration()
    {   
        // The result is always the default screen configuration, whatever the image.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice dev = env.getDefaultScreenDevice();
        return dev.getDefaultConfiguration(); 
    }

    public ClassLoader getContextClassLoader() 
    {
       // Null both when no loader was given and when the weakly held loader has been collected.
       return (refContextClassLoader != null) ? (ClassLoader)refContextClassLoader.get() : null;   
    }

    public boolean isProduced()
    {
        synchronized (producer) {
            return produced;
        }
    }

    //////////////////////
    // Image API 
    //////////////////////

    public ImageProducer getSource()
    {
        return producer;
    }

    public Graphics getGraphics()
    {
        // create graphics for direct image
        return GraphicsFactory.createGraphics(this);		
    }

    public int getWidth(ImageObserver observer)
    {
        ImageInfo info = getImageInfo();

        // When the size is not yet known, this starts asynchronous production and returns -1; the
        // observer later receives WIDTH|HEIGHT.
        if (info != null) {
            return info.width;
        } else {
            // asynchronously getting image width
            prepareImage(observer, false);
            return -1;
        }
    }

    public int getHeight(ImageObserver observer)
    {
        ImageInfo info = getImageInfo();

        if (info != null) {
            return info.height;
        } else {
            // asynchronously getting image height
            prepareImage(observer, false);
            return -1;
        }
    }

    public Object getProperty(String name, ImageObserver observer)
    {
        Object prop = null;

        if (props != null && props.containsKey(name)) {
            prop = props.get(name);
            if (prop == null) {
                addObserver(observer);
            }
        } else {
            // An unknown name, or no properties at all, yields UndefinedProperty.
            prop = Image.UndefinedProperty;
        }
        return prop;
    }

    public void flush()
    {
        // Pending production is cancelled before the producer lock is taken.
        ImageFactory.cancelProduction(this);

        synchronized (producer) {
            completePrepareImage();
            // Disposes the graphics contexts created on this image before its native image is
            // freed.
            GraphicsFactory.disposeByOwner(this);
            if (imageImplNative != null) {
                // The native image is freed now rather than waiting for the garbage-collection
                // queue.
                imageImplNative.flushNative();
                imageImplNative = null;
            }
            props = null;
            imageInfo = null;
            // Resetting the status and the produced flag lets a later prepareImage produce the
            // image again; registered observers are kept.
            observerStatus = 0;
            produced = false;
            flushExtension();
        }
    }

    public void finalize() throws Throwable {
        flush();
        if (observers != null) {
           synchronized (observers) {
               observers.removeAllElements();
           }
           observers = null;
        }
        super.finalize();
    }

    //////////////////////
    // ImageConsumer API
    //////////////////////

    public void setDimensions(int width, int height)
    {
        // A non-positive size, or a native creation failure (handle 0), is reported as IMAGEERROR.
        if (width > 0 && height > 0) {
            synchronized (producer) {
                // The final argument is true only for the two buffered subclasses.
                int imageHandle = GimletJNI.imageCreate(GimletSystem.getNativeAppHandle(), width, height, 
                        (this instanceof BufferedImageImpl ||
                         this instanceof DVBBufferedImageImpl));
                if (imageHandle != 0) {
                    imageImplNative = new ImageImplNative(imageHandle, this);
                    observerWidth = width;
                    observerHeight = height;
                    notifyObservers(ImageObserver.WIDTH|ImageObserver.HEIGHT, 0, 0, width, height);
                    return;
                }
            }
        }
        imageComplete(ImageConsumer.IMAGEERROR);
    }

    public void setProperties(Hashtable props)
    {
        this.props = props; 
        // Width and height may still be -1 if the properties arrive before the dimensions.
        notifyObservers(ImageObserver.PROPERTIES, 0, 0, observerWidth, observerHeight);
    }

    public void setColorModel(ColorModel model)
    {
        // Only consulted by setPixelsImpl when a call passes a null model.
        modelConsumer = model;
    }

    public void setHints(int hints)
    {
        this.hints = hints;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
    {
        setPixelsImpl(x, y, w, h, model, pixels, off, scansize);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize)
    {
        setPixelsImpl(x, y, w, h, model, pixels, off, scansize);
    }

    /**
     * Maps the consumer status to an observer flag and detaches the consumer; an unrecognized
     * status sends no notification but still detaches.
     */
    public void imageComplete(int status)
    {
        switch (status) {
            case ImageConsumer.STATICIMAGEDONE:
                notifyObservers(ImageObserver.ALLBITS, 0, 0, observerWidth, observerHeight);
                break;
            case ImageConsumer.SINGLEFRAMEDONE:
                notifyObservers(ImageObserver.FRAMEBITS, 0, 0, observerWidth, observerHeight);
                // A single frame is not final, so the consumer stays attached for the following
                // frames.
                return; // do not call completePrepareImage()
            case ImageConsumer.IMAGEERROR: 
                // Failures report a size of -1.
                notifyObservers(ImageObserver.ERROR, 0, 0, -1, -1);
                break;
            case ImageConsumer.IMAGEABORTED:
                notifyObservers(ImageObserver.ABORT, 0, 0, -1, -1);
                break;
        }
        completePrepareImage();
    }

    //////////////////////
    // Job API 
    //////////////////////

    public void doJob() throws Throwable
    {
        // prepareImage also holds this lock, and the consumer callbacks take it again, so
        // callbacks made on the producing thread re-enter the same monitor.
        synchronized (producer) {
            // production runs under the same lock as the ImageProducer object
            producer.startProduction(this);
        }
    }


    public void doClean(Throwable thrown)
    {
        // Only failures are handled here; on success the consumer is detached by imageComplete.
        // As in synchronous production, a failure is reported as ABORT, which also detaches the
        // consumer.
        if (thrown != null) {
            if (AWTProperties.isImageStackTraceEnable()) {
                thrown.printStackTrace();
            }
            imageComplete(ImageConsumer.IMAGEABORTED);
        }
    }
}
