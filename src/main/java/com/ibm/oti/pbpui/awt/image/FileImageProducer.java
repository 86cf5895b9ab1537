/*
 * Reads an image file's bytes on the first start that finds no cached data, then decodes them
 * through RawDataImageProducer. The path is tried on the file system first, then as a classpath
 * resource of the same name. Later starts reuse the cached bytes.
 */
package com.ibm.oti.pbpui.awt.image;

import java.awt.image.ImageConsumer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileImageProducer extends RawDataImageProducer {
    private String filename;

    public FileImageProducer(String filename) {
        this.filename = filename;
    }

    public synchronized void startProduction(ImageConsumer ic) {
        if (this.getRawData() == null) {
            if (this.filename != null) {
                InputStream source = null;
                try {
                    source = new FileInputStream(this.filename);
                } catch(IOException ex) {
                    // FileNotFoundException is an IOException; a resource name without a leading
                    // slash resolves against this class's package.
                    source = this.getClass().getResourceAsStream(this.filename);
                }
                // With no stream, or a failed load, the data stays null: the parent reports
                // IMAGEERROR and the next start tries to load again.
                if (source != null) {
                    this.loadRawData(source);
                }
            }
        }
        super.startProduction(ic);
    }
}
