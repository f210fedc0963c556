/*
 * Sync statuses flagged as final or not, with isFinal reading the flag; codes are the constant
 * names, and findByCode throws IllegalArgumentException for unknown ones.
 */
package com.fenvetro.tos.enums;

public enum SyncStatus {
    // non-final statuses
    ACCEPTED(false),
    PENDING(false),

    // final statuses
    COMPLETE(true),
    FAILED(true),
    CANCELED(true);

    private final boolean isFinal;

    SyncStatus(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public String getCode() {
        return name();
    }

    public static SyncStatus findByCode(String code) {
        return valueOf(code);
    }
}
