package com.norvovik.deflib;

import java.io.IOException;

/** Thrown when compressed (deflate/gzip) data is malformed. */
public class GZipDataException extends IOException {

    /**
     * Extends IOException, so handlers that catch IOException also catch malformed compressed
     * data.
     */
    public GZipDataException() {
        super();
    }

    public GZipDataException(String message) {
        super(message);
    }
}
