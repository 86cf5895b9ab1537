/*
 * Produces an image from an in-memory int or byte pixel array, read through a color model with an
 * offset and a scanline length. Without animation, startProduction sends the whole image to the
 * asking consumer at once and completes it, and no consumer is kept. With setAnimated(true),
 * consumers are registered, and each newPixels call sends a region to every one of them; the
 * region is clipped, or widened to the full image in full-buffer mode. setAnimated(false)
 * completes and drops all registered consumers. Every access to the consumer list locks on that
 * list.
 */
package java.awt.image;

import java.util.Hashtable;
import java.util.Vector;

public class MemoryImageSource implements ImageProducer {
   private int width;
   private int height;
   private ColorModel model;
   /**
    * Either an int[] or a byte[]; setPixels picks the matching consumer call by its runtime type.
    */
   private Object pixels;
   private int offset;
   /**
    * Distance between the starts of consecutive rows in the array.
    */
   private int scansize;
   private Hashtable props;
   private Vector consumers;
   /**
    * Set through setAnimated; while false, newPixels sends nothing and addConsumer registers
    * nothing.
    */
   private boolean animated;
   /**
    * Makes animated updates always send the whole image.
    */
   private boolean fullbuffers;

   private MemoryImageSource(int width, int height, ColorModel model, int offset, int scansize, Hashtable props) {
      this.width = width;
      this.height = height;
      this.model = model;
      this.pixels = null;
      this.offset = offset;
      this.scansize = scansize;
      // A missing property table becomes an empty one, so consumers are always handed a table.
      if (props != null) {
         this.props = props;
      } else {
         this.props = new Hashtable();
      }

      this.consumers = new Vector();
      this.animated = false;
      this.fullbuffers = false;
   }

   public MemoryImageSource(int width, int height, ColorModel model, byte[] pixels, int offset, int scansize, Hashtable props) {
      this(width, height, model, offset, scansize, props);
      this.pixels = pixels;
   }

   public MemoryImageSource(int width, int height, ColorModel model, int[] pixels, int offset, int scansize, Hashtable props) {
      this(width, height, model, offset, scansize, props);
      this.pixels = pixels;
   }

   public MemoryImageSource(int width, int height, ColorModel model, byte[] pixels, int offset, int scansize) {
      this(width, height, model, pixels, offset, scansize, null);
   }

   public MemoryImageSource(int width, int height, ColorModel model, int[] pixels, int offset, int scansize) {
      this(width, height, model, pixels, offset, scansize, null);
   }

   public MemoryImageSource(int width, int height, int[] pixels, int offset, int scansize, Hashtable props) {
      this(width, height, ColorModel.getRGBdefault(), pixels, offset, scansize, props);
   }

   public MemoryImageSource(int width, int height, int[] pixels, int offset, int scansize) {
      this(width, height, pixels, offset, scansize, null);
   }

   private void setPixels(ImageConsumer consumer, int x, int y, int w, int h, boolean frameDone) {
      // Array index of pixel (x, y); with offset 10 and scansize 100, pixel (5, 2) is at 2 * 100 +
      // 5 + 10 = 215.
      int start = y * this.scansize + x + this.offset;
      if (this.pixels instanceof int[]) {
         consumer.setPixels(x, y, w, h, this.model, (int[])this.pixels, start, this.scansize);
      } else {
         consumer.setPixels(x, y, w, h, this.model, (byte[])this.pixels, start, this.scansize);
      }

      // Animated sources report a finished frame (SINGLEFRAMEDONE) only when asked, and stay open.
      // Static sources end with STATICIMAGEDONE, which completes the image.
      if (this.animated) {
         if (frameDone) {
            consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
         }
      } else {
         consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
      }

   }

   public void setAnimated(boolean animated) {
      this.animated = animated;
      if (!animated) {
         synchronized(this.consumers) {
            int i = 0;
            // A copy, since a consumer may remove itself when it completes.
            Vector v = new Vector(this.consumers);

            while(true) {
               if (i < v.size()) {
                  ((ImageConsumer)v.elementAt(i)).imageComplete(ImageConsumer.STATICIMAGEDONE);
                  ++i;
                  continue;
               }

               // The list is cleared only after every consumer has been told, while the lock is
               // still held.
               this.consumers.removeAllElements();
               break;
            }
         }
      }

   }

