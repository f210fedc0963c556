/*
 * Defines audit record types, each with a fixed three-character code, a display name and a rule
 * for sorting the labels of changed values. findByCode turns a stored code back into a constant,
 * and isAccountCompatible checks a selected set of types. getComparator returns either a
 * case-insensitive text comparator or one that orders labels by the declaration order of a nested
 * enum. The nested enums exist only to supply that order through their constant positions.
 */
package com.fenvetro.tos.audit.filters;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.regex.Pattern;

/**
 * This enum holds data for audit filtering.
 */
public enum TypeName {

    /**
     * Constants given a class sort their labels by that nested enum's order; all others sort
     * labels as plain text.
     */
    USERS("USR", "Users"),
    ACCOUNT_PROPERTIES("ACP", "Account Properties"),
    ACCOUNT_RUNNING("ACR", "Account Running Values"),
    ROUTING("ROU", "Routing"),
    ACTIVE_ROUTING("ARO", "Active Routing"),
    DICTIONARIES("DIC", "Dictionaries"),
    PERMISSIONS("PRM",  "Permission"),
    ASSIGNED_ROLES("ASR", "Assigned roles"),
    ACCOUNT_RISKS_REVIEWERS("ARR", "Account Risks Reviewers"),
    ADMIN_MESSAGING("ADM", "Admin Messaging"),
    ACCOUNT_TRADE_RESTRICTIONS("ATR", "Account Trade Restrictions"),
    CITI_TRADE_RESTRICTIONS("CTR", "CITI Trade Restrictions"),
    FINANCING_PROFILE("FPR", "Financing Profile"),
    FUTURES_EXCHANGE_FEES("FEF", "Futures Exchange Fees", FuturesFeesColumnsOrder.class),
    COMMISSIONS("COM", "Commissions", CommissionsColumnsOrder.class),
    FUTURES_COMMISSIONS("FUC", "Futures Commissions"),
    FOREX_COMMISSIONS("FOC", "Forex Commissions"),
    DISCLOSURES_EDITING("DSE", "Disclosures Editing"),
    DISCLOSURES_PUBLISHING("DSP", "Disclosures Publishing"),
    SPAN_OVERRIDE("SOR", "Span Overrides", SpanOverrideValueOrder.class),
    CONVERSION_RATE("CRS", "Conversion Rate"),
    OVERNIGHT_RATE("ONR", "Overnight Rate"),
    AUTO_LIQUIDATION_EVENT("LIQ", "FX Auto Liquidation Event"),
    AUTO_LIQUIDATION_RULE_EDITING("LIR", "FX Auto Liquidation Rule Editing"),
    NOTIFICATION_PREFERENCE("NPS", "Notification Preference"),
    AUTO_LOCK_TIMEOUT("ALD", "Auto-lock Timeout"),
    SCHW_LOGIN_MIGRATION("SLM", "SCHW Login Migration");

    /**
     * The constructor checks this length, so a code of any other length throws while the enum
     * initializes, and the whole TypeName class fails to load.
     */
    public static final int CODE_LENGTH = 3;

    /**
     * 3-char code<br>
     * <b>Attention: </b> All depending classes behave according to the code length! Modification of the code length
     * might lead to unpredictable consequences
     */
    private final String code;

    /**
     * User friendly name.
     */
    private final String guiName;

    /**
     * True for constants built with the two-argument constructor; getComparator then ignores
     * valueOrder.
     */
    private final boolean defaultOrder;

    /**
     * Nested enum whose constant declaration order fixes the sort order of labels; it is null when
     * defaultOrder is true.
     */
    private final Class<?> valueOrder;

    /**
     * Declared after the constants because enum constants must come first; isAccountCompatible
     * requires a selection equal to this set.
     */
    private static final Collection<TypeName> ACCOUNT_COMPATIBLE_TYPES = EnumSet.of(ACCOUNT_PROPERTIES, ACCOUNT_RUNNING);

    TypeName(String code, String guiName) {
        this(code, guiName, true, null);
    }

    TypeName(String code, String guiName, Class<?> valueOrder) {
        this(code, guiName, false, valueOrder);
    }

    /**
     * Both shorter constructors delegate here, so the length check covers every constant.
     */
    TypeName(String code, String guiName, boolean defaultOrder, Class<?> valueOrder) {
        if (code.length() != CODE_LENGTH) {
            throw new IllegalArgumentException("Other classes depend on it");
        }

        this.code = code;
        this.guiName = guiName;
        this.defaultOrder = defaultOrder;
        this.valueOrder = valueOrder;
    }

    public String getGuiName() {
        return guiName;
    }

    public String getCode() {
        return code;
    }

    public boolean isDefaultOrder() {
        return defaultOrder;
    }

