/*
 * Holds one LocalizableString for each Spread constant. Each is built from a resource key under
 * commoninstrument.enums.SpreadGuiName and a second text equal to the id of the Spread constant
 * with the same name. Spread's constant declarations read these fields, so the first use of Spread
 * initializes this class before those constants are built. Spread.getLocalizedGuiName and
 * Spread.fromLocalizedGuiName both resolve these strings, so changing one here changes which
 * display text the reverse lookup accepts.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

/**
 * @see com.fenvetro.tos.enums.Spread
 */
public class SpreadGuiName {

    /**
     * CANCEL, EXERCISE_CASH, EXERCISE_STOCK, EXERCISE_FUTURE and MIXED still get names here, even
     * though Spread leaves those constants out of VISIBLE_VALUES.
     */
    public static final LocalizableString CANCEL = new LocalizableString("commoninstrument.enums.SpreadGuiName.Cancel", "CANCEL");
    public static final LocalizableString STOCK = new LocalizableString("commoninstrument.enums.SpreadGuiName.Stock", "STOCK");
    public static final LocalizableString FUTURE = new LocalizableString("commoninstrument.enums.SpreadGuiName.Future", "FUTURE");
    public static final LocalizableString SINGLE = new LocalizableString("commoninstrument.enums.SpreadGuiName.Single", "SINGLE");
    /**
     * If two of these keys localize to the same text, Spread.fromLocalizedGuiName returns
     * whichever matching Spread constant is declared first.
     */
    public static final LocalizableString VERTICAL = new LocalizableString("commoninstrument.enums.SpreadGuiName.Vertical", "VERTICAL");
    public static final LocalizableString BACKRATIO = new LocalizableString("commoninstrument.enums.SpreadGuiName.Backratio", "BACKRATIO");
    public static final LocalizableString CALENDAR = new LocalizableString("commoninstrument.enums.SpreadGuiName.Calendar", "CALENDAR");
    public static final LocalizableString DIAGONAL = new LocalizableString("commoninstrument.enums.SpreadGuiName.Diagonal", "DIAGONAL");
    public static final LocalizableString STRADDLE = new LocalizableString("commoninstrument.enums.SpreadGuiName.Straddle", "STRADDLE");
    public static final LocalizableString STRANGLE = new LocalizableString("commoninstrument.enums.SpreadGuiName.Strangle", "STRANGLE");
    public static final LocalizableString BUTTERFLY = new LocalizableString("commoninstrument.enums.SpreadGuiName.Butterfly", "BUTTERFLY");
    public static final LocalizableString CONDOR = new LocalizableString("commoninstrument.enums.SpreadGuiName.Condor", "CONDOR");
    /**
     * The key suffix is the camel-case form of the field name, while the second argument keeps the
     * Spread id with its space. For example, IronCondor pairs with IRON CONDOR.
     */
    public static final LocalizableString IRON_CONDOR = new LocalizableString("commoninstrument.enums.SpreadGuiName.IronCondor", "IRON CONDOR");
    public static final LocalizableString VERTICAL_ROLL = new LocalizableString("commoninstrument.enums.SpreadGuiName.VerticalRoll", "VERT ROLL");
    public static final LocalizableString DOUBLE_DIAGONAL = new LocalizableString("commoninstrument.enums.SpreadGuiName.DoubleDiagonal", "DBL DIAG");
    public static final LocalizableString COVERED = new LocalizableString("commoninstrument.enums.SpreadGuiName.Covered", "COVERED");
    /**
     * The four unbalanced names start their second text with ~, exactly like the matching Spread
     * ids, e.g. ~BUTTERFLY for UNBALANCED_BUTTERFLY.
     */
    public static final LocalizableString UNBALANCED_BUTTERFLY = new LocalizableString("commoninstrument.enums.SpreadGuiName.UnbalancedButterfly", "~BUTTERFLY");
    public static final LocalizableString UNBALANCED_CONDOR = new LocalizableString("commoninstrument.enums.SpreadGuiName.UnbalancedCondor", "~CONDOR");
    public static final LocalizableString UNBALANCED_IRON_CONDOR = new LocalizableString("commoninstrument.enums.SpreadGuiName.UnbalancedIronCondor", "~IRON CONDOR");
    public static final LocalizableString UNBALANCED_VERTICAL_ROLL = new LocalizableString("commoninstrument.enums.SpreadGuiName.UnbalancedVerticalRoll", "~VERT ROLL");
    public static final LocalizableString EXERCISE_CASH = new LocalizableString("commoninstrument.enums.SpreadGuiName.ExerciseCash", "EXERCISE CASH");
    public static final LocalizableString EXERCISE_STOCK = new LocalizableString("commoninstrument.enums.SpreadGuiName.ExerciseStock", "EXERCISE STOCK");
    public static final LocalizableString EXERCISE_FUTURE = new LocalizableString("commoninstrument.enums.SpreadGuiName.ExerciseFuture", "EXERCISE FUTURE");
    public static final LocalizableString COLLAR = new LocalizableString("commoninstrument.enums.SpreadGuiName.Collar", "COLLAR");
    public static final LocalizableString COMBO = new LocalizableString("commoninstrument.enums.SpreadGuiName.Combo", "COMBO");
    public static final LocalizableString BOND = new LocalizableString("commoninstrument.enums.SpreadGuiName.Bond", "BOND");
    public static final LocalizableString FUND = new LocalizableString("commoninstrument.enums.SpreadGuiName.Fund", "FUND");
    public static final LocalizableString CUSTOM = new LocalizableString("commoninstrument.enums.SpreadGuiName.Custom", "CUSTOM");
    public static final LocalizableString FOREX = new LocalizableString("commoninstrument.enums.SpreadGuiName.Forex", "FOREX");
    public static final LocalizableString MIXED = new LocalizableString("commoninstrument.enums.SpreadGuiName.Mixed", "MIXED");
    public static final LocalizableString FUTURES_CALENDAR = new LocalizableString("commoninstrument.enums.SpreadGuiName.FuturesCalendar", "FUT CALENDAR");

    /**
     * The private constructor keeps this class a holder of constants that cannot be instantiated
     * from outside.
     */
    private SpreadGuiName() {
    }
}
