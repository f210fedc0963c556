/*
 * Each multi-leg order type is a constant that carries an id, a localizable display name, a leg
 * count, an anchor leg index, three optional flags for same expirations, strikes and option types,
 * an unbalanced leg index and one multiplier per leg. Class initialization builds the constants
 * first, then the visibility collections, then the static block that groups the visible constants
 * by leg count into BY_LEG_VALUES, so those declarations must stay in that textual order. find
 * looks a spread up by id, fromLocalizedGuiName by display text and forInstrumentType by
 * instrument type. verifyLegType checks which instrument type each leg may hold.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.localization.LocalizableString;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * <p>Spread is multi-leg entity.</p>
 */
@UsedByNGA
public enum Spread implements KeyId<String> {

    /**
     * Each constant passes exactly legs_count multipliers. Ids that contain spaces or start with ~
     * differ from the constant name, and toString returns the id, not name().
     */
    CANCEL("CANCEL", SpreadGuiName.CANCEL, 0, 0, null, null, null, 0),
    STOCK("STOCK", SpreadGuiName.STOCK, 1, 0, null, null, null, 0, 1),
    FUTURE("FUTURE", SpreadGuiName.FUTURE, 1, 0, null, null, null, 0, 1),
    SINGLE("SINGLE", SpreadGuiName.SINGLE, 1, 0, null, null, null, 0, 1),
    VERTICAL("VERTICAL", SpreadGuiName.VERTICAL, 2, 0, TRUE, FALSE, TRUE, 0, 1, -1),
    BACKRATIO("BACKRATIO", SpreadGuiName.BACKRATIO, 2, 0, TRUE, FALSE, TRUE, 1, -1, 1),
    CALENDAR("CALENDAR", SpreadGuiName.CALENDAR, 2, 1, FALSE, TRUE, TRUE, 0, 1, -1),
    DIAGONAL("DIAGONAL", SpreadGuiName.DIAGONAL, 2, 1, FALSE, FALSE, TRUE, 0, 1, -1),
    STRADDLE("STRADDLE", SpreadGuiName.STRADDLE, 2, 0, TRUE, TRUE, FALSE, 0, 1, 1),
    STRANGLE("STRANGLE", SpreadGuiName.STRANGLE, 2, 0, TRUE, FALSE, FALSE, 0, 1, 1),
    BUTTERFLY("BUTTERFLY", SpreadGuiName.BUTTERFLY, 3, 1, TRUE, FALSE, TRUE, 0, 1, -2, 1),
    CONDOR("CONDOR", SpreadGuiName.CONDOR, 4, 1, TRUE, FALSE, TRUE, 0, 1, -1, -1, 1),
    IRON_CONDOR("IRON CONDOR", SpreadGuiName.IRON_CONDOR, 4, 2, TRUE, null, null, 0, 1, -1, 1, -1),
    VERTICAL_ROLL("VERT ROLL", SpreadGuiName.VERTICAL_ROLL, 4, 2, null, null, TRUE, 0, 1, -1, -1, 1),
    DOUBLE_DIAGONAL("DBL DIAG", SpreadGuiName.DOUBLE_DIAGONAL, 4, 2, null, null, null, 0, 1, 1, -1, -1),
    COVERED("COVERED", SpreadGuiName.COVERED, 2, 0, null, null, null, 0, 0, 0),
    UNBALANCED_BUTTERFLY("~BUTTERFLY", SpreadGuiName.UNBALANCED_BUTTERFLY, 3, 1, TRUE, FALSE, TRUE, 2, 1, -2, 1),
    UNBALANCED_CONDOR("~CONDOR", SpreadGuiName.UNBALANCED_CONDOR, 4, 1, TRUE, FALSE, TRUE, 2, 1, -1, -1, 1),
    UNBALANCED_IRON_CONDOR("~IRON CONDOR", SpreadGuiName.UNBALANCED_IRON_CONDOR, 4, 2, TRUE, null, null, 2, 1, -1, 1, -1),
    UNBALANCED_VERTICAL_ROLL("~VERT ROLL", SpreadGuiName.UNBALANCED_VERTICAL_ROLL, 4, 2, null, null, TRUE, 2, 1, -1, -1, 1),
    EXERCISE_CASH("EXERCISE CASH", SpreadGuiName.EXERCISE_CASH, 1, 0, null, null, null, 0, 1),
    EXERCISE_STOCK("EXERCISE STOCK", SpreadGuiName.EXERCISE_STOCK, 2, 0, null, null, null, 0, 0, 0),
    EXERCISE_FUTURE("EXERCISE FUTURE", SpreadGuiName.EXERCISE_FUTURE, 2, 0, null, null, null, 0, 0, 0),
    COLLAR("COLLAR", SpreadGuiName.COLLAR, 3, 0, TRUE, null, FALSE, 0, -1, 1, 0),
    COMBO("COMBO", SpreadGuiName.COMBO, 2, 0, TRUE, null, FALSE, 0, 1, -1),
    BOND("BOND", SpreadGuiName.BOND, 1, 0, null, null, null, 0, 1),
    FUND("FUND", SpreadGuiName.FUND, 1, 0, null, null, null, 0, 1),
    CUSTOM("CUSTOM", SpreadGuiName.CUSTOM, 0, 0, null, null, null, 0),
    FOREX("FOREX", SpreadGuiName.FOREX, 1, 0, null, null, null, 0, 1),
    MIXED("MIXED", SpreadGuiName.MIXED, 1, 0, null, null, null, 0, 1),
    FUTURES_CALENDAR("FUT CALENDAR", SpreadGuiName.FUTURES_CALENDAR, 2, 1, FALSE, null, null, 0, 1, -1);

