/*
 * Caches native font objects and font metrics per font, keyed by real font name, style and point
 * size, and releases them at shutdown or when native keys are reported. getFontMetricsImpl builds
 * metrics on top of getFontNative, so a metrics object is only created once a native font exists.
 * Keys registered through registerNativeKeyToDispose wait in nativeKeys until disposeByNativeKey
 * consumes them and disposes matching native handles. After dispose clears active, getters return
 * null or 0 and registrations are ignored.
 */
package com.ibm.oti.pbpui.awt;

import com.ibm.oti.pbpui.FontProperties;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.impl.DVBFontImpl;
import com.ibm.oti.pbpui.awt.impl.FontMetricsImpl;
import com.ibm.oti.pbpui.awt.impl.FontNative;
import com.ibm.oti.sonyext.CellJNI;

import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class FontFactory {
    
    private static final String DEFAULT_FAMILY = "dialog";
    private static final char KEY_DELIMITER = '-';
    
    /**
     * Maps generateKey strings to FontNative objects, guarded by synchronizing on the map; entries
     * are removed only by dispose.
     */
    private static final HashMap fontNatives = new HashMap();
    /**
     * Uses the same keys, but only for fonts that are not DVBFontImpl.
     */
    private static final HashMap fontMetricsImpls = new HashMap();
    /**
     * Font.decode(null) yields the library default font, a plain 12-point Dialog.
     */
    private static final Font defaultFont = Font.decode(null);
    /**
     * Cleared by dispose and never set back in this class, so disposal is permanent.
     */
    private static boolean active = true;
    
    /**
     * Joins real name, a style word and point size with '-', so a bold italic 12-point font whose
     * real name is R gives "R-bolditalic-12"; any style value other than the three listed, PLAIN
     * included, maps to "plain".
     */
    private static final String generateKey(Font font) {
        StringBuffer key = new StringBuffer();
        key.append(getFontRealName(font));
        key.append(KEY_DELIMITER);
        switch(font.getStyle()) {
        case Font.BOLD:
            key.append("bold");
            break;
        case Font.ITALIC:
            key.append("italic");
            break;
        case Font.BOLD|Font.ITALIC:
            key.append("bolditalic");
            break;
        default:
            key.append("plain");
            break;
        }
        key.append(KEY_DELIMITER);
        key.append(font.getSize());
        return key.toString();
    }
    
    /**
     * Returns the cached FontNative for the font's key and builds and stores one on a miss;
     * returns null after dispose.
     */
    public static final FontNative getFontNative(Font font) {
        FontNative fn = null;
        
        if (active) {
            String key = generateKey(font);
            // A DVBFontImpl passes false to FontNative, yet its FontNative is still stored in the
            // map like any other.
            boolean doCache = !(font instanceof DVBFontImpl);
            synchronized (fontNatives) {
                fn = (FontNative)fontNatives.get(key);
            }
            if (fn == null) {
                fn = new FontNative(
                        getFontRealName(font),
                        font.getStyle(),
                        font.getSize(),
                        doCache);
                synchronized (fontNatives) {
                    fontNatives.put(key, fn);
                }
            } else {
                // A reused entry gets the inverted flag, which is true for DVBFontImpl fonts.
                fn.resetNativeFontHandle(!doCache);
            }
        }
        return fn;
    }
    
    /**
     * A null font gives "dialog", a font of the dialog family keeps its own logical name, and any
     * other family is translated by FontProperties.familyToReal.
     */
    public static final String getFontRealName(Font font) {
        String fontRealName = null;
        String fontName     = null;
        if (font == null) {
            fontRealName = DEFAULT_FAMILY;
        }
        else {
            fontName = font.getFamily();
            if (DEFAULT_FAMILY.equals(fontName)) {
                fontRealName = font.getName();
            }
            else {
                fontRealName = FontProperties.familyToReal(fontName);
            }
        }
        return fontRealName;
    }
    
    public static final Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * Returns 0 when no FontNative is available, as after dispose.
     */
    public static final int getNativeFontHandle(Font font) {
        int nativeFontHandle = 0;
        FontNative fontNative = getFontNative(font);
        if (fontNative != null) {
            nativeFontHandle = fontNative.getNativeFontHandle();
        }
        return nativeFontHandle;
    }

    /**
     * Cached metrics are used only for fonts that are not DVBFontImpl, so a DVBFontImpl gets a new
     * FontMetricsImpl on each call. Returns null when getFontNative yields nothing, as after
     * dispose.
     */
    public static final FontMetricsImpl getFontMetricsImpl(Font font) {
        FontMetricsImpl fmImpl = null;
        String key = generateKey(font);
        boolean doCache = !(font instanceof DVBFontImpl);
        
        if (doCache) {
            synchronized (fontMetricsImpls) {
                fmImpl = (FontMetricsImpl)fontMetricsImpls.get(key);
            }
        }
        if (fmImpl == null) {
            // if font impl was not used, force font native production
            FontNative fn = getFontNative(font);
            if (fn != null) {
                fmImpl = new FontMetricsImpl(font, fn);
                if (doCache) {
                    synchronized (fontMetricsImpls) {
                        fontMetricsImpls.put(key, fmImpl);
                    }
                }
            }
        }
        return fmImpl;
    }

    public static final void dispose() {
        // Clearing the flag first turns later getFontNative and registerNativeKeyToDispose calls
        // into no-ops, so the maps are not refilled once emptied.
        active = false;

        // fontNatives
        synchronized (fontNatives) {
            // Each native handle is released before its entry is removed.
            Iterator itFn = fontNatives.values().iterator();
            while (itFn.hasNext()) {
                ((FontNative)itFn.next()).disposeNativeFontHandle();
                itFn.remove();
            }
        }

        // fontMetricsImpls
        synchronized (fontMetricsImpls) {
            fontMetricsImpls.clear();
        }
        
        // nativeKeys
        synchronized (nativeKeys) {
            nativeKeys.clear();
        }
    }
    
    /**
     * Serialises whole disposeByNativeKey runs, so two callers never process key batches at the
     * same time.
     */
    static private final Object SONYEXTLOCK = new Object();
    /**
     * Pending native keys as Integer objects without duplicates, filled by
     * registerNativeKeyToDispose and drained by disposeByNativeKey.
     */
    static private final Vector nativeKeys = new Vector();

    /**
     * Compares each FontNative that currently holds a non-zero handle with one native key through
     * CellJNI and disposes the handle of every match; the FontNative entries stay in the map.
     */
    private static final void disposeByNativeKeyImpl(
            int applicationNativeHandle,
            int nativeKey
            ) {
        synchronized (fontNatives) {
            Iterator itFn = fontNatives.values().iterator();
            while (itFn.hasNext()) {
                FontNative fn = (FontNative)itFn.next();
                int fontNativeHandle = fn.getNativeFontHandleJustNow();
                if (fontNativeHandle != 0) {
                    if (CellJNI.isNativeKeyIdentical(
                            applicationNativeHandle,
                            fontNativeHandle,
                            nativeKey)) {
                        fn.disposeNativeFontHandleByDVB();
                    }
                }
            }
        }
    }

    /**
     * Does nothing after dispose or when GimletSystem reports no application handle (0), and in
     * those cases the pending keys stay queued for a later call.
     */
    public static final void disposeByNativeKey() {
        if (active) {
            int applicationNativeHandle
                = GimletSystem.getNativeAppHandle();
            if (applicationNativeHandle != 0) {
                synchronized (SONYEXTLOCK) {
                    // Keys are copied and cleared under the nativeKeys lock and processed after it
                    // is released, so registerNativeKeyToDispose is not blocked while the native
                    // comparisons run.
                    Vector list = new Vector();
                    synchronized (nativeKeys) {
                        int count = nativeKeys.size();
                        for (int i = 0; i < count; i++) {
                            list.addElement(nativeKeys.elementAt(i));
                        }
                        nativeKeys.clear();
                    }
                    
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        disposeByNativeKeyImpl(applicationNativeHandle,
                                ((Integer)list.elementAt(i)).intValue());
                    }  
                    list.clear();
                }
            }
        }
    }
    
    /**
     * A key that is already pending is skipped because Integer equality compares values; the call
     * does nothing after dispose.
     */
    public static final void registerNativeKeyToDispose(int nativeKey) {
        if (active) {
            synchronized (nativeKeys) {
                Integer iNativeKey = new Integer(nativeKey);
                if (!nativeKeys.contains(iNativeKey)) {
                    nativeKeys.addElement(iNativeKey);
                }
            }
        }
    }
}
