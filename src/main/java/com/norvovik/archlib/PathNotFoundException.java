package com.norvovik.archlib;

/**
 * Dilempar ketika sebuah path tidak ada di pohon arsip.
 */
public class PathNotFoundException extends RuntimeException {
    /**
     * Always carries the same fixed message; the missing path is not included.
     */
    public PathNotFoundException() {
        super("Path tidak ditemukan");
    }
}
