package com.fenvetro.tos.disclosures;

/**
 * Exception that is thrown during disclosures update when there have been no
 * successful disclosure documents updates but, at the same time, there are no published disclosure
 * documents assigned to the current scope/domain.
 */
public class DisclosureNoPublishedDocumentsException  extends RuntimeException {
    /**
     * No constructor is declared, so instances carry no message and no cause.
     */
    private static final long serialVersionUID = 1927469832231608195L;
}
