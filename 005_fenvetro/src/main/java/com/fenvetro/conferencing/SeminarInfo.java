package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * What a list of seminars shows of one seminar.
 */
public class SeminarInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