    /**
     * Linear scan over all constants using exact, case-sensitive code equality; a null code
     * matches nothing because equals(null) is false.
     */
    public static TypeName findByCode(String code) {
        for (TypeName type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw null;
    }

    /**
     * Both containment checks must hold: {ACCOUNT_PROPERTIES, ACCOUNT_RUNNING} gives true, while
     * ACCOUNT_PROPERTIES alone, or both plus USERS, gives false. A null or empty selection also
     * gives false, and duplicates do not change the result.
     */
    public static boolean isAccountCompatible(Collection<TypeName> types) {
        return (types != null) && !types.isEmpty() &&
                (ACCOUNT_COMPATIBLE_TYPES.containsAll(types) && types.containsAll(ACCOUNT_COMPATIBLE_TYPES));
    }

    /**
     * Declaration order is the order LabelsComparator applies to Futures Exchange Fees labels, so
     * reordering these constants reorders the sorted output.
     */
    public enum FuturesFeesColumnsOrder {
        PRODUCT,
        TRANSACTIONTYPE,
        EXCHANGEMEMBERSHIPTYPE,
        CLEARING,
        EXCHANGE,
        NFA,
        DESK_BACKOFFICE,
        DESK_OFFICE,
        GLOBEX,
        PIT_BROKERAGE,
        TRANSACTION,
        REMOVED
    }

    /**
     * Plays the same role for Commissions labels; for example, "Commissions Stock Flat" maps to
     * COMMISSIONS_STOCK_FLAT.
     */
    public enum CommissionsColumnsOrder {
        COMMISSIONS_PHONE,
        COMMISSIONS_EXERCISE,
        COMMISSIONS_STOCK_FLAT,
        COMMISSIONS_STOCK_TICKET_1ST,
        COMMISSIONS_STOCK_RATE_1ST,
        COMMISSIONS_STOCK_TICKET_2ND,
        COMMISSIONS_STOCK_RATE_2ND,
        COMMISSIONS_STOCK_MINIMUM,
        COMMISSIONS_EQUITY_OPTION_TICKET_1ST,
        COMMISSIONS_EQUITY_OPTION_RATE_1ST,
        COMMISSIONS_EQUITY_OPTION_TICKET_2ND,
        COMMISSIONS_EQUITY_OPTION_RATE_2ND,
        COMMISSIONS_EQUITY_OPTION_MINIMUM,
        COMMISSIONS_MINI_EQUITY_OPTION_TICKET_1ST,
        COMMISSIONS_MINI_EQUITY_OPTION_RATE_1ST,
        COMMISSIONS_MINI_EQUITY_OPTION_TICKET_2ND,
        COMMISSIONS_MINI_EQUITY_OPTION_RATE_2ND,
        COMMISSIONS_MINI_EQUITY_OPTION_MINIMUM,
        COMMISSIONS_FUTURE_TICKET_1ST,
        COMMISSIONS_FUTURE_RATE_1ST,
        COMMISSIONS_FUTURE_TICKET_2ND,
        COMMISSIONS_FUTURE_RATE_2ND,
        COMMISSIONS_FUTURE_MINIMUM,
        COMMISSIONS_FUTURE_OPTION_TICKET_1ST,
        COMMISSIONS_FUTURE_OPTION_RATE_1ST,
        COMMISSIONS_FUTURE_OPTION_TICKET_2ND,
        COMMISSIONS_FUTURE_OPTION_RATE_2ND,
        COMMISSIONS_FUTURE_OPTION_MINIMUM,
        COMMISSIONS_EQUITY_OPTION_CHEAP_CLOSE,
        COMMISSIONS_FUTURE_OPTION_CHEAP_CLOSE
    }

    /**
     * fullName holds display text that need not map back: "Clearing firm/Account(s)" transforms to
     * CLEARING_FIRM/ACCOUNT(S), not to ACCOUNT_CODE, so it would sort as unmapped.
     */
    public enum SpanOverrideValueOrder {
        ACCOUNT_CODE("Clearing firm/Account(s)"), CODE("Code"), TARGET_TYPE("Target Type"), OVERRIDE_TYPE("Override Type"), VALUE("Value");

        private final String fullName;

        private SpanOverrideValueOrder(String fullName) {
            this.fullName = fullName;
        }

        public String getFullName() {
            return fullName;
        }
    }

    /**
     * Creates a new comparator on each call; neither comparator keeps mutable state.
     */
    public Comparator<String> getComparator() {
        if (!defaultOrder) {
            return new LabelsComparator(valueOrder);
        }
        return new StringComparator();
    }


    /**
     * Both sides are uppercased before comparing, so "abc" and "ABC" compare equal; both arguments
     * must be non-null.
     */
    private static class StringComparator implements Comparator<String> {
        @Override
        public int compare(String k1, String k2) {
            return k1.toUpperCase().compareTo(k2.toUpperCase());
        }
    }

    /**
     * The class maps label description of changed business object to enum
     */
    private static class LabelsComparator<T extends Enum> implements Comparator<String> {
        private static final Pattern WHITESPACE = Pattern.compile(" ");
        private static final Pattern DOT = Pattern.compile("\\.");
        private final Class<T> enumClass;


        public LabelsComparator(Class<T> enumClass) {
            this.enumClass = enumClass;
        }

        @Override
        public int compare(String s1, String s2) {
            // A label must map to the exact constant name after transformation. Labels that do
            // not map sort after those that do, and among themselves by string order.
            Enum e1 = toEnum(s1);
            Enum e2 = toEnum(s2);
            if (e1 != null && e2 != null) {
                // Mapped labels compare by ordinal; for example, with SpanOverrideValueOrder,
                // "Target Type" (TARGET_TYPE, ordinal 2) sorts after "Code" (CODE, ordinal 1).
                return e1.compareTo(e2);
            }
            if (e1 == null && e2 == null) {
                return s1.compareTo(s2);
            }
            return e1 == null ? 1 : -1;
        }

        /**
         * Any failure here, such as IllegalArgumentException for a name with no matching constant,
         * becomes null, so the label is treated as unmapped.
         */
        private Enum toEnum(String s) {
            try {
                return Enum.valueOf(enumClass, transformToEnumName(s));
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Only space characters and dots become underscores before uppercasing, so "Desk.Office"
         * gives DESK_OFFICE, while tabs or hyphens remain and prevent a match.
         */
        private static String transformToEnumName(String s) {
            s = WHITESPACE.matcher(s).replaceAll("_");
            s = DOT.matcher(s).replaceAll("_");
            return s.toUpperCase();
        }
    }
}
