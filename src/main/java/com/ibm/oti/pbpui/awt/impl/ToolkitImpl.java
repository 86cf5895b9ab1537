package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.GimletDisposable;
import com.ibm.oti.pbpui.GimletDisposer;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.FontFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.image.FileImageProducer;
import com.ibm.oti.pbpui.awt.image.FileStreamImageProducer;
import com.ibm.oti.pbpui.awt.image.RawDataImageProducer;
import com.ibm.oti.pbpui.awt.image.URLImageProducer;
import com.ibm.oti.pbpui.awt.image.URLStreamImageProducer;
import com.ibm.oti.pbpui.jni.GdInfo;
import com.ibm.oti.pbpui.jni.GimletJNI;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

/**
 * It provides information about the environment and caches images for the available screen.
 * See java.awt.Toolkit specification for more details.
 *
 * @see java.awt.Toolkit
 */
public final class ToolkitImpl extends Toolkit implements GimletDisposable
{
    /**
     * Fallback used when native information reports a non-positive dpi.
     */
    private static final int DEFAULT_SCREENRESOLUTION = 1;

    private static ToolkitImpl singleton;

    /**
     * Static, and replaced every time the constructor runs; getSingleton makes that happen once.
     */
    private static EventQueue systemEventQueue;

    /**
     * Maps the trimmed file name or the URL external form to an image. Only getImage uses it;
     * createImage always returns a new image.
     */
    private Hashtable imageCache;

    static {
        AccessController.doPrivileged(new PrivilegedAction() {
            public java.lang.Object run() {
                // Run privileged so the property is set whatever the permissions of the code that
                // first loads this class.
                System.setProperty("awt.toolkit", "com.ibm.oti.pbpui.awt.impl.ToolkitImpl");
                return null;
            } 
        });
    }

    private ToolkitImpl()
    {
        // initialize GimletSystem and register GimletDisposable
        GimletSystem.initialize();
        GimletDisposer.addDisposable(this);

        // create system EventQueue
        systemEventQueue = new EventQueue();
    }

    private synchronized Image getImageFromCache(String name)
    {
        Image image = null;

        if (imageCache != null) {
            image = (Image) imageCache.get(name);
        }
        return image;
    }

    private synchronized void putImageToCache(String name, Image image)
    {
        // A null name or image is never stored, so a failed creation is retried on the next
        // lookup.
        if (name != null && image != null) {
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            imageCache.put(name, image);
        }
    }