    public static final int SPREADS_LIMIT = 2000;
    /**
     * These constants stay out of VISIBLE_VALUES and so out of BY_LEG_VALUES. EnumSet.copyOf
     * throws on an empty non-EnumSet collection, so this list must keep at least one entry.
     */
    static final List<Spread> NON_VISIBLE_SPREADS = Collections.unmodifiableList(Arrays.asList(
        CANCEL, EXERCISE_CASH, EXERCISE_FUTURE, EXERCISE_STOCK, MIXED));
    public static final Set<Spread> VISIBLE_VALUES = Collections.unmodifiableSet(
        EnumSet.complementOf(EnumSet.copyOf(NON_VISIBLE_SPREADS)));
    public static final int MAX_LEGS;
    public static final Spread[][] BY_LEG_VALUES;

    /**
     * Returns the sign of a double as -1, 0 or 1. For example, -0.5 gives -1, and NaN fails both
     * comparisons and gives 0.
     */
    static int getSignum(double i) {
        return (i > 0) ? 1 : ((i < 0) ? -1 : 0);
    }

    static {
        // This block runs after VISIBLE_VALUES is assigned because static initializers execute in
        // textual order. With the constants above, the maximum over visible constants is 4, since
        // CANCEL and MIXED are excluded.
        int max_legs = 0;
        for (Spread spread : VISIBLE_VALUES)
            max_legs = Math.max(max_legs, spread.legs_count);
        // The array is raw because Java cannot create arrays of a parameterized type.
        Set<Spread>[] by_leg_values = new Set[max_legs + 1];
        for (int i = 0; i <= max_legs; i++)
            by_leg_values[i] = EnumSet.noneOf(Spread.class);
        for (Spread spread : VISIBLE_VALUES)
            by_leg_values[spread.legs_count].add(spread);
        // CUSTOM has 0 legs, so the loop above already put it in slot 0, and here it is also
        // offered for 2, 3 and 4 legs. These fixed indexes need MAX_LEGS of at least 4, or the
        // array access throws.
        by_leg_values[2].add(CUSTOM);
        by_leg_values[3].add(CUSTOM);
        by_leg_values[4].add(CUSTOM);
        MAX_LEGS = max_legs;
        BY_LEG_VALUES = new Spread[max_legs + 1][];
        for (int i = 0; i <= max_legs; i++) {
            BY_LEG_VALUES[i] = by_leg_values[i].toArray(new Spread[by_leg_values[i].size()]);
            // Enum values sort by declaration order, so slot 3, for example, becomes BUTTERFLY,
            // UNBALANCED_BUTTERFLY, COLLAR, CUSTOM.
            Arrays.sort(BY_LEG_VALUES[i]);
        }
    }

    private final transient int legs_count;
    private final transient int anchor_leg;
    private final transient Boolean same_expirations;
    private final transient Boolean same_strikes;
    private final transient Boolean same_option_types;
    private final transient int unbalanced_leg;

    private final transient int[] multipliers;

    private final String id;
    private final transient LocalizableString guiName;

    Spread(String id, LocalizableString guiName, int legs_count, int anchor_leg, Boolean same_expirations, Boolean same_strikes, Boolean same_option_types, int unbalanced_leg, int... multipliers) {
        this.id = id;
        this.guiName = guiName;
        this.legs_count = legs_count;
        this.anchor_leg = anchor_leg;
        this.same_expirations = same_expirations;
        this.same_strikes = same_strikes;
        this.same_option_types = same_option_types;
        this.unbalanced_leg = unbalanced_leg;
        this.multipliers = multipliers;
    }

    public Boolean getSameOptionTypes() {
        return same_option_types;
    }

    public Boolean getSameExpirations() {
        return same_expirations;
    }

    public Boolean getSameStrikes() {
        return same_strikes;
    }

    public int getLegsCount() {
        return legs_count;
    }

    public int getAnchorLeg() {
        return anchor_leg;
    }

