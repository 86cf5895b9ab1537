/*
 * Downloads the URL's content into raw bytes on the first start and decodes through
 * RawDataImageProducer; later starts reuse them. If opening fails, the data stays null, the parent
 * reports IMAGEERROR, and the next start tries again.
 */
package com.ibm.oti.pbpui.awt.image;

import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.net.URL;

public final class URLImageProducer extends RawDataImageProducer {
    private URL url;

    public URLImageProducer(URL url) {
        this.url = url;
    }

    public synchronized void startProduction(ImageConsumer ic) {
        if (this.getRawData() == null) {
            if (this.url != null) {
                try {
                    this.loadRawData(this.url.openStream());
                } catch(IOException ex) {
                    if (this.isImageStackTraceEnable()) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        super.startProduction(ic);
    }
}
