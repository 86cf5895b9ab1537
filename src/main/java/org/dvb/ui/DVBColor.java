/*
 * Alpha-aware colour whose brighter and darker results stay DVBColor instances, and whose equality
 * and text form include the alpha channel.
 */
package org.dvb.ui;

import java.awt.Color;
import java.io.Serializable;

import javax.tv.graphics.AlphaColor;

public class DVBColor extends AlphaColor implements Serializable {
	static final long serialVersionUID = -4395342786389384262L;
	
public DVBColor(Color color)
	{
	  super(color);
	}

  public DVBColor(float red, float green, float blue, float alpha)
  {
    super(red, green, blue, alpha);
  }

  public DVBColor(int red, int green, int blue, int alpha)
  {
    super(red, green, blue, alpha);
  }

  public DVBColor(int rgba, boolean hasalpha)
  {
    super(rgba, hasalpha);
  }
  
  /**
   * The superclass result is wrapped with the Color constructor, so callers get a DVBColor back
   * rather than a plain Color.
   */
  public Color brighter() {
	  return new DVBColor(super.brighter());
  }
  
  public Color darker() {
	  return new DVBColor(super.darker());
  }
  
  public boolean equals(Object obj) {
	  // Compares the packed value from getRGB, so every channel must match. A plain Color with the
	  // same value is never equal, because it is not a DVBColor.
	  if(obj instanceof DVBColor)
		  return ((DVBColor)obj).getRGB() == this.getRGB();
	  
	  return false;
  }

  public String toString() {
 	 StringBuffer sb = new StringBuffer();
 	 sb.append(getClass().getName());
 	 sb.append("[r=");
 	 sb.append(getRed());
 	 sb.append(",g=");
 	 sb.append(getGreen());
 	 sb.append(",b=");
 	 sb.append(getBlue());
 	 sb.append(",a=");
 	 sb.append(getAlpha());
 	 sb.append(']');
 	 return sb.toString();
 }
}
