package java.awt.image;

import java.util.Hashtable;

/**
 * Wraps a producer so every consumer receives the image through its own filter copy.
 */
public class FilteredImageSource implements ImageProducer {
   private ImageProducer imageProducer;
   private ImageFilter imageFilter;
   /**
    * Maps each consumer to the filter instance that was registered with the producer on its
    * behalf.
    */
   private Hashtable consumers;

   public FilteredImageSource(ImageProducer producer, ImageFilter filter) {
      this.imageProducer = producer;
      this.imageFilter = filter;
      this.consumers = new Hashtable();
   }

   public void addConsumer(ImageConsumer consumer) {
      // Under the producer's lock, as in startProduction, so a consumer added by two threads at
      // once gets one filter.
      synchronized(this.imageProducer) {
         if (!this.isConsumer(consumer)) {
            // The producer only ever sees the per-consumer filter, never the consumer itself. The
            // map is what lets remove and resend find that filter later.
            ImageFilter filter = this.imageFilter.getFilterInstance(consumer);
            this.imageProducer.addConsumer(filter);
            synchronized(this.consumers) {
               this.consumers.put(consumer, filter);
            }
         }
      }

   }

   public boolean isConsumer(ImageConsumer consumer) {
      synchronized(this.consumers) {
         return this.consumers.containsKey(consumer);
      }
   }

   public void removeConsumer(ImageConsumer consumer) {
      ImageFilter filter = null;
      synchronized(this.consumers) {
         // Removing the entry before telling the producer means an unknown consumer is a no-op.
         filter = (ImageFilter)this.consumers.remove(consumer);
      }

      if (filter != null) {
         this.imageProducer.removeConsumer(filter);
      }

   }

   public void startProduction(ImageConsumer consumer) {
      // The filter joins the shared producer under that producer's lock, so a production that
      // another filtered image runs there never delivers to this one, whose image lock the
      // caller holds.
      synchronized(this.imageProducer) {
         // Registers the consumer if needed, so a consumer that was never added still gets
         // production.
         this.addConsumer(consumer);
         ImageFilter filter = null;
         synchronized(this.consumers) {
            filter = (ImageFilter)this.consumers.get(consumer);
         }

         if (filter != null) {
            this.imageProducer.startProduction(filter);
         }
      }

   }

   public void requestTopDownLeftRightResend(ImageConsumer consumer) {
      ImageFilter filter = null;
      synchronized(this.consumers) {
         filter = (ImageFilter)this.consumers.get(consumer);
      }

      if (filter != null) {
         filter.resendTopDownLeftRight(this.imageProducer);
      }

   }
}
