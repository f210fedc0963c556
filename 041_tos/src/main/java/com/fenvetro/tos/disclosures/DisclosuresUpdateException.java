package com.fenvetro.tos.disclosures;

/**
 * Exception that is thrown if any of disclosures document cannot be updated for any reason.
 */
public class DisclosuresUpdateException extends RuntimeException {

    private static final long serialVersionUID = -1211863985434265128L;

    public DisclosuresUpdateException(String reason) {
        // The reason becomes the exception message returned by getMessage.
        super(reason);
    }
}
