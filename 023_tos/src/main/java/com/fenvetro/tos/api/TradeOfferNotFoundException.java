package com.fenvetro.tos.api;

/**
 * Exception thrown when TradeOffer with provided ID was not found.
 */
public class TradeOfferNotFoundException extends ApplicationException {

    private static final long serialVersionUID = 1090239397771026680L;

    /**
     * This class has a message constructor only; no cause can be attached.
     */
    public TradeOfferNotFoundException(String msg) {
        super(msg);
    }
}
