/*
 * Turns a Strategy.StrategyType value into display text through two shared formatter instances.
 * DEFAULT hands back the enum constant's own toString text. LOCALIZED looks the type up in a fixed
 * EnumMap whose values come from the TypeNames constants, each fetched once from LocalizerHook
 * along with English wording. Both instances are built as static fields while the class
 * initializes, so the first use of either one also fills the LOCALIZED table and loads every
 * TypeNames string. Callers pick an instance and call format, and nothing in the shown code
 * changes the table after it is built.
 */
package com.fenvetro.tos.math;

import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;

/**
 * Abstract base whose only implementations in this code are the anonymous subclasses assigned to
 * DEFAULT and LOCALIZED. Callers hold one of those constants rather than building their own.
 */
public abstract class StrategyTypeFormatter {
    /**
     * Private, so a subclass can only be created from code inside this class body; an outside
     * class that tries to extend StrategyTypeFormatter has no constructor it can reach and will
     * not compile.
     */
    private StrategyTypeFormatter() {}

    /**
     * Maps one strategy type to the text shown for it. The two implementations differ on input
     * they do not know: DEFAULT accepts any non-null constant, while LOCALIZED throws for a type
     * it has no entry for.
     */
    public abstract String format(Strategy.StrategyType type);

    /**
     * Formatter that needs no lookup table, so it gives a result for every non-null constant,
     * including ones that LOCALIZED has no entry for.
     */
    public static final StrategyTypeFormatter DEFAULT =
            new StrategyTypeFormatter() {
                @Override
                public String format(Strategy.StrategyType type) {
                    // Returns the enum's toString text unchanged, so LongBoxSpread yields whatever
                    // Strategy.StrategyType.toString gives for it (the name LongBoxSpread unless
                    // that enum overrides toString). A null type throws NullPointerException here.
                    return type.toString();
                }
            };

