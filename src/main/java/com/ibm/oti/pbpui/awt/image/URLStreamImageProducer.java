package com.ibm.oti.pbpui.awt.image;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class URLStreamImageProducer extends StreamImageProducer {
    private URL url;

    public URLStreamImageProducer(URL url) {
        this.url = url;
    }

    /**
     * Opens a new stream on the URL on every call. Returns null when url is null or cannot be
     * opened.
     */
    public InputStream createInputStream() {
        if (this.url != null) {
            try {
                return this.url.openStream();
            } catch (IOException ex) {
                if (this.isImageStackTraceEnable()) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
