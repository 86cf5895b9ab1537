/*
 * Pluggable bridge through which ImageFactory wraps BufferedImageImpl backings as BufferedImage
 * objects and maps images back to backing and bounds.
 */
package com.ibm.oti.pbpui.awt;

import com.ibm.oti.pbpui.awt.impl.BufferedImageImpl;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public interface IBufferedImageFactory {

    BufferedImage createBufferedImage(BufferedImageImpl bii);
    
    BufferedImage createBufferedSubimage(BufferedImageImpl bii, int x, int y, int w, int h);
    
    BufferedImageImpl getBufferedImageImpl(BufferedImage bi);
    
    Rectangle getBoundsOfImage(BufferedImage bi);
}
