package com.fenvetro.tos.data;

/**
 * The exception class to signal "invalid" structure creation attempts
 */
public class InvalidStructureException extends Exception {
    /**
     * Checked, so every caller creating a structure must handle or declare it.
     */
    public InvalidStructureException(String s) {
        super(s);
    }
}
