package com.fenvetro.conferencing;

/**
 * Where a seminar is in its life: planned, going on, or recorded.
 */
public enum SeminarStatus {
    UNDEFINED,
    SCHEDULED,
    RUNNING,
    ARCHIVED
}
