/*
 * Checks how ErrorCategory.getErrorCategory sorts remote failures. A RemoteException caused by
 * SessionClosedException is SESSION_CLOSED and is not retried silently. An UnmarshalException is
 * COMPATIBILITY. A plain RemoteException with no cause falls to UNEXPECTED, which may be retried
 * silently.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.security.auth.SessionClosedException;

import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ErrorCategoryTest {
    @Test
    void remoteFailuresAreCategorizedAndOnlyTransientOnesRetried() {
        ErrorCategory closed = ErrorCategory.getErrorCategory(new RemoteException("call", new SessionClosedException("closed")));
        assertEquals(ErrorCategory.SESSION_CLOSED, closed);
        assertFalse(closed.canRetrySilently());

        assertEquals(ErrorCategory.COMPATIBILITY, ErrorCategory.getErrorCategory(new UnmarshalException("bad stream")));

        ErrorCategory other = ErrorCategory.getErrorCategory(new RemoteException("connection reset"));
        assertEquals(ErrorCategory.UNEXPECTED, other);
        assertTrue(other.canRetrySilently());
    }
}
