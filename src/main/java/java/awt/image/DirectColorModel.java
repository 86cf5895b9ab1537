/*
 * Describes pixels packed into an int, where red, green, blue and an optional alpha each occupy
 * one contiguous run of bits given by a mask. init derives each mask's shift and width, and
 * rejects masks that have gaps or bits beyond the pixel size. It then records the component sizes
 * and the transparency. The getters isolate a component with its mask and shift and rescale it to
 * 0..255. When the model is premultiplied, they also divide the color by the alpha read from the
 * same pixel.
 */
package java.awt.image;

import java.awt.color.ColorSpace;

public class DirectColorModel extends ColorModel {
   /**
    * The four masks as given; amask is 0 when there is no alpha component.
    */
   private int rmask;
   private int gmask;
   private int bmask;
   private int amask;
   /**
    * Each shift is the count of trailing zero bits in its mask, which moves the component down to
    * bit 0.
    */
   private int rshift;
   private int gshift;
   private int bshift;
   private int ashift;
   /**
    * Largest raw value of each component, (1 << width) - 1; it is 0 for an absent alpha.
    */
   private int rmax;
   private int gmax;
   private int bmax;
   private int amax;
   private static final int MAX_PIXEL_BASE = 255;

   public DirectColorModel(ColorSpace colorSpace, int pixelBits, int redMask, int greenMask, int blueMask, int alphaMask, boolean isAlphaPremultiplied, int transferType) {
      // OPAQUE is only a starting value, since init recomputes transparency from the alpha mask.
      super(pixelBits, null, colorSpace, false, isAlphaPremultiplied, OPAQUE, transferType);
      this.init(redMask, greenMask, blueMask, alphaMask);
   }

   public DirectColorModel(int pixelBits, int redMask, int greenMask, int blueMask, int alphaMask) {
      super(pixelBits);
      this.init(redMask, greenMask, blueMask, alphaMask);
   }

   public DirectColorModel(int pixelBits, int redMask, int greenMask, int blueMask) {
      this(pixelBits, redMask, greenMask, blueMask, 0);
   }

   private void init(int redMask, int greenMask, int blueMask, int alphaMask) {
      // Only RGB spaces are accepted.
      if (this.getColorSpace().getType() != ColorSpace.TYPE_RGB) {
         throw new IllegalArgumentException("invalid ColorSpace");
      } else if (redMask == 0 || greenMask == 0 || blueMask == 0) {
         throw new IllegalArgumentException("invalid mask");
      } else {
         this.rmask = redMask;
         this.gmask = greenMask;
         this.bmask = blueMask;
         this.amask = alphaMask;
         // Largest value that fits in the pixel size, e.g. 65535 for 16 bits; a mask above it is
         // rejected.
         long pixelMax = (1L << this.getPixelSize()) - 1L;
         this.rshift = this.calculateBits(redMask, 0);
         // The shift is the trailing-zero count, and the width is the run of ones that follows it.
         // For 0xF800 the shift is 11 and the width is 5.
         int redBits = this.calculateBits(redMask >>> this.rshift, 1);
         // Addition binds tighter than >>>, so this shifts past the whole run, and any bit left
         // over means a gap or stray bits. 0xF800 >>> 16 is 0, so that mask passes; 0xF0F0 >>> 8
         // leaves 0xF0, so it fails.
         if (redMask <= pixelMax && redMask >>> this.rshift + redBits <= 0) {
            this.rmax = (1 << redBits) - 1;
            this.gshift = this.calculateBits(greenMask, 0);
            int greenBits = this.calculateBits(greenMask >>> this.gshift, 1);
            if (greenMask <= pixelMax && greenMask >>> this.gshift + greenBits <= 0) {
               this.gmax = (1 << greenBits) - 1;
               this.bshift = this.calculateBits(blueMask, 0);
               int blueBits = this.calculateBits(blueMask >>> this.bshift, 1);
               if (blueMask <= pixelMax && blueMask >>> this.bshift + blueBits <= 0) {
                  this.bmax = (1 << blueBits) - 1;
                  // With no alpha mask, calculateBits of 0 returns 0, so ashift, alphaBits and
                  // amax are all 0 and the check below passes.
                  this.ashift = this.calculateBits(alphaMask, 0);
                  int alphaBits = this.calculateBits(alphaMask >>> this.ashift, 1);
                  if (alphaMask <= pixelMax && alphaMask >>> this.ashift + alphaBits <= 0) {
                     this.amax = (1 << alphaBits) - 1;
                     // The component sizes list alpha only when the alpha mask has bits.
                     if (alphaBits > 0) {
                        this.bits = new int[]{redBits, greenBits, blueBits, alphaBits};
                     } else {
                        this.bits = new int[]{redBits, greenBits, blueBits};
                     }

                     // Pixel 0 has every alpha bit clear, so getAlpha(0) is 255 only without an
                     // alpha mask; any alpha mask makes the model translucent.
                     if (this.getAlpha(0) == 255) {
                        this.hasAlpha = false;
                        this.transparency = OPAQUE;
                     } else {
                        this.hasAlpha = true;
                        this.transparency = TRANSLUCENT;
                     }

                  } else {
                     throw new IllegalArgumentException("invalid alpha mask");
                  }
               } else {
                  throw new IllegalArgumentException("invalid blue mask");
               }
            } else {
               throw new IllegalArgumentException("invalid green mask");
            }
         } else {
            throw new IllegalArgumentException("invalid red mask");
         }
      }
   }

