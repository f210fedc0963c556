package com.fenvetro.rmi;

/**
 * Carries an {@link RMIException} out of a proxy method that does not declare it.
 */
public class RuntimeRMIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuntimeRMIException(RMIException cause) {
        super(cause.getMessage(), cause);
    }

    @Override
    public synchronized RMIException getCause() {
        return (RMIException) super.getCause();
    }
}
