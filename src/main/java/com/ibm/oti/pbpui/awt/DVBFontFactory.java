/*
 * Routes DVB font creation to one pluggable IDVBFontFactory held in a static field, and createFont
 * returns null until one is installed through setDVBFontFactory. Loading the class first loads
 * java.awt.Font, and a ClassNotFoundException is ignored.
 */
package com.ibm.oti.pbpui.awt;

import java.awt.Font;

public final class DVBFontFactory {

    static {
        try {
            // trigger AWT initialisation
            Class.forName("java.awt.Font");
        }
        catch (ClassNotFoundException cnfe) {
            // do nothing
        }
    }

    private static IDVBFontFactory dvbFontFactory;
    
    /**
     * Replaces any earlier factory; passing null makes createFont return null again.
     */
    public static final void setDVBFontFactory(IDVBFontFactory dvbFontFactory) {
        DVBFontFactory.dvbFontFactory = dvbFontFactory;
    }
    
    public static final Font createFont(
            org.dvb.ui.FontFactory owner,
            String                 name,
            int                    style,
            int                    size
            ) {
        Font result = null;

        if (dvbFontFactory != null) {
            result = dvbFontFactory.createFont(
                owner,
                name,
                style,
                size);
        }
                
        return result;
    }
}