    /**
     * Formatter that returns the localizable label for each type. Its table is filled by the
     * instance initializer below when this anonymous object is constructed, which happens during
     * static initialization of StrategyTypeFormatter, right after DEFAULT is assigned.
     */
    public static final StrategyTypeFormatter LOCALIZED =
            new StrategyTypeFormatter() {
                // Keyed by the enum class, so entries stay in declaration order and lookups are
                // indexed by ordinal. The map is private and is written only by the initializer
                // below, so format only ever reads it.
                private final Map<Strategy.StrategyType, String> formats =
                        new EnumMap<>(Strategy.StrategyType.class);
                {
                    // Instance initializer. The first read of a TypeNames field here triggers
                    // initialization of that nested class, which calls LocalizerHook once for each
                    // of its constants, so every label string is fetched at this point and stored
                    // in the map. Later calls to format return these same strings, so the text
                    // resolved here is what callers keep getting. Each key is put exactly once; a
                    // second put for the same key would silently replace the first label.
                    formats.put(Strategy.StrategyType.LongBoxSpread, TypeNames.LONG_BOX_SPREAD);
                    formats.put(Strategy.StrategyType.ShortBoxSpread, TypeNames.SHORT_BOX_SPREAD);

                    // The butterfly and condor families each add four entries: call and put
                    // variants, plus their calendar forms. Each entry points at the TypeNames
                    // constant with the matching name.
                    formats.put(Strategy.StrategyType.LongButterflySpreadWithCalls, TypeNames.LONG_BUTTERFLY_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongButterflySpreadWithPuts, TypeNames.LONG_BUTTERFLY_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.LongCalendarButterflySpreadWithCalls, TypeNames.LONG_CALENDAR_BUTTERFLY_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongCalendarButterflySpreadWithPuts, TypeNames.LONG_CALENDAR_BUTTERFLY_SPREAD_WITH_PUTS);

                    formats.put(Strategy.StrategyType.LongCondorSpreadWithCalls, TypeNames.LONG_CONDOR_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongCondorSpreadWithPuts, TypeNames.LONG_CONDOR_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.LongCalendarCondorSpreadWithCalls, TypeNames.LONG_CALENDAR_CONDOR_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongCalendarCondorSpreadWithPuts, TypeNames.LONG_CALENDAR_CONDOR_SPREAD_WITH_PUTS);

                    formats.put(Strategy.StrategyType.LongUnbalancedButterflySpreadWithCalls, TypeNames.LONG_UNBALANCED_BUTTERFLY_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongUnbalancedButterflySpreadWithPuts, TypeNames.LONG_UNBALANCED_BUTTERFLY_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.LongCalendarUnbalancedButterflySpreadWithCalls, TypeNames.LONG_CALENDAR_UNBALANCED_BUTTERFLY_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongCalendarUnbalancedButterflySpreadWithPuts, TypeNames.LONG_CALENDAR_UNBALANCED_BUTTERFLY_SPREAD_WITH_PUTS);

                    formats.put(Strategy.StrategyType.LongUnbalancedCondorSpreadWithCalls, TypeNames.LONG_UNBALANCED_CONDOR_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongUnbalancedCondorSpreadWithPuts, TypeNames.LONG_UNBALANCED_CONDOR_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.LongCalendarUnbalancedCondorSpreadWithCalls, TypeNames.LONG_CALENDAR_UNBALANCED_CONDOR_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.LongCalendarUnbalancedCondorSpreadWithPuts, TypeNames.LONG_CALENDAR_UNBALANCED_CONDOR_SPREAD_WITH_PUTS);

                    // The short side mixes call and put butterflies with iron structures. The iron
                    // structures have no call/put split, so each one maps a single constant.
                    formats.put(Strategy.StrategyType.ShortButterflySpreadWithCalls, TypeNames.SHORT_BUTTERFLY_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.ShortButterflySpreadWithPuts, TypeNames.SHORT_BUTTERFLY_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.ShortIronButterflySpread, TypeNames.SHORT_IRON_BUTTERFLY_SPREAD);
                    formats.put(Strategy.StrategyType.ShortIronCondorSpread, TypeNames.SHORT_IRON_CONDOR_SPREAD);
                    formats.put(Strategy.StrategyType.ShortCalendarIronButterflySpread, TypeNames.SHORT_CALENDAR_IRON_BUTTERFLY_SPREAD);
                    formats.put(Strategy.StrategyType.ShortCalendarIronCondorSpread, TypeNames.SHORT_CALENDAR_IRON_CONDOR_SPREAD);

                    formats.put(Strategy.StrategyType.ShortUnbalancedIronButterflySpread, TypeNames.SHORT_UNBALANCED_IRON_BUTTERFLY_SPREAD);
                    formats.put(Strategy.StrategyType.ShortUnbalancedIronCondorSpread, TypeNames.SHORT_UNBALANCED_IRON_CONDOR_SPREAD);
                    formats.put(Strategy.StrategyType.ShortCalendarUnbalancedIronButterflySpread, TypeNames.SHORT_CALENDAR_UNBALANCED_IRON_BUTTERFLY_SPREAD);
                    formats.put(Strategy.StrategyType.ShortCalendarUnbalancedIronCondorSpread, TypeNames.SHORT_CALENDAR_UNBALANCED_IRON_CONDOR_SPREAD);

                    formats.put(Strategy.StrategyType.DebitSpreadWithCalls, TypeNames.DEBIT_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.DebitSpreadWithPuts, TypeNames.DEBIT_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.CalendarDebitSpreadWithCalls, TypeNames.CALENDAR_DEBIT_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.CalendarDebitSpreadWithPuts, TypeNames.CALENDAR_DEBIT_SPREAD_WITH_PUTS);

                    formats.put(Strategy.StrategyType.CreditSpreadWithCalls, TypeNames.CREDIT_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.CreditSpreadWithPuts, TypeNames.CREDIT_SPREAD_WITH_PUTS);
                    formats.put(Strategy.StrategyType.CalendarCreditSpreadWithCalls, TypeNames.CALENDAR_CREDIT_SPREAD_WITH_CALLS);
                    formats.put(Strategy.StrategyType.CalendarCreditSpreadWithPuts, TypeNames.CALENDAR_CREDIT_SPREAD_WITH_PUTS);

                    // The single-label strategies follow, and each constant maps directly to the
                    // TypeNames field with the same spelling.
                    formats.put(Strategy.StrategyType.ShortAgainstBox, TypeNames.SHORT_AGAINST_BOX);
                    formats.put(Strategy.StrategyType.Collar, TypeNames.COLLAR);
                    formats.put(Strategy.StrategyType.Conversion, TypeNames.CONVERSION);
                    formats.put(Strategy.StrategyType.ReverseConversion, TypeNames.REVERSE_CONVERSION);

                    formats.put(Strategy.StrategyType.CoveredCall, TypeNames.COVERED_CALL);
                    formats.put(Strategy.StrategyType.CoveredPut, TypeNames.COVERED_PUT);
                    formats.put(Strategy.StrategyType.MarriedCall, TypeNames.MARRIED_CALL);
                    formats.put(Strategy.StrategyType.MarriedPut, TypeNames.MARRIED_PUT);
                    formats.put(Strategy.StrategyType.ShortStraddle, TypeNames.SHORT_STRADDLE);
                    formats.put(Strategy.StrategyType.ShortStrangle, TypeNames.SHORT_STRANGLE);
                    formats.put(Strategy.StrategyType.CashCoveredPut, TypeNames.CASH_COVERED_PUT);

                    // Naked and Unallocated are ordinary entries too. Without them, format would
                    // throw for these types just as it does for any unlisted one.
                    formats.put(Strategy.StrategyType.Naked, TypeNames.NAKED);
                    formats.put(Strategy.StrategyType.Unallocated, TypeNames.UNALLOCATED);
                }
                @Override
                public String format(Strategy.StrategyType type) {
                    // EnumMap.get returns null both for a constant that was never put and for a
                    // null argument. A null type therefore lands in the same branch as an unknown
                    // one instead of throwing NullPointerException.
                    String format = formats.get(type);
                    // A missing entry is treated as a caller error rather than falling back to
                    // DEFAULT, so any StrategyType constant without a put above makes format
                    // throw. For example, if the enum had a constant X with no entry, format(X)
                    // would throw IllegalArgumentException with the message "Unexpected
                    // StrategyType: X", and format(null) gives "Unexpected StrategyType: null".
                    // Adding a constant therefore needs both a TypeNames field and a put in the
                    // initializer.
                    if (format == null) {
                        throw new IllegalArgumentException("Unexpected StrategyType: " + type);
                    }
                    return format;
                }
            };

