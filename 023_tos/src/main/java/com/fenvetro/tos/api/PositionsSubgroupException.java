package com.fenvetro.tos.api;

/**
 * Exception thrown when some subgroup of positions is invalid.
 */
public class PositionsSubgroupException extends ApplicationException {

    private static final long serialVersionUID = 7978260490305722198L;

    /**
     * This class has a message constructor only; no cause can be attached.
     */
    public PositionsSubgroupException(String msg) {
        super(msg);
    }
}
