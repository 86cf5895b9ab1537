/*
 * Chooses and runs the image decoders for PNG, JPEG, GIF and BMP. For each format a replacement
 * decoder class may be named by a system property or, failing that, by the same key in a
 * decoder.properties file; the lookup runs once per format and is cached behind a checked flag.
 * When no class is named, it cannot be loaded, or it cannot be instantiated, the built-in decoder
 * is used instead. decodeDefaultImageFormat tries the formats in that order, stops at the first
 * whose signature matches, and disposes every decoder it made, while dispose clears the caches so
 * lookups start over.
 */
package com.ibm.oti.pbpui.awt.image.decoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public class DecoderFactory {
    private static final String FILEBASE = "decoder";
    private static final String FILENAME = FILEBASE + ".properties";
    public static final String KEY_PREFIX = "pbpui.decoder.";
    public static final String KEY_PNG = KEY_PREFIX + "png";
    public static final String KEY_JPEG = KEY_PREFIX + "jpeg";
    public static final String KEY_GIF = KEY_PREFIX + "gif";
    public static final String KEY_BMP = KEY_PREFIX + "bmp";
    /**
     * Loaded on first need by getClassByKey; stays null when no properties file is found, and
     * isPropertyChecked then stops the search from running again.
     */
    private static Properties decoderProperties;
    private static Class classPNG;
    private static Class classJPEG;
    private static Class classGIF;
    private static Class classBMP;
    /**
     * Each checked flag is set even when its lookup found nothing, so a missing entry is not
     * searched for again until dispose.
     */
    private static boolean isPropertyChecked = false;
    private static boolean isExtPNGChecked = false;
    private static boolean isExtJPEGChecked = false;
    private static boolean isExtGIFChecked = false;
    private static boolean isExtBMPChecked = false;

    /**
     * Runs inside doPrivileged so the property read is checked against this class's permissions
     * rather than those of every caller on the stack.
     */
    private static String getSystemPropertyPrivileged(final String fKey) {
        return (String) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        return System.getProperty(fKey);
                    }
                });
    }

    /**
     * The home prefix is joined to filename with no separator added, so filename must begin with
     * one; any IOException, including a missing file, yields null.
     */
    private static Properties getDecoderPropertiesFromFile(String home, String filename) {
        if (filename == null) {
            return null;
        }
        if (home != null) {
            StringBuffer pathname = new StringBuffer();
            pathname.append(home);
            pathname.append(filename);
            filename = pathname.toString();
        }
        final String fFilename = filename;
        return (Properties) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(fFilename);
                            Properties fProp = new Properties();
                            fProp.load(fis);
                            return fProp;
                        } catch (IOException e) {
                            return null;
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (IOException e1) {
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the decoder properties on the system class path first, then
     * under java.home and java.home/bin.
     */
    private static Properties getDecoderProperties() {
        Properties prop = (Properties) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        InputStream is = null;
                        try {
                            is = ClassLoader.getSystemResourceAsStream(FILENAME);
                            if (is != null) {
                                Properties fProp = new Properties();
                                fProp.load(is);
                                return fProp;
                            }
                            return null;
                        } catch (IOException e1) {
                            return null;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e2) {
                                }
                            }
                        }
                    }
                });
        // Only when the class-path resource is absent; for example with java.home /opt/jre on a
        // system using "/" the files tried are /opt/jre/decoder.properties and then
        // /opt/jre/bin/decoder.properties.
        if (prop == null) {
            String home = getSystemPropertyPrivileged("java.home");
            prop = getDecoderPropertiesFromFile(home, new StringBuffer().
                                                append(File.separator).
                                                append(FILENAME).
                                                toString());
            if (prop == null) {
                prop = getDecoderPropertiesFromFile(home, new StringBuffer().
                                                    append(File.separator).
                                                    append("bin").
                                                    append(File.separator).
                                                    append(FILENAME).
                                                    toString());
            }
        }
        return prop;
    }

    /**
     * A system property overrides the file entry for the same key. A class name that cannot be
     * found or linked gives null, which the getXDecoder methods treat as no replacement.
     */
    private static final synchronized Class getClassByKey(String key) {
        String classname = getSystemPropertyPrivileged(key);
        if (classname == null) {
            if (decoderProperties == null && !isPropertyChecked) {
                decoderProperties = getDecoderProperties();
                isPropertyChecked = true;
            }
            if (decoderProperties != null) {
                classname = decoderProperties.getProperty(key);
            }
        }
        Class clazz = null;
        if (classname != null) {
            try {
                clazz = Class.forName(classname);
            } catch (ClassNotFoundException e1) {
                clazz = null;
            } catch (LinkageError e2) {
                clazz = null;
            }
        }
        return clazz;
    }

    /**
     * Needs a no-argument constructor the factory can reach; the new decoder is given the source
     * through init, and a source that is neither byte[] nor InputStream makes it disposed and
     * null.
     */
    private static final AbstractDecoder getDecoderByClass(Class clazz, DecoderListener listener, Object source) {
        AbstractDecoder dec = null;
        if (clazz != null) {
            try {
                dec = (AbstractDecoder) clazz.newInstance();
                if (source instanceof byte[]) {
                    dec.init(listener, (byte[]) source);
                } else if (source instanceof InputStream) {
                    dec.init(listener, (InputStream) source);
                } else {
                    dec.dispose();
                    dec = null;
                }
            } catch (IllegalAccessException e1) {
                dec = null;
            } catch (InstantiationException e2) {
                dec = null;
            } catch (SecurityException e3) {
                dec = null;
            }
        }
        return dec;
    }

    /**
     * Synchronized with the flag so concurrent callers run getClassByKey for PNG at most once
     * until dispose resets the flag; the three methods below follow the same pattern.
     */
    private static final synchronized void initClassPNG() {
        if (classPNG == null && !isExtPNGChecked) {
            classPNG = getClassByKey(KEY_PNG);
            isExtPNGChecked = true;
        }
    }

    private static final synchronized void initClassJPEG() {
        if (classJPEG == null && !isExtJPEGChecked) {
            classJPEG = getClassByKey(KEY_JPEG);
            isExtJPEGChecked = true;
        }
    }

    private static final synchronized void initClassGIF() {
        if (classGIF == null && !isExtGIFChecked) {
            classGIF = getClassByKey(KEY_GIF);
            isExtGIFChecked = true;
        }
    }

    private static final synchronized void initClassBMP() {
        if (classBMP == null && !isExtBMPChecked) {
            classBMP = getClassByKey(KEY_BMP);
            isExtBMPChecked = true;
        }
    }

    /**
     * setDefaultImageConsumer must come before prepare and decode so the flag is visible while
     * decoding. A signature mismatch returns false without preparing; any
     * InvalidImageFormatException from prepare or decode passes to the caller.
     */
    private static boolean decodeCommon(AbstractDecoder dec, boolean defConsumer) throws InvalidImageFormatException {
        if (dec.checkSignature()) {
            if (defConsumer) {
                dec.setDefaultImageConsumer();
            }
            dec.prepare();
            dec.decode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the format-specific getters, this looks the key up on every call, caches nothing and
     * returns null when no usable class is named.
     */
    public static final AbstractDecoder getDecoder(String key, DecoderListener listener, Object source) {
        return getDecoderByClass(getClassByKey(key), listener, source);
    }

    public static AbstractDecoder getPNGDecoder(DecoderListener listener, Object source) {
        AbstractDecoder dec;
        initClassPNG();
        dec = getDecoderByClass(classPNG, listener, source);
        // Built-in fallback whenever no replacement decoder could be made.
        if (dec == null) {
            dec = new PNGDecoder(listener, source);
        }
        return dec;
    }

    public static AbstractDecoder getJPEGDecoder(DecoderListener listener, Object source) {
        AbstractDecoder dec;
        initClassJPEG();
        dec = getDecoderByClass(classJPEG, listener, source);
        if (dec == null) {
            dec = new JPEGDecoder(listener, source);
        }
        return dec;
    }

    public static AbstractDecoder getGIFDecoder(DecoderListener listener, Object source) {
        AbstractDecoder dec;
        initClassGIF();
        dec = getDecoderByClass(classGIF, listener, source);
        if (dec == null) {
            dec = new GIFDecoder(listener, source);
        }
        return dec;
    }

    public static AbstractDecoder getBMPDecoder(DecoderListener listener, Object source) {
        AbstractDecoder dec;
        initClassBMP();
        dec = getDecoderByClass(classBMP, listener, source);
        if (dec == null) {
            dec = new BMPDecoder(listener, source);
        }
        return dec;
    }

    /**
     * Tries the PNG, JPEG, GIF and BMP decoders in turn, rewinding the
     * stream to the mark after each failed signature check.
     */
    public static boolean decodeDefaultImageFormat(DecoderListener listener, InputStream is, boolean defConsumer) {
        // The caller's stream is wrapped below in a BufferedInputStream so that mark and reset
        // work for any stream; closing it in the finally block also closes the caller's stream.
        boolean ret = false;
        is = new BufferedInputStream(is, 16);
        AbstractDecoder pngdec = null;
        AbstractDecoder jpegdec = null;
        AbstractDecoder gifdec = null;
        AbstractDecoder bmpdec = null;
        try {
            pngdec = getPNGDecoder(listener, is);
            // Marks the start before checkSignature consumes signature bytes, so the reset below
            // returns to the first byte for the next format, and ByteArrayDecoder.prepare can
            // rewind to the same point.
            is.mark(pngdec.getSignatureLength());
            if (decodeCommon(pngdec, defConsumer)) {
                ret = true;
            } else {
                // An IOException from a reset ends the search with false, through the catch below.
                is.reset();
                jpegdec = getJPEGDecoder(listener, is);
                is.mark(jpegdec.getSignatureLength());
                if (decodeCommon(jpegdec, defConsumer)) {
                    ret = true;
                } else {
                    is.reset();
                    gifdec = getGIFDecoder(listener, is);
                    is.mark(gifdec.getSignatureLength());
                    if (decodeCommon(gifdec, defConsumer)) {
                        ret = true;
                    } else {
                        is.reset();
                        bmpdec = getBMPDecoder(listener, is);
                        is.mark(bmpdec.getSignatureLength());
                        if (decodeCommon(bmpdec, defConsumer)) {
                            ret = true;
                        }
                    }
                }
            }
        } catch (InvalidImageFormatException e) {
            if (listener != null && listener.isImageStackTraceEnable()) {
                e.printStackTrace();
            }
            ret = false;
        } catch (IOException e) {
            if (listener != null && listener.isImageStackTraceEnable()) {
                e.printStackTrace();
            }
            ret = false;
        } finally {
            // Runs on success and failure alike; every decoder created is disposed, including the
            // one that decoded the image.
            try {
                is.close();
            } catch (IOException e1) {
            }
            if (pngdec != null) {
                pngdec.dispose();
            }
            if (jpegdec != null) {
                jpegdec.dispose();
            }
            if (gifdec != null) {
                gifdec.dispose();
            }
            if (bmpdec != null) {
                bmpdec.dispose();
            }
        }
        return ret;
    }

    /**
     * The byte-array form needs no mark or reset because every decoder reads the same array from
     * its start, so only InvalidImageFormatException can end the search early.
     */
    public static boolean decodeDefaultImageFormat(DecoderListener listener, byte[] source, boolean defConsumer) {
        boolean ret = false;
        AbstractDecoder pngdec = null;
        AbstractDecoder jpegdec = null;
        AbstractDecoder gifdec = null;
        AbstractDecoder bmpdec = null;
        try {
            pngdec = getPNGDecoder(listener, source);
            if (decodeCommon(pngdec, defConsumer)) {
                ret = true;
            } else {
                jpegdec = getJPEGDecoder(listener, source);
                if (decodeCommon(jpegdec, defConsumer)) {
                    ret = true;
                } else {
                    gifdec = getGIFDecoder(listener, source);
                    if (decodeCommon(gifdec, defConsumer)) {
                        ret = true;
                    } else {
                        bmpdec = getBMPDecoder(listener, source);
                        if (decodeCommon(bmpdec, defConsumer)) {
                            ret = true;
                        }
                    }
                }
            }
        } catch (InvalidImageFormatException e) {
            if (listener != null && listener.isImageStackTraceEnable()) {
                e.printStackTrace();
            }
            ret = false;
        } finally {
            if (pngdec != null) {
                pngdec.dispose();
            }
            if (jpegdec != null) {
                jpegdec.dispose();
            }
            if (gifdec != null) {
                gifdec.dispose();
            }
            if (bmpdec != null) {
                bmpdec.dispose();
            }
        }
        return ret;
    }

    /**
     * Clearing each class together with its flag makes the next getXDecoder call repeat the
     * lookup, and decoderProperties is reloaded as well; decoders already created keep working.
     */
    public static synchronized void dispose() {
        decoderProperties = null;
        classPNG = null;
        classJPEG = null;
        classGIF = null;
        classBMP = null;
        isPropertyChecked = false;
        isExtPNGChecked = false;
        isExtJPEGChecked = false;
        isExtGIFChecked = false;
        isExtBMPChecked = false;
    }
}
