/*
 * Declares a remote interface that takes int method keys with per-call parameter arrays and
 * returns an Object array, under a fixed JNDI name constant. ErrorResult is a serializable value
 * that pairs a Throwable with the ErrorCategory assigned to it, so both travel together through
 * serialization.
 */
package com.fenvetro.tos.invoker;

import com.fenvetro.tos.enums.ErrorCategory;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BeanInvoker extends Remote {
    // =================== public static constants ===================

    public static final String STATELESS_JNDI_NAME = "StatelessBeanInvoker";

    // =================== public methods ===================

    Object[] invoke(int[] method_keys, Object[][] method_parameters) throws RemoteException;

    // =================== public static inner classes ===================

    // No toString.
    public static final class ErrorResult implements Serializable {
        /**
         * The fixed serialVersionUID keeps serialized instances readable across builds, as long as
         * the field layout is unchanged.
         */
        private static final long serialVersionUID = 0L;
        /**
         * Serializing an ErrorResult also serializes this throwable, so its whole cause chain must
         * be serializable.
         */
        private final Throwable error;
        private final ErrorCategory error_category;

        // =================== public methods ===================

        public ErrorResult(Throwable error, ErrorCategory error_category) {
            this.error = error;
            this.error_category = error_category;
        }

        public Throwable getCause() {
            return error;
        }

        public ErrorCategory getErrorCategory() {
            return error_category;
        }
    }
}
