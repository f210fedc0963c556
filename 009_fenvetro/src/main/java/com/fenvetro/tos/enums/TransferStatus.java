package com.fenvetro.tos.enums;

/**
 * State of a balance transfer: only VALID transfers count; PENDING ones wait to be settled.
 */
public enum TransferStatus {
    VALID,
    INVALID,
    PENDING
}