    /**
     * Valid for indexes 0 to legs_count-1; any other index throws ArrayIndexOutOfBoundsException.
     * COVERED, COLLAR and the underlying-exercise types hold 0 multipliers on some legs.
     */
    public int getLegMultiplier(int leg_index) {
        return multipliers[leg_index];
    }

    public boolean isCovering() {
        return this == COVERED || this == EXERCISE_STOCK || this == EXERCISE_FUTURE;
    }

    public boolean isExercise() {
        return this == EXERCISE_CASH || this == EXERCISE_STOCK || this == EXERCISE_FUTURE;
    }

    public boolean isUnderlyingExercise() {
        return this == EXERCISE_STOCK || this == EXERCISE_FUTURE;
    }

    public boolean isForex() {
        return this == FOREX;
    }

    public boolean isFutures() {
        return this == FUTURES_CALENDAR;
    }

    public boolean isEquityWithOption() {
        return this == COVERED || this == COLLAR;
    }

    /**
     * Returns null when type suits the leg, otherwise the type the leg requires. Because && binds
     * tighter than ||, the second test matches STOCK on any leg, COVERED or EXERCISE_STOCK on leg
     * 1, or COLLAR on leg 2, and there any type except BOND, FUND, FOREX, FUTURE and OPTION
     * passes. Other unmatched cases, CUSTOM included, demand OPTION. For example, COVERED leg 1
     * with FUTURE returns STOCK, and COVERED leg 0 with STOCK returns OPTION.
     */
    public InstrumentType verifyLegType(int leg_index, InstrumentType type) {
        // This check must come first, or leg 1 of EXERCISE_FUTURE would fall through to the final
        // option rule.
        if (this == EXERCISE_FUTURE && leg_index == 1)
            return type == InstrumentType.FUTURE ? null : InstrumentType.FUTURE;
        if (this == STOCK || (this == COVERED || this == EXERCISE_STOCK) && leg_index == 1 ||
            this == COLLAR && leg_index == 2)
            return type != InstrumentType.BOND && type != InstrumentType.FUND && type != InstrumentType.FOREX && type != InstrumentType.FUTURE && type != InstrumentType.OPTION ? null : InstrumentType.STOCK;
        if (this == FUTURES_CALENDAR)
            return type == InstrumentType.FUTURE ? null : InstrumentType.FUTURE;
        if (this == BOND)
            return type == InstrumentType.BOND ? null : InstrumentType.BOND;
        if (this == FUND)
            return type == InstrumentType.FUND ? null : InstrumentType.FUND;
        if (isForex())
            return type == InstrumentType.FOREX ? null : InstrumentType.FOREX;
        if (this == FUTURE)
            return type == InstrumentType.FUTURE ? null : InstrumentType.FUTURE;
        if (this == CUSTOM)
            return type == InstrumentType.OPTION ? null : InstrumentType.OPTION;
        if (this == MIXED)
            return null; // any type suits to mixed
        else
            return type == InstrumentType.OPTION ? null : InstrumentType.OPTION;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Finds Spread by its id and throws EnumerableNotFoundException
     * if id is not valid.
     *
     * @param id Spread id
     * @return Spread instance
     * @throws EnumerableNotFoundException if id is not valid
     */
    public static Spread find(String id) {
        // Delegates with a null default, so a null result means the id matched nothing.
        Spread value = find(id, null);
        if (value != null)
            return value;
        // Prints as "class com.fenvetro.tos.enums.Spread(<id>)".
        throw new EnumerableNotFoundException(Spread.class + "(" + id + ")");
    }

    public static Spread find(String id, Spread defValue) {
        // Hands every constant from values(), together with defValue, to KeyId.find.
        return KeyId.find(values(), id, defValue);
    }

    public boolean isUnbalanced() {
        // 0 means no unbalanced leg, so leg 0 can never be marked. BACKRATIO (leg 1) and the
        // UNBALANCED_ constants (leg 2) return true.
        return unbalanced_leg != 0;
    }

    public int getUnbalancedLeg() {
        return unbalanced_leg;
    }

    public static Spread forInstrumentType(InstrumentType type) {
        // Any type other than BOND, FUND, FOREX, FUTURE or OPTION, null included, maps to STOCK.
        if (type == InstrumentType.BOND)
            return BOND;
        if (type == InstrumentType.FUND)
            return FUND;
        if (type == InstrumentType.FOREX)
            return FOREX;
        if (type == InstrumentType.FUTURE)
            return FUTURE;
        if (type == InstrumentType.OPTION)
            return SINGLE;
        else
            return STOCK;
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    public static Spread fromLocalizedGuiName(String localizedGuiName) {
        // Scans in declaration order and returns the first constant whose localized name equals
        // the argument, or null when none does.
        return Arrays.stream(values())
            .filter(spread -> spread.getLocalizedGuiName().equals(localizedGuiName))
            .findFirst().orElse(null);
    }
}
