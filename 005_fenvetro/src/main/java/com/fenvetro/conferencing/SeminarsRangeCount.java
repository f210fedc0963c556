package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * How many archived seminars of a chat fall into one time range.
 */
public class SeminarsRangeCount implements Serializable {
    private static final long serialVersionUID = 1L;
}
