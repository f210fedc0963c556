package com.fenvetro.tos.math.validation.impl.rejects;

/**
 * The reject rule with custom reason. Context-specific custom reasons can be used with or without the generic
 * reject codes.
 */
public abstract class RejectRuleWithCustomReason implements RejectRule {

    /**
     * Null until a subclass sets it; each instance keeps only the last reason it was given.
     */
    private String reason;

    protected void setRejectReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns reject reason
     *
     * @return reject reason string
     */
    public String getRejectReason() {
        return reason;
    }

}
