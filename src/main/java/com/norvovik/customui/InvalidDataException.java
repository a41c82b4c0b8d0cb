package com.norvovik.customui;

/**
 * Dilempar ketika data pengaturan yang tersimpan rusak.
 */
public class InvalidDataException extends RuntimeException {
    /**
     * Unchecked, with one fixed message; the corrupt data itself is not attached.
     */
    public InvalidDataException() {
        super("Data pengaturan tidak valid");
    }
}
