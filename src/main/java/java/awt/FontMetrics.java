package java.awt;

import java.io.Serializable;

/**
 * This is the base class which provides font metric information(such as number 
 * of pixels of a character, a string and so on), this class is abstract, there
 * is no way to instantiate (use directly) it in an application.
 */
public abstract class FontMetrics implements Serializable {
    static final long serialVersionUID = 1681126225205050147L;
    
    protected Font font;

    protected FontMetrics(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Subclasses must override this and the other throwing methods; getHeight calls the ascent,
     * descent and leading methods.
     */
    public int getLeading() {
        throw new AWTError("Should be overridden");
    }

    public int getAscent() {
        throw new AWTError("Should be overridden");
    }

    public int getDescent() {
        throw new AWTError("Should be overridden");
    }

    public int getHeight() {
        return getAscent() + getDescent() + getLeading();
    }

    public int getMaxAscent() {
        throw new AWTError("Should be overridden");
    }

    public int getMaxDescent() {
        throw new AWTError("Should be overridden");
    }

    public int getMaxAdvance() {
        throw new AWTError("Should be overridden");
    }

    public int charWidth(int ch) {
        // A code point above the basic plane is measured as its surrogate pair. Other values keep
        // only their low 16 bits.
        return Character.isSupplementaryCodePoint(ch) ? stringWidth(new String(Character.toChars(ch))) : charWidth((char) ch);
    }

    public int charWidth(char ch) {
        throw new AWTError("Should be overridden");
    }

    public int stringWidth(String str) {
        throw new AWTError("Should be overridden");
    }

    public int charsWidth(char[] chars, int offset, int length) {
        // Delegates to stringWidth, so overriding stringWidth covers this method as well.
        return stringWidth(new String(chars, offset, length));
    }

    public int bytesWidth(byte[] bytes, int offset, int length) {
        // The bytes are decoded with the platform default charset before measuring.
        return stringWidth(new String(bytes, offset, length));
    }

    public int[] getWidths() {
        throw new AWTError("Should be overridden");
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName());
        if (font != null) {
            buffer.append(" [");
            buffer.append(font.toString());
            buffer.append(']');
        }
        return buffer.toString();
    }
}
