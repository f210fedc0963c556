package com.fenvetro.tos.thinkscript.calculator;

/**
 * The holder also reports SUBSCRIPTIONS_NEED_TO_BE_PROCESSED whenever its pending flag is set,
 * whatever the stored state.
 */
public enum ScriptState {
    IDLE,
    REINITIALIZING, // calculator is being closed and another instance of it is being created

    WAITING_FOR_DATA, // all of the data that we should have for script calculation are not yet fetched
    WAITING_FOR_RECALCULATION, // calculator client notified that data is ready, but calculation is not yet started
    CALCULATING,
    CALCULATED,
    DATA_UPDATE_IN_PROGRESS, // data update is not yet applied

    CLOSING, // closing the holder or calculator itself
    CLOSED,

    SUBSCRIPTIONS_NEED_TO_BE_PROCESSED,
    PROCESSING_SUBSCRIPTIONS,

    INTERRUPTED
}
