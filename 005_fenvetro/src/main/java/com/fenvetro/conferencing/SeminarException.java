package com.fenvetro.conferencing;

/**
 * A seminar call of the chat service failed, for example for a seminar that does not exist.
 */
public class SeminarException extends Exception {
    private static final long serialVersionUID = 1L;
}
