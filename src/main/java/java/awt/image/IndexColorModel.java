/*
 * Maps pixel values to colors through four parallel byte tables of red, green, blue and alpha,
 * with one entry per index. Constructors fill the tables from one packed array or from separate
 * arrays, then settle transparency. A model is OPAQUE with no transparent entry, and BITMASK when
 * only a transparent index has alpha 0. It is TRANSLUCENT when an alpha table is supplied; for
 * separate arrays, only when some entry is below 255. The color getters read the table at the
 * pixel index and return 0 for an index outside it.
 */
package java.awt.image;

public class IndexColorModel extends ColorModel {
   /**
    * Every table has the map size; entries are unsigned values stored as signed bytes.
    */
   private byte[] reds;
   private byte[] greens;
   private byte[] blues;
   private byte[] alphas;
   /**
    * Index of the fully transparent entry, or -1 when there is none.
    */
   private int transpixel;

   private IndexColorModel(int numBits, int size) {
      super(numBits);
      // The pixel size must be 1..16 and the map must not be empty.
      if (numBits > 0 && numBits <= 16) {
         if (size <= 0) {
            throw new IllegalArgumentException("invalid size");
         } else {
            this.reds = new byte[size];
            this.greens = new byte[size];
            this.blues = new byte[size];
            this.alphas = new byte[size];

            for(int i = 0; i < size; ++i) {
               // The byte -1 is 0xFF, so every entry starts fully opaque at 255.
               this.alphas[i] = -1;
            }

            // Each table entry holds 8 bits per component.
            this.bits = new int[]{8, 8, 8, 8};
         }
      } else {
         throw new IllegalArgumentException("invalid pixel_bits");
      }
   }

   public IndexColorModel(int bits, int size, byte[] colors, int start, boolean hasalpha, int trans) {
      this(bits, size);
      // Entries are 3 or 4 bytes apart; with alpha and start 0, entry 2 reads bytes 8 to 11.
      int stride = hasalpha ? 4 : 3;

      for(int i = 0; i < size; ++i) {
         int index = start + i * stride;
         this.reds[i] = colors[index];
         this.greens[i] = colors[index + 1];
         this.blues[i] = colors[index + 2];
         if (hasalpha) {
            this.alphas[i] = colors[index + 3];
         }
      }

      // An index outside the map means there is no transparent pixel.
      if (trans < 0 || trans >= size) {
         trans = -1;
      }

      boolean alphaPresent = hasalpha;
      if (hasalpha) {
         this.transparency = TRANSLUCENT;
         // If the given index is not already alpha 0, the first zero-alpha entry becomes the
         // transparent pixel instead.
         if (trans != -1 && this.alphas[trans] == 0) {
            alphaPresent = true;
         } else {
            alphaPresent = true;

            // Use the first fully transparent entry as the transparent pixel.
            for(int i = 0; i < this.alphas.length; ++i) {
               if (this.alphas[i] == 0) {
                  trans = i;
                  alphaPresent = true;
                  break;
               }
            }
         }
      } else {
         this.transparency = OPAQUE;
         if (trans != -1) {
            alphaPresent = true;
            // Without an alpha table, the transparent index alone gets alpha 0, and BITMASK
            // transparency applies.
            this.alphas[trans] = 0;
            this.transparency = BITMASK;
         }
      }

      this.hasAlpha = alphaPresent;
      this.transpixel = trans;
   }

   public IndexColorModel(int bits, int size, byte[] colors, int start, boolean hasalpha) {
      this(bits, size, colors, start, hasalpha, -1);
   }

