package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * A marked part of a recorded seminar.
 */
public class SeminarClip implements Serializable {
    private static final long serialVersionUID = 1L;
}
