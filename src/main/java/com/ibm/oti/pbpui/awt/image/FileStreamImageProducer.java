/*
 * Opens a new stream for each production, from the named file or else a classpath resource of that
 * name, so nothing is cached. A null filename or missing resource yields null, which
 * StreamImageProducer reports as IMAGEERROR.
 */
package com.ibm.oti.pbpui.awt.image;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileStreamImageProducer extends StreamImageProducer {
    private String filename;

    public FileStreamImageProducer(String filename) {
        this.filename = filename;
    }

    public InputStream createInputStream() {
        InputStream in = null;
        if (this.filename != null) {
            try {
                in = new FileInputStream(this.filename);
            } catch (IOException e) {
                in = this.getClass().getResourceAsStream(this.filename);
            }
        }
        return in;
    }
}
