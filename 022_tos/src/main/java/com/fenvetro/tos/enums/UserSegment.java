/*
 * Describes user segments, each with a numeric id, a string id, a flag for management by TOS and a
 * support phone number. Lookups go by string id through parseString or by numeric id through a map
 * built once at class load. isManagedByTda derives its answer from the TOS flag and two excluded
 * constants.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public enum UserSegment implements KeyId<String> {
    // @formatter:off
    AMERITRADE_GREEN(1, "AMER"),
    AMERIVEST(2, "AVAM"),
    UK(3, "UK"),
    INSTITUTIONAL_GREEN(4, "TDAIS"),
    ADVISOR(5, "ADVCLNT"),
    DMM(6, "DMM"),
    CTRUST(7, "CTRUST"),
    SUNGARD(8, "SUNGRD"),
    SINGAPORE(9, "TOSSNGP", true),
    AUSTRALIA(10, "TOSAUST", true),
    PAPER_MONEY(11, "TOSPM", true),
    ADVANCED(12, "ADVNCED"),
    INVESTOOLS(13, "INVTOOL"),
    CANADA(14, "TDWC"),
    SINGAPORE_TDA(15, "SING", false, "+65 5550 0100"),
    HKASIA_TDA(16, "HKASIA", false, "+852 5550 0101"),
    DOMESTIC_INTERNATIONAL(17, "INTL"),
    UNDEFINED(0, "UNDEFINED"),
    ;
    // @formatter:on

    private static final String DEFAULT_SUPPORT_PHONE_NUMBER = "800-555-0100";

    private final int intId;
    private final String id;
    private final boolean managedByTos;
    private final String supportPhoneNumber;

    /**
     * The shorter constructors chain down, defaulting the TOS flag to false and the phone to
     * DEFAULT_SUPPORT_PHONE_NUMBER.
     */
    UserSegment(int intId, String id) {
        this(intId, id, false);
    }

    UserSegment(int intId, String id, boolean managedByTos) {
        this(intId, id, managedByTos, DEFAULT_SUPPORT_PHONE_NUMBER);
    }

    UserSegment(int intId, String id, boolean managedByTos, String supportPhoneNumber) {
        this.intId = intId;
        this.id = id;
        this.managedByTos = managedByTos;
        this.supportPhoneNumber = supportPhoneNumber;
    }

    public boolean isManagedByTos() {
        return managedByTos;
    }

    /**
     * Returns true if the user is managed by TDA. UNDEFINED and ADVANCED segments are never treated as managed by TDA,
     * nor are segments managed by TOS.
     */
    public boolean isManagedByTda() {
        // E.g. PAPER_MONEY is managed by TOS, so this is false, while CANADA gives true.
        return this != UNDEFINED && this != ADVANCED && !isManagedByTos();
    }

    public int getIntId() {
        return intId;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getSupportPhoneNumber() {
        return supportPhoneNumber;
    }

    @Nullable
    public static UserSegment parseString(String id) {
        for (UserSegment segment : values())
            if (segment.id.equals(id))
                return segment;
        // Unlike findByIntId, an unknown id yields null rather than UNDEFINED.
        return null;
    }

    /**
     * Returns {@code true} if the user segment supports messaging.
     * If {@link #UNDEFINED} user segment is supplied then this method returns {@code false}.
     */
    public boolean supportsSendingMessagesToUsers() {
        return this != UNDEFINED;
    }

    /**
     * Declared after the constants so values() is filled; the merge function throws on a repeated
     * intId, so class initialisation fails instead of silently keeping one segment.
     */
    private static final Map<Integer, UserSegment> SEGMENTS_BY_ID = Arrays.stream(UserSegment.values()).collect(
            Collectors.toMap(
                    UserSegment::getIntId,
                    Function.identity(),
                    (v1, v2) -> {
                        throw new IllegalArgumentException(
                                String.format("Same intId = %d for segments %s, %s",
                                        v1.getIntId(), v1.name(), v2.name()));
                    },
                    () -> new HashMap<>(UserSegment.values().length)
            )
    );

    public static UserSegment findByIntId(int intId) {
        // Unknown numeric ids, such as 99, map to UNDEFINED, whose intId is 0.
        return SEGMENTS_BY_ID.getOrDefault(intId, UNDEFINED);
    }
}
