/*
 * Builds fixed configuration entry names, computed once in the static block. Plain keys are string
 * constants, and each DictionaryType and Routing constant gets a prefix plus its name or id.
 * Implementing the two constant interfaces makes their fields reachable through this class. The
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetro.tos.access;

import com.fenvetro.tos.enums.DictionaryType;
import com.fenvetro.tos.enums.Routing;

import java.util.EnumMap;
import java.util.Map;

public final class ConfigurationConstants implements InstrumentConfigurationConstants, GlobalConfigurationConstants {

    public static final String FEE_SCHEDULE = "FeeSchedule";
    public static final String FUTURES_FEES = "FuturesFees";
    public static final String MARGINABLE_SYMBOLS = "MarginableSymbols";
    public static final String QUARANTINE_RULES = "QuarantineRules";
    public static final String QUARANTINE_RULE_VARIABLES = "QuarantineRuleVariables";
    public static final String DICTIONARY_PREFIX = "Dictionaries.";
    public static final String ROUTING_PREFIX = "ROUTING.";
    public static final String ROUTING_SWITCH_SCHEDULE_PREFIX = "RoutingSwitchSchedules.";
    public static final String PUBLIC_RISK_QUERIES = "PublicRiskQueries";
    public static final String FINANCING_PROFILES = "FinancingProfiles";

    /**
     * Filled for every DictionaryType constant; a constant named FOO maps to Dictionaries.FOO.
     */
    private static final Map<DictionaryType, String> DICTIONARY_ENTRY_NAMES =
        new EnumMap<DictionaryType, String>(DictionaryType.class);

    private static final Map<Routing, String> ROUTING_TYPES;
    private static final Map<Routing, String> ROUTING_SWITCH_SCHEDULE_NAMES;

    static {
        for (DictionaryType type : DictionaryType.values()) {
            DICTIONARY_ENTRY_NAMES.put(type, DICTIONARY_PREFIX + type.name());
        }

        // Uses getId() rather than name(), so a Routing constant whose id is 7 gets the key
        // ROUTING.7.
        ROUTING_TYPES = new EnumMap<Routing, String>(Routing.class);
        for (Routing routing : Routing.values()) {
            ROUTING_TYPES.put(routing, ROUTING_PREFIX + routing.getId());
        }

        // Uses the same ids as the routing types but with the schedule prefix, so id 7 gives
        // RoutingSwitchSchedules.7.
        ROUTING_SWITCH_SCHEDULE_NAMES = new EnumMap<Routing, String>(Routing.class);
        for (Routing routing : Routing.values()) {
            ROUTING_SWITCH_SCHEDULE_NAMES.put(routing, ROUTING_SWITCH_SCHEDULE_PREFIX + routing.getId());
        }
    }

    /**
     * Every enum constant has an entry, so these lookups return null only for a null argument,
     * which EnumMap.get accepts without throwing.
     */
    public static String getRoutingSchemeType(Routing routing) {
        return ROUTING_TYPES.get(routing);
    }

    public static String getDictionaryEntryName(DictionaryType type) {
        return DICTIONARY_ENTRY_NAMES.get(type);
    }

    public static String getRoutingSwitchScheduleName(Routing routing) {
        return ROUTING_SWITCH_SCHEDULE_NAMES.get(routing);
    }

    //UTILITY
    private ConfigurationConstants() {}
}
