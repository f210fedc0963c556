/*
 * Domain and segment pair that also records the version of the parent user document that holds the
 * configuration item. Constructors given no version use 0. resolve turns domain and segment codes
 * into a pair and returns a shared UNDEFINED instance when both codes are null.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserSegment;

import org.jetbrains.annotations.NotNull;

public final class DocumentDomainSegmentPair extends DomainSegmentPair {

    private static final long serialVersionUID = -3839362797010574789L;

    public static final DocumentDomainSegmentPair UNDEFINED = new DocumentDomainSegmentPair(DomainInfo.UNDEFINED, UserSegment.UNDEFINED, 0);

    private final int parentDocVersion;

    public DocumentDomainSegmentPair(@NotNull DomainInfo domain, @NotNull UserSegment segment) {
        this(domain, segment, 0);
    }

    /**
     *
     * @param domain - the domain of configuration item
     * @param segment - the segment of configuration item
     * @param parentDocVersion - the version of parent user document (which has this configuration item in the tree)
     */
    public DocumentDomainSegmentPair(@NotNull DomainInfo domain, @NotNull UserSegment segment, int parentDocVersion) {
        super(domain, segment);
        this.parentDocVersion = parentDocVersion;
    }

    public DocumentDomainSegmentPair(DomainSegmentPair domainSegment, int parentDocVersion) {
        // Copies the domain and segment out of an existing pair.
        this(domainSegment.getDomain(), domainSegment.getSegment(), parentDocVersion);
    }

    @NotNull
    public static DocumentDomainSegmentPair resolve(String domainCode, String segmentCode) {
        // The shared constant is returned only when both codes are null; a single null code still
        // goes through the lookups below.
        if (domainCode == null && segmentCode == null)
            return UNDEFINED;

        DomainInfo d = DomainInfo.getDomainByCode(domainCode);
        UserSegment s = UserSegment.parseString(segmentCode);
        // A segment code that parseString cannot map yields null and falls back to UNDEFINED; the
        // new pair has parent version 0.
        if (s == null) {
            s = UserSegment.UNDEFINED;
        }
        return new DocumentDomainSegmentPair(d, s);
    }

    public int getParentDocVersion() {
        return parentDocVersion;
    }
}
