package org.dvb.ui;

import com.ibm.oti.pbpui.awt.IDVBBufferedImageFactory;
import com.ibm.oti.pbpui.awt.impl.DVBBufferedImageImpl;

import java.awt.Rectangle;

/**
 * Gives the implementation layer access to DVBBufferedImage internals. It wraps an implementation
 * in a windowed image, hands out an image's implementation only while that image is available, and
 * reports an image's window as a rectangle.
 */
class DVBBufferedImageFactory implements IDVBBufferedImageFactory {
	public DVBBufferedImage createDVBBufferedSubimage(
			DVBBufferedImageImpl dvbBufferdImageImpl, int x, int y, int width,
			int height) {
		return new DVBBufferedImage(dvbBufferdImageImpl, x, y, width, height);
	}

	public DVBBufferedImageImpl getDVBBufferedImageImpl(DVBBufferedImage image) {
		if (image.available) {
			return image.impl;
		} else {
			return null;
		}
	}

	public Rectangle getBoundsOfImage(DVBBufferedImage image) {
		return new Rectangle(image.subX, image.subY, image.getWidth(), image
				.getHeight());
	}
}
