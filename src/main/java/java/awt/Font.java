package java.awt;

import com.ibm.oti.pbpui.awt.DVBFontFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Font implements Serializable {

    static final long serialVersionUID = -4206021311591459213L;

	 protected String name;
	 protected int style;
     protected int size;

	 public static final int PLAIN = 0;
	 public static final int BOLD = 1;
	 public static final int ITALIC = 2;

     // default name and style and size string
     private static final String DEFAULT_FAMILY = "dialog"; //$NON-NLS-1$
     private static final String DEFAULT_NAME = "Default"; //$NON-NLS-1$
     private static final int DEFAULT_STYLE = PLAIN;
     private static final int DEFAULT_SIZE = 12;

     private int fontSerializedDataVersion;

    /**
     *  The logical font family of this font.
     */
     String family;

    /**
     * Available font family name.
     */
     static String[] availableFamilies = null;

    /**
     * Registers the font factory and caches the available font family names.
     */
    static {
        // Runs once at class load, so availableFamilies is fixed from then on.
        DVBFontFactory.setDVBFontFactory(new ProxyDVBFontFactory());
        availableFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

     public Font(String nm, int st, int sz) {
         // name is kept as given; only family is mapped, falling back to "dialog" when no
         // available family matches.
         this(generateFamilyFromName(nm), nm, st, sz);
     }

     Font(final String p_family, final String p_name, int p_style, final int p_size) {
         //  Note: this constructor does not validate style or size;
         //  null family or name are replaced by the defaults.
         family = (null != p_family) ? p_family : DEFAULT_FAMILY;
         name  = (null != p_name) ? p_name : DEFAULT_NAME;
         style = p_style;
         size = p_size;
     }

    /**
     * parses the style element of the font.
     * NOTE: throws exception if the string is not a known style.
     */
     private static int parseStyleEx(final String p_str) throws NumberFormatException {
	    // Case is ignored, and "bolditalic" yields 3, with both bits set.
	    if(p_str.equalsIgnoreCase("bold")) return Font.BOLD;
	    if(p_str.equalsIgnoreCase("bolditalic")) return Font.BOLD + Font.ITALIC;
	    if(p_str.equalsIgnoreCase("italic")) return Font.ITALIC ;
	    if(p_str.equalsIgnoreCase("plain")) return Font.PLAIN;
	    throw new NumberFormatException();
     }
     private static int parseStyle(final String p_str) {
     	try {
     		return parseStyleEx(p_str);
     	} catch (NumberFormatException e) {
     	    return DEFAULT_STYLE;
     	}
     }
	/**
	 * parses the size element of the font.
	 * NOTE: throws exception if the string is not a number.
	 */
     private static int parseSizeEx(final String p_str) throws NumberFormatException {
        return Integer.parseInt(p_str);
     }
     private static int parseSize(final String p_str) {
         try {
         	return parseSizeEx(p_str);
         } catch(NumberFormatException e) {
             return DEFAULT_SIZE;
         }
     }
    /**
     * Looks into available fonts named as the user input, if fails returns the default family.
     */
     private static String generateFamilyFromName(final String p_name) {
         if(null == p_name) {
             return DEFAULT_FAMILY;
         }
	     if(null != availableFamilies) {
             for (int i = 0; i < availableFamilies.length; i++) {
                 // Matching ignores case, but the result keeps the spelling from the available
                 // list.
                 if(p_name.equalsIgnoreCase(availableFamilies[i])) {
                     return new String(availableFamilies[i]);
                 }
             }
         }
	     return DEFAULT_FAMILY;
     }

     public String getFamily() {
         return family;
     }

     public String getName() {
      	 return name;
     }

     /**
      * Values outside 0..3 read as PLAIN, so equals and hashCode treat such a font like a plain
      * one.
      */
     public int getStyle() {
           // Validate (used for non-validated values assigned by the user)
           return (  (style >= PLAIN) && (style <= (BOLD + ITALIC))  ) ? 
                   style :
                   PLAIN;
     }

     public int getSize() {
          return size;
     }

     /**
      * Returns true if this font's style is PLAIN.
      */
     public boolean isPlain() {
      	 return (PLAIN == (getStyle() & (BOLD + ITALIC)) );
     }

     /**
      * Returns true if this font's style is BOLD.
      */
     public boolean isBold() {
         return (0 != (getStyle() & (BOLD)) );
     }

     public boolean isItalic() {
         return (0 != (getStyle() & (ITALIC)) );
     }

     public static Font getFont(String nm) {
        return getFont(nm, null);
     }

    /**
     * Creates a new font from the specified string, made of up to three
     * elements (name, style, size). Missing or unparsable elements get the
     * default values.
     */
     public static Font decode(final String p_str) {
         String family = DEFAULT_FAMILY;
         String family_uncorrected = DEFAULT_FAMILY; // name as given, before mapping to an available family
         int style = DEFAULT_STYLE;
         int size = DEFAULT_SIZE;

         if(null != p_str) {
             // elements are divided by dashes "-", or by white spaces when there is no dash
             // e.g: "lucida-bold-12" is a valid string
             char usedDivider = '-';
             // One dash anywhere makes the dash the only divider. For example, "serif 12-bold"
             // splits into "serif 12" as the name and "bold" as the style.
             if(-1 == p_str.indexOf(usedDivider)) {
             	usedDivider = ' ';
             }
             // A blank string is kept as the name, while the family stays "dialog".
             if(0 == p_str.trim().length()) {
             	family_uncorrected = p_str;
             } else {
                 String first = p_str;
                 String second = null;
                 String third = null;
                 int index = first.indexOf(usedDivider);
                 if(-1 != index) {
                     second = first.substring(index + 1);
                     first = first.substring(0, index);
                     // At most three elements are split off: anything after a third divider stays
                     // in the third, so "a-b-14-x" gets the default size 12.
                     int index2 = second.indexOf(usedDivider);
                     if(-1 != index2) {
                         third = second.substring(index2 + 1);
                         second = second.substring(0, index2);
                     }
                 }
                 if(null != third) {
                     // name, style and size
                     family_uncorrected = first;
                     style = parseStyle(second);
                     size = parseSize(third);
                 } else if(null != second) {
                     // The first element is tried as a style. "bold 14" gives BOLD at size 14,
                     // while "serif 14" falls through and gives name serif at size 14.
                     try {
                         // style and size
                         style = parseStyleEx(first);
                         size = parseSize(second);
                     } catch (NumberFormatException e) {
                         // name followed by style or size
                         family_uncorrected = first;
                         try {
                             style = parseStyleEx(second);
                         } catch (NumberFormatException e2) {
                             // An unparsable second element here yields the default size.
                             size = parseSize(second);
                         }
                     }
                 } else {
                     // a single element: style, size or name
                     try {
                         style = parseStyleEx(first);
                     } catch (NumberFormatException e) {
                         try {
                             // The throwing parser is used so that a non-number falls through and
                             // becomes the name.
                             size = parseSizeEx(first);
                         } catch (NumberFormatException e2) {
                             family_uncorrected = first;
                         }
                     }
                 }
             }

             family = generateFamilyFromName(family_uncorrected);
         }
         // With null input, both the name and the family are "dialog".
         return new Font(family, family_uncorrected, style, size);	
     }

     public static Font getFont(String strName, Font defFont) {
     	 // Decodes only when the property is set; otherwise defFont is returned, which may be
     	 // null.
     	 String fontSpec 	= System.getProperty(strName);
         if(null != fontSpec) {
             return decode(fontSpec);
         }
         return defFont;
     }

     public int hashCode() {
     	 // Built from getStyle, like equals, so the two agree for out-of-range styles. Neither
     	 // looks at family.
     	 return getName().hashCode() ^ getStyle() ^ getSize();
     }

     public boolean equals(Object font) {
         if (font instanceof Font) {
             Font otherFont = (Font) font;
             return otherFont.getName().equals(getName()) &&
                    otherFont.getStyle() == getStyle() &&
                    otherFont.getSize() == getSize();
         } else {
             return false;
         }
     }

     public String toString() {
         StringBuffer buffer = new StringBuffer();
         buffer.append(getClass().getName());
         buffer.append("[family=");
         buffer.append(getFamily());
         buffer.append(",name=");
         buffer.append(getName());
         buffer.append(",style=");
         if (isPlain()) {
             buffer.append("plain");
         } else {
             if (isBold()) {
                 buffer.append("bold");
             }
             if (isItalic()) {
                 buffer.append("italic");
             }
         }
         buffer.append(",size=");
         buffer.append(getSize());
         buffer.append(']');
         return buffer.toString();
     }

     private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException{
         stream.defaultReadObject();
     }

     private void writeObject(ObjectOutputStream stream) throws ClassNotFoundException, IOException {
     	 stream.defaultWriteObject();
     }
}
