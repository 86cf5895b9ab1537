package com.ibm.oti.pbpui.awt.impl;

public interface BufferedImageProxy
{
	/**
	 * Fills and returns rgbArray, allocating it when null.
	 */
	int[] getRGB(int x, int y, int width, int height, int[] rgbArray, int offset, int scanSize);
}