    /**
     * Holder for the label strings, one per table entry. As a separate static nested class, it is
     * initialized only when one of its fields is first read, which here is in the LOCALIZED
     * initializer. Its fields are private but still visible to the enclosing class and its
     * anonymous subclasses.
     */
    private static class TypeNames {
        /**
         * Every key follows one pattern: the shared prefix
         * commonaccount.math.StrategyTypeFormatter.TypeNames. followed by the enum constant name,
         * so SHORT_BOX_SPREAD uses the key ending in ShortBoxSpread. The second argument gives the
         * English wording. A new label should keep this pattern so its key lines up with the
         * others.
         */
        private static final String LONG_BOX_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongBoxSpread", "Long Box Spread");
        private static final String SHORT_BOX_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortBoxSpread", "Short Box Spread");
        private static final String LONG_BUTTERFLY_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongButterflySpreadWithCalls", "Long Butterfly Spread With Calls");
        private static final String LONG_BUTTERFLY_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongButterflySpreadWithPuts", "Long Butterfly Spread With Puts");
        private static final String LONG_CALENDAR_BUTTERFLY_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarButterflySpreadWithCalls", "Long Calendar Butterfly Spread With Calls");
        private static final String LONG_CALENDAR_BUTTERFLY_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarButterflySpreadWithPuts", "Long Calendar Butterfly Spread With Puts");
        private static final String LONG_CONDOR_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCondorSpreadWithCalls", "Long Condor Spread With Calls");
        private static final String LONG_CONDOR_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCondorSpreadWithPuts", "Long Condor Spread With Puts");
        private static final String LONG_CALENDAR_CONDOR_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarCondorSpreadWithCalls", "Long Calendar Condor Spread With Calls");
        private static final String LONG_CALENDAR_CONDOR_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarCondorSpreadWithPuts", "Long Calendar Condor Spread With Puts");
        private static final String LONG_UNBALANCED_BUTTERFLY_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongUnbalancedButterflySpreadWithCalls", "Long Unbalanced Butterfly Spread With Calls");
        private static final String LONG_UNBALANCED_BUTTERFLY_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongUnbalancedButterflySpreadWithPuts", "Long Unbalanced Butterfly Spread With Puts");
        private static final String LONG_CALENDAR_UNBALANCED_BUTTERFLY_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarUnbalancedButterflySpreadWithCalls", "Long Calendar Unbalanced Butterfly Spread With Calls");
        private static final String LONG_CALENDAR_UNBALANCED_BUTTERFLY_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarUnbalancedButterflySpreadWithPuts", "Long Calendar Unbalanced Butterfly Spread With Puts");
        private static final String LONG_UNBALANCED_CONDOR_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongUnbalancedCondorSpreadWithCalls", "Long Unbalanced Condor Spread With Calls");
        private static final String LONG_UNBALANCED_CONDOR_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongUnbalancedCondorSpreadWithPuts", "Long Unbalanced Condor Spread With Puts");
        private static final String LONG_CALENDAR_UNBALANCED_CONDOR_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarUnbalancedCondorSpreadWithCalls", "Long Calendar Unbalanced Condor Spread With Calls");
        private static final String LONG_CALENDAR_UNBALANCED_CONDOR_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.LongCalendarUnbalancedCondorSpreadWithPuts", "Long Calendar Unbalanced Condor Spread With Puts");
        private static final String SHORT_BUTTERFLY_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortButterflySpreadWithCalls", "Short Butterfly Spread With Calls");
        private static final String SHORT_BUTTERFLY_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortButterflySpreadWithPuts", "Short Butterfly Spread With Puts");
        private static final String SHORT_IRON_BUTTERFLY_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortIronButterflySpread", "Short Iron Butterfly Spread");
        private static final String SHORT_IRON_CONDOR_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortIronCondorSpread", "Short Iron Condor Spread");
        private static final String SHORT_CALENDAR_IRON_BUTTERFLY_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortCalendarIronButterflySpread", "Short Calendar Iron Butterfly Spread");
        private static final String SHORT_CALENDAR_IRON_CONDOR_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortCalendarIronCondorSpread", "Short Calendar Iron Condor Spread");
        private static final String SHORT_UNBALANCED_IRON_BUTTERFLY_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortUnbalancedIronButterflySpread", "Short Unbalanced Iron Butterfly Spread");
        private static final String SHORT_UNBALANCED_IRON_CONDOR_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortUnbalancedIronCondorSpread", "Short Unbalanced Iron Condor Spread");
        private static final String SHORT_CALENDAR_UNBALANCED_IRON_BUTTERFLY_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortCalendarUnbalancedIronButterflySpread", "Short Calendar Unbalanced Iron Butterfly Spread");
        private static final String SHORT_CALENDAR_UNBALANCED_IRON_CONDOR_SPREAD = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortCalendarUnbalancedIronCondorSpread", "Short Calendar Unbalanced Iron Condor Spread");
        private static final String DEBIT_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.DebitSpreadWithCalls", "Debit Spread With Calls");
        private static final String DEBIT_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.DebitSpreadWithPuts", "Debit Spread With Puts");
        private static final String CALENDAR_DEBIT_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CalendarDebitSpreadWithCalls", "Calendar Debit Spread With Calls");
        private static final String CALENDAR_DEBIT_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CalendarDebitSpreadWithPuts", "Calendar Debit Spread With Puts");
        private static final String CREDIT_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CreditSpreadWithCalls", "Credit Spread With Calls");
        private static final String CREDIT_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CreditSpreadWithPuts", "Credit Spread With Puts");
        private static final String CALENDAR_CREDIT_SPREAD_WITH_CALLS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CalendarCreditSpreadWithCalls", "Calendar Credit Spread With Calls");
        private static final String CALENDAR_CREDIT_SPREAD_WITH_PUTS = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CalendarCreditSpreadWithPuts", "Calendar Credit Spread With Puts");
        private static final String SHORT_AGAINST_BOX = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortAgainstBox", "Short Against Box");
        private static final String COLLAR = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.Collar", "Collar");
        private static final String CONVERSION = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.Conversion", "Conversion");
        private static final String REVERSE_CONVERSION = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ReverseConversion", "Reverse Conversion");
        private static final String COVERED_CALL = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CoveredCall", "Covered Call");
        private static final String COVERED_PUT = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CoveredPut", "Covered Put");
        private static final String MARRIED_CALL = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.MarriedCall", "Married Call");
        private static final String MARRIED_PUT = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.MarriedPut", "Married Put");
        private static final String SHORT_STRADDLE = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortStraddle", "Short Straddle");
        private static final String SHORT_STRANGLE = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.ShortStrangle", "Short Strangle");
        private static final String CASH_COVERED_PUT = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.CashCoveredPut", "Cash Covered Put");
        /**
         * These last two constants feed the Naked and Unallocated entries. Like the rest, they are
         * computed once during class initialization and never reassigned.
         */
        private static final String NAKED = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.Naked", "Naked");
        private static final String UNALLOCATED = LocalizerHook.getString_u("commonaccount.math.StrategyTypeFormatter.TypeNames.Unallocated", "Unallocated");
    }
}