   public void setFullBufferUpdates(boolean fullbuffers) {
      this.fullbuffers = fullbuffers;
   }

   public void newPixels() {
      this.newPixels(0, 0, this.width, this.height, true);
   }

   public void newPixels(int x, int y, int w, int h) {
      this.newPixels(x, y, w, h, true);
   }

   /**
    * Only animated sources send updates.
    */
   public void newPixels(int x, int y, int w, int h, boolean frameNotify) {
      if (this.animated) {
         if (this.fullbuffers) {
            y = 0;
            x = 0;
            w = this.width;
            h = this.height;
         } else {
            if (x < 0) {
               // Clips the region to the image; with width 8, x = -3 and w = 10 become x = 0 and w
               // = 7, which then fits.
               w += x;
               x = 0;
            }

            if (y < 0) {
               h += y;
               y = 0;
            }

            if (x + w > this.width) {
               w = this.width - x;
            }

            if (y + h > this.height) {
               h = this.height - y;
            }

            // An area wholly outside the image sends nothing.
            if (w <= 0 || h <= 0) {
               return;
            }
         }

         // Holding the lock keeps the list unchanged while each consumer receives the region.
         synchronized(this.consumers) {
            for(int i = 0; i < this.consumers.size(); ++i) {
               ImageConsumer consumer = (ImageConsumer)this.consumers.elementAt(i);
               this.setPixels(consumer, x, y, w, h, frameNotify);
            }

         }
      }
   }

   /**
    * Swaps in a new array and layout, then resends the whole image; a source that is not animated
    * sends nothing.
    */
   public void newPixels(byte[] pixels, ColorModel model, int offset, int scansize) {
      this.pixels = pixels;
      this.model = model;
      this.offset = offset;
      this.scansize = scansize;
      this.newPixels();
   }

   public void newPixels(int[] pixels, ColorModel model, int offset, int scansize) {
      this.pixels = pixels;
      this.model = model;
      this.offset = offset;
      this.scansize = scansize;
      this.newPixels();
   }

   public void addConsumer(ImageConsumer consumer) {
      // A null consumer is rejected even when nothing would be registered.
      if (consumer == null) {
         throw new NullPointerException("ImageConsumer is null");
      } else {
         synchronized(this.consumers) {
            // Only animated sources keep consumers, and a consumer already in the list is not
            // added twice.
            if (this.animated && !this.isConsumer(consumer)) {
               this.consumers.addElement(consumer);
            }

         }
      }
   }

   public boolean isConsumer(ImageConsumer consumer) {
      synchronized(this.consumers) {
         return this.consumers.contains(consumer);
      }
   }

   public void removeConsumer(ImageConsumer consumer) {
      synchronized(this.consumers) {
         this.consumers.removeElement(consumer);
      }
   }

   public void startProduction(ImageConsumer consumer) {
      int hints;
      if (this.animated) {
         // Registers the asking consumer, so the loop below sends to it along with the others.
         this.addConsumer(consumer);
         if (this.fullbuffers) {
            // Full buffers arrive top-down in complete scanlines. Partial updates may arrive
            // anywhere, so their pixel order is random.
            hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES;
         } else {
            hints = ImageConsumer.RANDOMPIXELORDER;
         }
      } else {
         // The whole image is sent once and completed.
         hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS
               | ImageConsumer.SINGLEFRAME;
         // The header calls come before the pixels, in this order: dimensions, color model,
         // properties, hints.
         consumer.setDimensions(this.width, this.height);
         consumer.setColorModel(this.model);
         consumer.setProperties(this.props);
         consumer.setHints(hints);
         this.setPixels(consumer, 0, 0, this.width, this.height, true);
      }

      // Every registered consumer receives the full header and a complete first frame. In the
      // animated case this includes the one just added.
      synchronized(this.consumers) {
         for(int i = 0; i < this.consumers.size(); ++i) {
            ImageConsumer registered = (ImageConsumer)this.consumers.elementAt(i);
            registered.setDimensions(this.width, this.height);
            registered.setColorModel(this.model);
            registered.setProperties(this.props);
            registered.setHints(hints);
            this.setPixels(registered, 0, 0, this.width, this.height, true);
         }

      }
   }

   public void requestTopDownLeftRightResend(ImageConsumer consumer) {
   }
}
