package com.fenvetro.rmi;

/**
 * The life of a request: created, waiting for a connection, sent and waiting for the answer,
 * then succeeded or failed.
 */
public enum RMIRequestState {
    NEW,
    WAITING_TO_SEND,
    SENT,
    SUCCEEDED,
    FAILED;

    public boolean isCompleted() {
        return this == SUCCEEDED || this == FAILED;
    }
}
