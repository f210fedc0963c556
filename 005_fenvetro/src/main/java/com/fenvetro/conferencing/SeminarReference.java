/*
 * Immutable serializable value that links one seminar to a web page, holding its own id, the
 * owning seminar's id, a URL, a title and a description. The four-argument constructor hands
 * REFERENCE_ID_UNDEFINED to the full constructor, for a reference that has no id yet. equals and
 * hashCode use reference id, seminar id, URL and description but not the title, so two references
 * that differ only in title are equal and hash alike.
 */
package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * References to client web sites from seminar descriptions.
 */
public class SeminarReference implements Serializable {
    private static final long serialVersionUID = 4433487664369744196L;

    /**
     * Sentinel id -1, set by the constructor that takes no reference id.
     */
    public static final int REFERENCE_ID_UNDEFINED = -1;
    /**
     * Nothing in this class checks these lengths against the strings it stores.
     */
    public static final int MAX_URL_LENGTH = 1000;
    public static final int MAX_DESCRIPTION_LENGTH = 1000;
    public static final int MAX_TITLE_LENGTH = 1000;
    
    private final int referenceId;
    private final int seminarId;
    private final String url;
    private final String title;
    private final String description;

    public SeminarReference(final int seminarId, final String url,
        final String title, final String description)
    {
        this(REFERENCE_ID_UNDEFINED, seminarId, url, title, description);
    }

    public SeminarReference(final int referenceId, final int seminarId,
        final String url, final String title, final String description)
    {
        this.referenceId = referenceId;
        this.seminarId = seminarId;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public int getReferenceId() {
        return referenceId;
    }

    public int getSeminarId() {
        return seminarId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
    
    @Override
    public String toString() {
        // Title and description are left out, so a reference with no id on seminar 7 prints as
        // "Ref#-1 S#7 " followed by its URL, or by "null" when the URL is null.
        return String.format("Ref#%d S#%d %s", referenceId, seminarId, url);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SeminarReference reference = (SeminarReference) o;

        if (referenceId != reference.referenceId) {
            return false;
        }
        if (seminarId != reference.seminarId) {
            return false;
        }
        // Null-safe comparison: two null descriptions match, and a null against a non-null does
        // not.
        if (description != null ? !description.equals(reference.description)
                : reference.description != null) {
            return false;
        }
        if (url != null ? !url.equals(reference.url)
                : reference.url != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using the multiplier 31 and 0 for a
        // null string, so equal references always get equal hashes.
        int result = referenceId;
        result = 31 * result + seminarId;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