   // Counts the consecutive low-order bits of value that equal bit.
   private int calculateBits(int value, int bit) {
      int count = 0;
      // The loop stops at the first differing bit or when no set bits remain, so a zero value
      // yields 0 for either bit.
      for(; value != 0 && (value & 1) == bit; value >>>= 1) {
         ++count;
      }

      return count;
   }

   /**
    * Undoes premultiplication as component * 255 / alpha, so 64 with alpha 128 gives 127. A zero
    * alpha yields 0 rather than dividing.
    */
   private int getAlphaPremultiplied(int pixel, int component) {
      if (this.isAlphaPremultiplied()) {
         int alpha = this.getAlpha(pixel);
         if (alpha != 0) {
            component = component * 255 / alpha;
         } else {
            component = 0;
         }
      }

      return component;
   }

   public final int getRedMask() {
      return this.rmask;
   }

   public final int getGreenMask() {
      return this.gmask;
   }

   public final int getBlueMask() {
      return this.bmask;
   }

   public final int getAlphaMask() {
      return this.amask;
   }

   public final int getRed(int pixel) {
      int red = (pixel & this.rmask) >>> this.rshift;
      // Scales the raw value to 0..255 by integer division; with a 5-bit mask, raw 16 becomes 16 *
      // 255 / 31 = 131.
      if (this.rmax != 0) {
         red = red * 255 / this.rmax;
      }

      return this.getAlphaPremultiplied(pixel, red);
   }

   public final int getGreen(int pixel) {
      int green = (pixel & this.gmask) >>> this.gshift;
      if (this.gmax != 0) {
         green = green * 255 / this.gmax;
      }

      return this.getAlphaPremultiplied(pixel, green);
   }

   public final int getBlue(int pixel) {
      int blue = (pixel & this.bmask) >>> this.bshift;
      if (this.bmax != 0) {
         blue = blue * 255 / this.bmax;
      }

      return this.getAlphaPremultiplied(pixel, blue);
   }

   public final int getAlpha(int pixel) {
      // Without an alpha mask, every pixel is fully opaque.
      if (this.amask == 0) {
         return 255;
      } else {
         int alpha = (pixel & this.amask) >>> this.ashift;
         if (this.amax != 0) {
            alpha = alpha * 255 / this.amax;
         }

         return alpha;
      }
   }

   public final int getRGB(int pixel) {
      return super.getRGB(pixel);
   }
}
