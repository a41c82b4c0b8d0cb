package com.norvovik.archlib;

/**
 * Dilempar ketika arsip tidak punya path sumber maupun tujuan.
 */
public class EmptyPathException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is passed on unchanged.
     */
    public EmptyPathException(String message) {
        super(message);
    }
}
