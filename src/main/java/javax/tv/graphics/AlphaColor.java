/*
 * A Color subclass whose brighter and darker results keep this color's transparency. Equality is
 * decided by the packed ARGB value, and toString prints all four channels.
 */
package javax.tv.graphics;

import java.awt.Color;
import java.io.Serializable;

public class AlphaColor extends Color implements Serializable {
	static final long serialVersionUID = -638024566697877852L;

	public AlphaColor(Color value) {
		super(value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha());
	}
	
	public AlphaColor(float r, float g, float b, float a) {
		super(r, g, b, a);
	}

	public AlphaColor(int r, int g, int b, int a) {
		super(r, g, b, a);
	}

	public AlphaColor(int value, boolean hasalpha) {
		super(value, hasalpha);
	}

	
	public Color brighter() {
		// The brightened channels come from Color; the result is rebuilt with this color's own
		// alpha, so brightening never changes transparency.
		Color c = super.brighter();
		return new AlphaColor(c.getRed(), c.getGreen(), c.getBlue(), this.getAlpha());
	}

	public Color darker() {
		Color c = super.darker();
		return new AlphaColor(c.getRed(), c.getGreen(), c.getBlue(), this.getAlpha());
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof AlphaColor) {
			AlphaColor color = (AlphaColor)obj;
			// Only another AlphaColor can be equal. getRGB packs alpha as well, so colors that
			// differ only in alpha are unequal, and a plain Color with the same value is never
			// equal.
			return color.getRGB() == this.getRGB();
		}
		return false;
	}

	public String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getName());
		buffer.append("[r=");
		buffer.append(this.getRed());
		buffer.append(",g=");
		buffer.append(this.getGreen());
		buffer.append(",b=");
		buffer.append(this.getBlue());
		buffer.append(",a=");
		buffer.append(this.getAlpha());
		buffer.append(']');
		return buffer.toString();
	}
}
