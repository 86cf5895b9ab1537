/*
 * Pluggable bridge through which ImageFactory makes DVBBufferedImage subimages and maps such
 * images back to backing and bounds.
 */
package com.ibm.oti.pbpui.awt;

import com.ibm.oti.pbpui.awt.impl.DVBBufferedImageImpl;

import java.awt.Rectangle;

import org.dvb.ui.DVBBufferedImage;

public interface IDVBBufferedImageFactory {

    DVBBufferedImage createDVBBufferedSubimage(DVBBufferedImageImpl bii, int x, int y, int w, int h);
    
    DVBBufferedImageImpl getDVBBufferedImageImpl(DVBBufferedImage bi);
    
    Rectangle getBoundsOfImage(DVBBufferedImage bi);
}
