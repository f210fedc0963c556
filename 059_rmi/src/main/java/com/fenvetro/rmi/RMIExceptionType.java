package com.fenvetro.rmi;

/**
 * Why a remote call failed.
 */
public enum RMIExceptionType {
    /** The served operation threw; the cause is what it threw. */
    APPLICATION_ERROR,
    EXECUTION_REJECTION,
    ILLEGAL_ACCESS,
    SECURITY_VIOLATION,
    UNKNOWN_SUBJECT,
    /** The connection was lost or closed before the answer came. */
    DISCONNECTION,
    PARAMETERS_MARSHALLING_ERROR,
    PARAMETERS_UNMARSHALLING_ERROR,
    SUBJECT_MARSHALLING_ERROR,
    SUBJECT_UNMARSHALLING_ERROR,
    RESULT_MARSHALLING_ERROR,
    RESULT_UNMARSHALLING_ERROR,
    APPLICATION_ERROR_MARSHALLING_ERROR,
    APPLICATION_ERROR_UNMARSHALLING_ERROR,
    REQUEST_SENDING_TIMEOUT,
    REQUEST_RUNNING_TIMEOUT,
    CANCELLED_BEFORE_EXECUTION,
    CANCELLED_DURING_EXECUTION,
    CANCELLED_AFTER_EXECUTION,
    /** The served side could not run the operation. */
    EXECUTION_ERROR,
    /** The service is served, but has no such operation. */
    UNKNOWN_OPERATION,
    /** No service of that name is served. */
    OPERATION_NOT_PROVIDED,
    UNKNOWN_RMI_EXCEPTION
}
