/*
 * Checked exception carrying a message; here it is thrown when a requested subimage falls outside
 * its parent image.
 */
package org.dvb.ui;

import java.io.Serializable;

public class DVBRasterFormatException extends Exception implements Serializable
{
	public DVBRasterFormatException(String message)
	{
		super(message);
	}
}
