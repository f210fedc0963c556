package com.fenvetro.tos.api;

/**
 * Message-only; the text must name the rule whose symbolic codes already exist.
 */
public class SpecialRuleUniquenessException extends ApplicationException {

    private static final long serialVersionUID = 1882574033777799563L;

    public SpecialRuleUniquenessException(String message) {
        super(message);
    }
}
