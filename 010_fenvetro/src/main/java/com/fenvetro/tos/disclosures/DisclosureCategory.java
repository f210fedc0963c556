package com.fenvetro.tos.disclosures;

/**
 * Users' acceptance mode and document type
 */
public enum DisclosureCategory {
    /**
     * Regular acceptance required
     */
    REGULAR,
    /**
     * Arguments are in the order absolute, review, ignoreAcceptance. ERISX_CRYPTO is absolute, not
     * reviewable, and its acceptance is ignored.
     */
    ERISX_CRYPTO(true, false, true),
    /**
     * BOOKMAP is absolute and reviewable, and its acceptance counts.
     */
    BOOKMAP(true);

    private final boolean review;
    private final boolean absolute;
    private final boolean ignoreAcceptance;

    /**
     * REGULAR is not absolute, is reviewable, and its acceptance counts.
     */
    DisclosureCategory() {
        this(false, true, false);
    }

    DisclosureCategory(boolean absolute) {
        this(absolute, true, false);
    }

    DisclosureCategory(boolean absolute, boolean review, boolean ignoreAcceptance) {
        this.review = review;
        this.absolute = absolute;
        this.ignoreAcceptance = ignoreAcceptance;
    }

    /**
     * Is the document review necessary
     * @return true if the document review is necessary, false otherwise
     */
    public boolean isReviewable() {
        return review;
    }

    /**
     * Is the document access available only after its review
     * @return true if the user cannot access application before the document review
     */
    public boolean isAbsolute() {
        return absolute;
    }


    /**
     * Ignore acceptance flow.
     * @return true if disclosures of this category do not affect user's access to Application through acceptance
     */
    public boolean isIgnoreAcceptance() {
        return ignoreAcceptance;
    }
}
