package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <b>Segment</b> the combination of {@link UserSegment} and {@link DomainInfo}
 *.
 * Some combinations may have the set of segment.
 * For example {@link DomainInfo#TDA} could have segments
 * {@link Segment#AMER_TDA}, {@link Segment#AVAM_TDA}, {@link Segment#UK_TDA},...
 * <p>
 * {@link Segment#UNDEFINED_TOS} - default segment
 */

public enum Segment {

    UNDEFINED_TOS(0, UserSegment.UNDEFINED, DomainInfo.TOS),
    AMER_TDA(1, UserSegment.AMERITRADE_GREEN, DomainInfo.TDA), // TODO rename in AMERICAN
    AVAM_TDA(2, UserSegment.AMERIVEST, DomainInfo.TDA), // TODO rename in AVAM
    UK_TDA(3, UserSegment.UK, DomainInfo.TDA),
    TDAIS_TDA(4, UserSegment.INSTITUTIONAL_GREEN, DomainInfo.TDA),
    ADVCLNT_TDA(5, UserSegment.ADVISOR, DomainInfo.TDA),
    DMM_TDA(6, UserSegment.DMM, DomainInfo.TDA),
    CTRUST_TDA(7, UserSegment.CTRUST, DomainInfo.TDA),
    SUNGRD_TDA(8, UserSegment.SUNGARD, DomainInfo.TDA),
    ADVNCED_TDA(9, UserSegment.ADVANCED, DomainInfo.TDA), // TODO rename in ADVANCED
    SING_TDA(10, UserSegment.SINGAPORE_TDA, DomainInfo.TDA),
    TOSSNGP_TDA(11, UserSegment.SINGAPORE, DomainInfo.TDA),
    TOSAUST_TDA(12, UserSegment.AUSTRALIA, DomainInfo.TDA),
    TOSPM_TDA(13, UserSegment.PAPER_MONEY, DomainInfo.TDA),
    HKASIA_TDA(14, UserSegment.HKASIA_TDA, DomainInfo.TDA),
    UNDEFINED_TDA(15, UserSegment.UNDEFINED, DomainInfo.TDA), // TODO does it needed?
    TDWC_TDW(16, UserSegment.CANADA, DomainInfo.TDW),
    TOSPM_TDW(17, UserSegment.PAPER_MONEY, DomainInfo.TDW), // TODO does it needed?
    UNDEFINED_TDW(18, UserSegment.UNDEFINED, DomainInfo.TDW), // TODO does it needed?
    INVTOOL_INVEST(19, UserSegment.INVESTOOLS, DomainInfo.INVEST),
    UNDEFINED_INVEST(20, UserSegment.UNDEFINED, DomainInfo.INVEST), // TODO does it needed?

    /**
     * A new constant needs an id no other constant uses. A duplicate makes class initialization
     * fail.
     */
    INTL_TDA(21, UserSegment.DOMESTIC_INTERNATIONAL, DomainInfo.TDA),
    ;
    /**
     * Delimiter to build String form of segment.
     */
    private static final String DELIMITER = "@";
    private static final Map<DomainInfo, Set<Segment>> SEGMENTS_BY_DOMAIN;
    private static final Map<DomainInfo, Segment> UNDEFINED_SEGMENTS_BY_DOMAIN;
    private static final IntMap<Segment> SEGMENTS_BY_ID;
    private static final EnumSet<Segment> ALL_SEGMENTS;

    /**
     * The id is unique across constants and is the key used by resolve(int).
     */
    final int id;
    final UserSegment userSegment;
    final DomainInfo domainInfo;

    static {
        // getAllSegments returns this same set, so callers must not modify it.
        ALL_SEGMENTS = EnumSet.allOf(Segment.class);

        // The merge function throws on a repeated id, which turns a duplicate into a class
        // initialization failure instead of one constant silently replacing another.
        SEGMENTS_BY_ID = Arrays.stream(values())
            .collect(Collectors.toMap(
                Segment::getId,
                Function.identity(),
                (v1, v2) -> {
                    throw new IllegalArgumentException(String.format("Same id = %d for segments %s and %s",
                        v1.getId(), v1.name(), v2.name()));
                },
                () -> new IntHashMap<>(Segment.values().length)
            ));

        SEGMENTS_BY_DOMAIN = new LinkedHashMap<>(4);
        // EnumSet iteration follows declaration order, so the domain keys appear in first-seen
        // order: TOS, TDA, TDW, INVEST. Each domain's set is also kept in declaration order.
        ALL_SEGMENTS.forEach(s -> {
            SEGMENTS_BY_DOMAIN.computeIfAbsent(s.getDomainInfo(), d -> EnumSet.noneOf(Segment.class));
            SEGMENTS_BY_DOMAIN.get(s.getDomainInfo()).add(s);
        });

        // This is used only by resolve(UserSegment, DomainInfo) when the user segment is null.
        UNDEFINED_SEGMENTS_BY_DOMAIN = new LinkedHashMap<>(4);
        UNDEFINED_SEGMENTS_BY_DOMAIN.put(DomainInfo.TOS, UNDEFINED_TOS);
        UNDEFINED_SEGMENTS_BY_DOMAIN.put(DomainInfo.TDA, UNDEFINED_TDA);
        UNDEFINED_SEGMENTS_BY_DOMAIN.put(DomainInfo.TDW, UNDEFINED_TDW);
        UNDEFINED_SEGMENTS_BY_DOMAIN.put(DomainInfo.INVEST, UNDEFINED_INVEST);
    }

    Segment(int id, UserSegment userSegment, DomainInfo domainInfo) {
        this.id = id;
        this.userSegment = userSegment;
        this.domainInfo = domainInfo;
    }

    public static Map<DomainInfo, Set<Segment>> getSegmentsByDomain() {
        return SEGMENTS_BY_DOMAIN;
    }

    public int getId() {
        return id;
    }

    public UserSegment getUserSegment() {
        return userSegment;
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    @Override
    public String toString() {
        // The form is user segment id, "@", then domain code. It is not the constant name, so
        // valueOf(toString()) does not round-trip.
        return userSegment.getId() + DELIMITER + domainInfo.getCode();
    }

    /**
     * Returns the {@code Set} of segments in given {@link DomainInfo}
     */
    public static Set<Segment> getSegmentsInDomain(DomainInfo domainInfo) {
        // Returns null for a domain that no constant uses. The returned set is shared and must not
        // be modified.
        return SEGMENTS_BY_DOMAIN.get(domainInfo);
    }

    /**
     * Returns the {@code Set} of all segments.
     */
    public static Set<Segment> getAllSegments() {
        return ALL_SEGMENTS;
    }

    /**
     * Resolves the segment by internal ID.
     *
     * @param id - internal ID of the segment
     * @return {@link #UNDEFINED_TOS} if provided user segment id is unknown, resolved {@code Segment} otherwise.
     */
    public static Segment resolve(int id) {
        Segment segment = SEGMENTS_BY_ID.get(id);
        // An unknown id, including a negative one, gives UNDEFINED_TOS, not the undefined segment
        // of any particular domain.
        return segment == null ? UNDEFINED_TOS : segment;
    }

    /**
     * Resolves the segment by its {@link UserSegment} and {@link DomainInfo} fields
     *
     * @param userSegment - user segment to make resolve by it
     * @param domainInfo  - domain to make resolve by it
     * @return {@link #UNDEFINED_TOS} if provided user segment is unknown, resolved {@code Segment} otherwise.
     */
    public static Segment resolve(UserSegment userSegment, DomainInfo domainInfo) {
        if (userSegment == null) {
            // A null domain, or one without an undefined entry, falls back to UNDEFINED_TOS.
            return UNDEFINED_SEGMENTS_BY_DOMAIN.getOrDefault(domainInfo, UNDEFINED_TOS);
        }
        // This is a linear scan, and the first declared match wins. A pair with no constant, such
        // as CANADA with TDA, gives UNDEFINED_TOS rather than UNDEFINED_TDA.
        Optional<Segment> segment = Arrays.stream(values())
            .filter(s -> s.getUserSegment().equals(userSegment) && s.getDomainInfo().equals(domainInfo))
            .findFirst();
        return segment.orElse(UNDEFINED_TOS);
    }
}
