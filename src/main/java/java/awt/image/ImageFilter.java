/*
 * Passes each image-consumer call unchanged to the consumer it is bound to, and drops calls while
 * no consumer is bound. getFilterInstance hands out one clone per consumer, so a single prototype
 * filter can serve many consumers, each through its own copy.
 */
package java.awt.image;

import java.util.Hashtable;

public class ImageFilter implements ImageConsumer, Cloneable {
   /**
    * Key under which setProperties records the filter in the property table.
    */
   static final String PROPKEY_FILTER = "filter";
   protected ImageConsumer consumer;

   public synchronized ImageFilter getFilterInstance(ImageConsumer consumer) {
      // The consumer is stored before cloning so the clone carries it. Each clone is then bound to
      // one consumer; the lock keeps another caller from storing its consumer in between.
      this.consumer = consumer;
      return (ImageFilter)this.clone();
   }

   /**
    * Asks the producer to resend to this filter, which passes the data on to its consumer.
    */
   public void resendTopDownLeftRight(ImageProducer producer) {
      producer.requestTopDownLeftRightResend(this);
   }

   public void setDimensions(int width, int height) {
      if (this.consumer != null) {
         this.consumer.setDimensions(width, height);
      }

   }

   public void setProperties(Hashtable props) {
      if (props == null) {
         throw new NullPointerException("Property is null");
      } else {
         // The table passed in is changed in place, so the caller's own table gains this entry
         // before the consumer sees it.
         props.put(PROPKEY_FILTER, this);
         if (this.consumer != null) {
            this.consumer.setProperties(props);
         }

      }
   }

   public void setColorModel(ColorModel model) {
      if (this.consumer != null) {
         this.consumer.setColorModel(model);
      }

   }

   public void setHints(int hints) {
      if (this.consumer != null) {
         this.consumer.setHints(hints);
      }

   }

   public void setPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int offset, int scansize) {
      if (this.consumer != null) {
         this.consumer.setPixels(x, y, width, height, model, pixels, offset, scansize);
      }

   }

   public void setPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int offset, int scansize) {
      if (this.consumer != null) {
         this.consumer.setPixels(x, y, width, height, model, pixels, offset, scansize);
      }

   }

   public void imageComplete(int status) {
      if (this.consumer != null) {
         this.consumer.imageComplete(status);
      }

   }

   /**
    * The copy is shallow and shares the consumer reference. The class implements Cloneable, so the
    * catch only satisfies the checked exception.
    */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }
}
