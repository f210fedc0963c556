package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * A span of time for which seminars are asked.
 */
public class TimeRange implements Serializable {
    private static final long serialVersionUID = 1L;
}
