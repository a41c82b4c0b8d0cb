/*
 * Exception raised when a file cannot be opened for viewing; it picks a user-facing message from
 * the kind of underlying exception and keeps that exception in a public field.
 */
package com.norvovik.powergrasp;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * Menerangkan tentang eror yang terjadi saat membuka berkas untuk dilihat
 */
public class FileViewingException extends Exception {

    public Exception cause;

    public FileViewingException() {
        super("File does not open, the format is not supported");
    }

    public FileViewingException(Exception cause) {
        // Message choice: null gives the plain unsupported-format text, an IOException adds the
        // device-or-I/O hint, a MediaException says playback failed, and any other exception gets
        // the generic could-not-open text.
        super(cause == null ? "File does not open, the format is not supported"
                : (cause instanceof IOException ? "File does not open, the format is not supported by device or an I/O error"
                : (cause instanceof MediaException ? "The file could not be reproduced, the format is not supported by device" : "The file could not be opened")));
        this.cause = cause;
    }
}
