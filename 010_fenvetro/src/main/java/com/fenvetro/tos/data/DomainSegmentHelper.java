/*
 * Static table of the user segments that belong to each domain, the set of every domain and
 * segment pair derived from it, and the topic name built for one defined pair. The class holds
 * only static members, and its private constructor prevents instances.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserSegment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DomainSegmentHelper {

    private DomainSegmentHelper() {}

    /**
     * Declared before the map and filled by the static block below, which runs after both fields
     * are initialized in text order.
     */
    private static final Set<DomainSegmentPair> ALL_SEGMENTS = new HashSet<>();
    /**
     * A HashMap subclass filled by an instance initializer, so the order in which domains are
     * iterated is not fixed. Each list made by Arrays.asList has a fixed size.
     */
    public static final Map<DomainInfo, List<UserSegment>> DOMAINS_TO_SEGMENTS = new HashMap<DomainInfo, List<UserSegment>>() {
        {
            put(DomainInfo.TDA, Arrays.asList(
                UserSegment.AMERITRADE_GREEN,
                UserSegment.AMERIVEST,
                UserSegment.UK,
                UserSegment.INSTITUTIONAL_GREEN,
                UserSegment.ADVISOR,
                UserSegment.DMM,
                UserSegment.CTRUST,
                UserSegment.SUNGARD,
                UserSegment.ADVANCED,
                UserSegment.SINGAPORE_TDA,
                UserSegment.SINGAPORE,
                UserSegment.AUSTRALIA,
                UserSegment.PAPER_MONEY,
                UserSegment.HKASIA_TDA,
                UserSegment.DOMESTIC_INTERNATIONAL,
                UserSegment.UNDEFINED));
            put(DomainInfo.TDW, Arrays.asList(
                UserSegment.CANADA,
                UserSegment.PAPER_MONEY,
                UserSegment.UNDEFINED
                ));
            put(DomainInfo.INVEST, Arrays.asList(
                    UserSegment.INVESTOOLS,
                    UserSegment.UNDEFINED
            ));
            put(DomainInfo.TOS, Collections.singletonList(UserSegment.UNDEFINED));
        }
    };

    static {
        // Adds one pair per list entry, 22 in all: 16 for TDA, 3 for TDW, 2 for INVEST and 1 for
        // TOS. PAPER_MONEY and UNDEFINED appear under more than one domain and are paired with
        // each of those domains.
        for (Map.Entry<DomainInfo, List<UserSegment>> entry : DOMAINS_TO_SEGMENTS.entrySet()) {
            DomainInfo domain = entry.getKey();
            entry.getValue().forEach(segment -> ALL_SEGMENTS.add(new DomainSegmentPair(domain, segment)));
        }
    }

    public static Set<DomainSegmentPair> getAllSegments() {
        // Read-only view over the set filled when the class loads.
        return Collections.unmodifiableSet(ALL_SEGMENTS);
    }

    public static final String DOMAINSEGMENT_PREFIX = "domainsegment.";
    public static final String DOMAINSEGMENT_DELIMITER = "@";

    public static String getDomainSegmentTopic(DomainSegmentPair domainSegment) {
        // Undefined pairs have no topic and are rejected.
        if (!domainSegment.isDefined()) {
            throw new IllegalArgumentException("undefined domain segment");
        }
        // Example: a pair whose domain code is C and whose segment id is 5 gives
        // "domainsegment.C@5".
        return DOMAINSEGMENT_PREFIX + domainSegment.getDomain().getCode() + DOMAINSEGMENT_DELIMITER + domainSegment.getSegment().getId();
    }
}