    /**
     * Check file read access with the SecurityManager.
     */
    private void checkFilePermissions(String path)
    {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkRead(path);
        }
    }

    /**
     * Check URL access with the SecurityManager, falling back to a
     * socket connect check.
     */
    private void checkURLPermissions(URL url)
    {
        if (url == null) 
            return;

        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            try {
                 // check url permission;
                 sm.checkPermission(url.openConnection().getPermission());
            } catch (IOException e) {
                 // check socket connection permision;
                 sm.checkConnect(url.getHost(), url.getPort());
            }
        }
    }

    /**
     * It returns single ToolkitImpl instance.
     */	
    public static synchronized ToolkitImpl getSingleton() 
    {
       if (singleton == null) {
           singleton = new ToolkitImpl();	
       }
       return singleton;
    }

    /**
     * It returns the screen size.
     * It retrieves properties from GdInfo and creates new Dimension.
     *
     * @return Dimension object containing the width and height of the current screen or null.
     * @see com.ibm.oti.pbpui.jni.GdInfo
     * @see java.awt.Toolkit#getScreenSize()
     */
    public Dimension getScreenSize()
    {
        GdInfo gdInfo = GimletSystem.getNativeGdInfo();

        return (gdInfo != null) ? (new Dimension(gdInfo.width, gdInfo.height)) : null;
    }

    /**
     * It retrieves the physical screen resolution from GdInfo.
     *
     * @return dpi screen resolution, or 0 if no screen information is available
     * @see com.ibm.oti.pbpui.jni.GdInfo
     * @see java.awt.Toolkit#getScreenResolution()
     */
    public int getScreenResolution()
    {
        GdInfo gdInfo = GimletSystem.getNativeGdInfo();

        // screen resolution must be non-zero positive.
        return (gdInfo != null) ? ((gdInfo.dpi > 0) ? gdInfo.dpi : DEFAULT_SCREENRESOLUTION) : 0;
    }

    /**
     * Get default color model.
     *
     * @return ColorModel of the default configuration
     * @see java.awt.GraphicsConfiguration#getColorModel()
     */
    public ColorModel getColorModel()
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice dev = env.getDefaultScreenDevice();
        GraphicsConfiguration config = dev.getDefaultConfiguration();
        return config.getColorModel();
    }

    /**
     * Get the names of available font families.
     *
     * @return an array of the names of the available
     *          font families
     */
    public String[] getFontList()
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        return env.getAvailableFontFamilyNames();
    }

    /**
     * Get information about the specified font.
     *
     * @param font the font of which to get information about
     * @return the font metrics of the specified font
     * @see java.awt.FontMetrics
     */
    public FontMetrics getFontMetrics(final Font font)
    {
        return FontFactory.getFontMetricsImpl(font);
    }

    /**
     * Synchronize the graphics state.
     */
    public void sync()
    {
        GimletJNI.vsync(GimletSystem.getNativeAppHandle());
    }

    /**
     * Return an image object that will contain a graphic image
     * obtained from the specified filename.
     */
    public Image getImage(String filename)
    {
        // check access
        checkFilePermissions(filename);

        Image image = null;

        if (filename != null) {
            // Trimming lets names that differ only in surrounding blanks share one cache entry;
            // createImage checks the trimmed name again.
            String key = filename.trim();
            image = getImageFromCache(key);
            if (image == null) {
                image = createImage(key); 
                putImageToCache(key, image);		
            }
        }
        return image;
    }

    /**
     * Return an image object that will contain a graphic image
     * obtained from the image at the specified URL.
     */
    public Image getImage(URL url)
    {
        // check socket connect permission.
        checkURLPermissions(url);

        Image image = null;
        String key = null;

        if (url != null) {
            // URLs are cached by their external form, so equal strings share one image.
            key = url.toExternalForm();
            image = getImageFromCache(key);
            if (image == null) {
                image = createImage(url); 
                putImageToCache(key, image);		
            }
        }
        return image;
    }

    /**
     * Return an image object that will contain a graphic image
     * obtained from the specified filename.
     */
    public Image createImage(String filename) throws SecurityException
    {
        // check file access permission.
        checkFilePermissions(filename);

        // The property decides whether a stream producer or a plain producer reads the file.
        if (AWTProperties.isStreamImageProducer()) {
            return createImage(new FileStreamImageProducer(filename));
        } else {
            return createImage(new FileImageProducer(filename));
        }
    }

    /**
     * Return an image object that will contain a graphic image
     * obtained from the image at the specified URL.
     *
     * @return an adaptive image to producer
     */
    public Image createImage(URL url) throws SecurityException
    {
        // check socket connection permission.
        checkURLPermissions(url);

        if (AWTProperties.isStreamImageProducer()) {
            return createImage(new URLStreamImageProducer(url));
        } else {
            return createImage(new URLImageProducer(url));
        }
    }

    /**
     * Return an image object produced by the specified image producer.
     */
    public Image createImage(ImageProducer producer)
    {
        return ImageFactory.createImageImpl(producer);
    }

    /**
     * Return an image object that will contain a graphic image
     * obtained from the specified byte array starting from the
     * specified offset and continuing for the specified length.
     * 
     * @param data the byte array from which the image
     *              will be created
     * @param offset the offset of the image data in the byte array
     * @param length length of the image data
     * @return an adaptive image to producer
     */
    public Image createImage(byte[] data, int offset, int length)
    {
        return createImage(new RawDataImageProducer(data, offset, length));
    }

    /**
     * Prepare an image for rendering.
     *
     * @param image the image whose information is to be prepared for rendering
     * @param width the width of the desired rendering (or -1)
     * @param height the height of the desired rendering (or -1)
     * @param observer the object to be notified as the
     *              pixel information becomes available
     * @return true if the image update is complete 
     *                false if update is outstanding 
     */
    public boolean prepareImage(Image image, int width, int height, ImageObserver observer)
    {
        ImageImpl imageImpl = ImageFactory.getImageImpl(image);

        if (imageImpl != null) {
            // Completion covers failure as well as success, so an aborted or failed image also
            // returns true here. Both sizes -1 means the image's own size.
            if (imageImpl.isCompletePrepareImage()) {
                if ((width == -1 && height == -1) || 
                    (imageImpl.getObserverWidth() == width && imageImpl.getObserverHeight() == height)) {
                    return true;
                } 
                // prepare scaling image
                ScaledImageImpl scaledImageImpl = 
                    ImageFactory.createScaledImageImpl(imageImpl, width, height, 0); 
                if (scaledImageImpl != null) {
                    scaledImageImpl.prepareImage(observer, false);
                }
                return false;
            }
            // image is not loaded yet.
            if (observer != null) {
                // The observer gets the current status at once, before production is started.
                observer.imageUpdate(image, imageImpl.getObserverStatus(), 0, 0, width, height);
            }
            imageImpl.prepareImage(observer, false);
       }
       // Images that are not ImageImpl always give false.
       return false;
    }

    /**
     * Get loading status for image.
     * Query an image for its current image loading status.
     *
     * @param image
     * @param width
     * @param height
     * @return ORing of:
     *             ImageObserver.ABORT - if the image loading was aborted
     *             ImageObserver.ERROR - if an error occurred while loading the image
     *             ImageObserver.WIDTH/HEIGHT - if the image's width and height are known
     *             ImageObserver.PROPERTIES - if the properties hastable is ready
     *             ImageObserver.SOMEBITS - if some image pixels are available
     *             ImageObserver.FRAMEBITS - if a full frame is available (e.g. for a GIF)
     *             ImageObserver.ALLBITS - if the image is complete 
     * @see java.awt.Toolkit#checkImage(Image, int, int, ImageObserver)
     */
    public int checkImage(Image image, int width, int height, ImageObserver observer)
    {
        int status = 0;
        ImageImpl imageImpl = ImageFactory.getImageImpl(image);

        if (imageImpl != null) {
            // Status is read as it stands; no production is started, and width and height are only
            // passed on to the observer.
            status = imageImpl.getObserverStatus();
            if (observer != null) {
                observer.imageUpdate(image,status, 0, 0, width, height);
            }
        }
        return status;
    }

    /**
     * Play beep sound.
     */
    public void beep()
    {
        GimletJNI.beep(GimletSystem.getNativeAppHandle());
    }

    /**
     * Return toolkit system event queue instance.
     *
     * @return ToolkitImpl system event queue
     * @see java.awt.EventQueue
     * @see java.awt.Toolkit#getSystemEventQueue()
     */
    public EventQueue getSystemEventQueueImpl()
    {
        return systemEventQueue;
    }

    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }
    
    public synchronized void dispose() {
        if (imageCache != null) {
            // Cleared under the Hashtable's own monitor, then dropped; a later putImageToCache
            // creates a new table.
            synchronized (imageCache) {
                imageCache.clear();
            }
            imageCache = null;
        }
    }
}
