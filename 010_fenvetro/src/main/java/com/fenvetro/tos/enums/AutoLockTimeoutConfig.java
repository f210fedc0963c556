/*
 * Per-region auto-lock settings: each constant holds a region code, a comma-separated list of user
 * segments and the timeout names offered there. Building each constant fills a shared static map
 * from timeout name to minutes, which getTimeouts later uses to key its result. Segment lookup
 * picks a region by substring match, region lookup by exact code, and loadGlobalParamConfig maps
 * each region code to a global parameter name.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.HRS_2;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.HRS_24;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.HRS_4;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.HRS_8;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.MINS_10;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.MINS_15;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.MINS_30;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.MINS_5;
import static com.fenvetro.tos.props.UserPropertyGuiName.AutoLockTimeout.MINS_55;

/**
 * Regional auto-locking default timeouts
 */
public enum AutoLockTimeoutConfig implements KeyId<String> {

    US("US",
            "AMER, ADVNCED, TDAIS, ADVCLNT, CTRUST",
            HRS_24, HRS_8, HRS_4, HRS_2, MINS_55, MINS_30, MINS_15, MINS_10, MINS_5),
    HK("HK",
            "HKASIA",
            MINS_30, MINS_15, MINS_10, MINS_5),
    SG("SG",
            "SING",
            HRS_24, HRS_8, HRS_4, HRS_2, MINS_55, MINS_30, MINS_15, MINS_10, MINS_5),
    CA("CA",
            "TDWC",
            HRS_24, HRS_8, HRS_4, HRS_2, MINS_55, MINS_30, MINS_15, MINS_10, MINS_5),
    OTHERS("OTHERS",
            "Other",
            HRS_24, HRS_8, HRS_4, HRS_2, MINS_55, MINS_30, MINS_15, MINS_10, MINS_5);

    private final String region;
    private final String userSegments;
    private final List<String> timeouts;
    /**
     * One instance shared by every call to loadGlobalParamConfig.
     */
    private static Map<String, String> paramMap = new HashMap<>();

    public static final String REGION_USA = "US";
    public static final String REGION_HK = "HK";
    public static final String REGION_SG = "SG";
    public static final String REGION_CAN = "CA";
    public static final String OTHER = "OTHERS";

    public String getRegion() {
        return region;
    }

    public String getUserSegments() {
        return userSegments;
    }

    /**
     * Filled from the constructor through setTimeouts, which runs before the enum's static
     * initializers; this field has no initializer, so nothing resets it after the constants are
     * built.
     */
    private static Map<String, Integer> autoLockMap;

    public Map<Integer, String> getTimeouts() {
        Map<Integer, String> timeoutMap = new LinkedHashMap<>();
        // Keys are minutes from the shared map and insertion order follows the constant's list, so
        // HK yields 30, 15, 10, 5 in that order.
        timeouts.forEach(t -> timeoutMap.put(autoLockMap.get(t), t));

        return timeoutMap;
    }

    /**
     * Each call rewrites the same five entries and returns the shared mutable map, so callers see
     * one another's changes.
     */
    public static Map<String, String> loadGlobalParamConfig() {
        paramMap.put(REGION_USA, "MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT");
        paramMap.put(REGION_HK, "MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT");
        paramMap.put(REGION_SG, "MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT");
        paramMap.put(REGION_CAN, "MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT");
        paramMap.put(OTHER, "MANDATORY_AUTO_LOCK_OTH_DEFAULT_TIMEOUT");

        return paramMap;
    }

    AutoLockTimeoutConfig(String region, String userSegments, String... timeouts) {
        this.region = region;
        this.userSegments = userSegments;
        this.timeouts = Arrays.asList(timeouts);
        setTimeouts();
    }

    // timeout names mapped to minutes
    private static void setTimeouts() {
        // The null check lets only the first constructor call build the map; later constants reuse
        // it.
        if (autoLockMap == null) {
            autoLockMap = new HashMap<>();
            autoLockMap.put(MINS_5, 5);
            autoLockMap.put(MINS_10, 10);
            autoLockMap.put(MINS_15, 15);
            autoLockMap.put(MINS_30, 30);
            // 60 - 5 gives 55 minutes.
            autoLockMap.put(MINS_55, 60 - 5);
            autoLockMap.put(HRS_2, 60 * 2);
            autoLockMap.put(HRS_4, 60 * 4);
            autoLockMap.put(HRS_8, 60 * 8);
            autoLockMap.put(HRS_24, 60 * 24);
        }
    }

    @Override
    @NotNull
    public String getId() {
        return region;
    }

    public static AutoLockTimeoutConfig findTimeoutConfigBySegment(String segment) {
        for (AutoLockTimeoutConfig timeoutConfig : values()) {
            // Substring test on the comma-separated list: the first constant in declaration order
            // whose list contains the text wins, so a partial name can match; a null segment
            // throws NullPointerException, and no match falls back to OTHERS.
            if (timeoutConfig.getUserSegments().contains(segment)) {
                return timeoutConfig;
            }
        }

        return OTHERS;
    }

    public static AutoLockTimeoutConfig parseString(String region) {
        for (AutoLockTimeoutConfig timeoutConfig : values()) {
            // Exact, case-sensitive match on the region code; null or unknown input ends in
            // EnumerableNotFoundException.
            if (timeoutConfig.region.equals(region)) {
                return timeoutConfig;
            }
        }

        throw new EnumerableNotFoundException("Can't parse '" + region + "' to AutoLockTimeoutConfig");
    }
}
