package com.fenvetro.tos.api;

/**
 * Order is rejected if it is invalid in the context of existing TOS
 */
public class OrderRejectedException extends ApplicationException {
    /**
     * Changing this value makes previously serialized instances, including those of subclasses,
     * unreadable.
     */
    private static final long serialVersionUID = 6589591174932552914L;

    public OrderRejectedException(String msg) {
        super(msg);
    }

    public OrderRejectedException(Throwable t) {
        super(t);
    }

    public OrderRejectedException(String msg, Throwable t) {
        super(msg, t);
    }
}