   public IndexColorModel(int bits, int size, byte[] r, byte[] g, byte[] b, byte[] a) {
      this(bits, size);
      if (r != null) {
         // Copies size entries, so a supplied array shorter than size makes arraycopy throw. A
         // null array leaves that component at 0.
         System.arraycopy(r, 0, this.reds, 0, size);
      }

      if (g != null) {
         System.arraycopy(g, 0, this.greens, 0, size);
      }

      if (b != null) {
         System.arraycopy(b, 0, this.blues, 0, size);
      }

      if (a != null) {
         // A null alpha array keeps every entry at 255.
         System.arraycopy(a, 0, this.alphas, 0, size);
      }

      this.transpixel = -1;
      this.hasAlpha = false;
      this.transparency = OPAQUE;
      if (a != null && a.length > 0) {
         for(int i = 0; i < a.length; ++i) {
            // Any entry below 255 switches the model to translucent, and the first zero-alpha
            // entry becomes the transparent pixel.
            if (a[i] != -1) {
               this.hasAlpha = true;
               this.transparency = TRANSLUCENT;
            }
            if (a[i] == 0 && this.transpixel == -1) {
               this.transpixel = i;
            }
         }
      }

   }

   public IndexColorModel(int bits, int size, byte[] r, byte[] g, byte[] b, int trans) {
      // Builds an opaque model without alpha, then overrides its transparency for the given index.
      this(bits, size, r, g, b, (byte[])null);
      if (trans < 0 || trans >= size) {
         trans = -1;
      }

      this.transpixel = trans;
      if (trans == -1) {
         this.hasAlpha = false;
         this.transparency = OPAQUE;
      } else {
         this.hasAlpha = true;
         this.transparency = BITMASK;
         // Only the transparent index gets alpha 0 and all others keep 255, hence BITMASK.
         this.alphas[trans] = 0;
      }

   }

   public IndexColorModel(int bits, int size, byte[] r, byte[] g, byte[] b) {
      this(bits, size, r, g, b, -1);
   }

   public final int getMapSize() {
      // The map size equals the size given at construction.
      return this.reds.length;
   }

   public final int getTransparentPixel() {
      return this.transpixel;
   }

   public final void getReds(byte[] r) {
      // The target array must hold at least getMapSize() entries.
      System.arraycopy(this.reds, 0, r, 0, this.reds.length);
   }

   public final void getGreens(byte[] g) {
      System.arraycopy(this.greens, 0, g, 0, this.greens.length);
   }

   public final void getBlues(byte[] b) {
      System.arraycopy(this.blues, 0, b, 0, this.blues.length);
   }

   public final void getAlphas(byte[] a) {
      System.arraycopy(this.alphas, 0, a, 0, this.alphas.length);
   }

   public final int getRed(int pixel) {
      // & 255 turns the signed byte into 0..255; a negative or too large index falls to the catch
      // and yields 0.
      try {
         return this.reds[pixel] & 255;
      } catch (ArrayIndexOutOfBoundsException e) {
         return 0;
      }
   }

   public final int getGreen(int pixel) {
      try {
         return this.greens[pixel] & 255;
      } catch (ArrayIndexOutOfBoundsException e) {
         return 0;
      }
   }

   public final int getBlue(int pixel) {
      try {
         return this.blues[pixel] & 255;
      } catch (ArrayIndexOutOfBoundsException e) {
         return 0;
      }
   }

   public final int getAlpha(int pixel) {
      // An opaque model answers 255 for any pixel without reading the table; BITMASK and
      // TRANSLUCENT models read it.
      switch(this.getTransparency()) {
      case OPAQUE:
         return 255;
      default:
         try {
            return this.alphas[pixel] & 255;
         } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
         }
      }
   }

   public final int getRGB(int pixel) {
      try {
         // Packs alpha, red, green and blue into one int, high byte first, so alpha 255, red 16,
         // green 32 and blue 48 give 0xFF102030. The alpha table is read whatever the
         // transparency.
         return (this.alphas[pixel] & 255) << 24 | (this.reds[pixel] & 255) << 16 | (this.greens[pixel] & 255) << 8 | this.blues[pixel] & 255;
      } catch (ArrayIndexOutOfBoundsException e) {
         return 0;
      }
   }
}
