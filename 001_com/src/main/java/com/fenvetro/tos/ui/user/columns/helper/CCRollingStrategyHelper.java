/*
 * Helper for an extended CC rolling strategy entity. Its static methods turn CCRollingStrategy
 * parameters into display strings, and getChangedFieldsDescription compares those strings with the
 * previous strategy entity to list what changed. getReplaceStrategyLabel combines the update time
 * and that list into a warning label. getLocalizedDescription shows the label when the strategy is
 * flagged as a strategy update, and otherwise uses the superclass description.
 */
package com.fenvetro.tos.ui.user.columns.helper;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExtendedRollingStrategy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ccroller.OptionSeriesExpirationProvider;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;

import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * An entity helper for CC Rolling strategy
 */
public class CCRollingStrategyHelper extends OrderStrategyHelper {

    /**
     * Shared by all formatters here; SimpleDateFormat alone is not safe for concurrent use, so it
     * is wrapped, and "HH:mm" gives 24-hour times such as "14:45".
     */
    public static final ThreadSafeDateFormat TIME_FORMAT = new ThreadSafeDateFormat(new SimpleDateFormat("HH:mm"));

    public static final String PARAMETERS_UPDATED_AT = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.StrategyParametersWereUpdatedAt", "Strategy parameters were updated at");
    public static final String ROLLED_QTY = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.RolledQty", "Rolled Qty");
    public static final String BEGIN_DAYS = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.BeginDays", "Begin (Days)");
    public static final String ORDER_PRICE = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.OrderPrice", "Order Price");
    public static final String ACTIVE_TIME = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.ActiveTime", "Active Time");
    public static final String MOVE_TO_MKT = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.MoveToMkt", "Move to MKT");
    /**
     * Formatted with the rolling strike number, so 30 gives "Delta .30" with the default text.
     */
    public static final String DELTA = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.DeltaD", "Delta .%d");
    public static final String STRIKE_ATM = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.StrikeAtm", "Strike ATM");
    public static final String STRIKE = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.Strike", "Strike");
    public static final String ATM = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.Atm", "ATM");
    public static final String AUTO = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.Auto", "AUTO");
    public static final String OF_NAT_MID = LocalizerHook.getString_u("userbase.columns.helper.CCRollingStrategyHelper.OfNatMid", " of (NAT - MID)");


    CCRollingStrategyHelper(ContextDescriptor cd, ExtendedRollingStrategy entity) {
        super(cd, entity);
    }

    /**
     * Produces, for example, "Strategy parameters were updated at <time> (Rolled Qty 2, Begin
     * (Days) 7)"; the parenthesized part is omitted when nothing differs, and the tooltip repeats
     * the full text in case the label is truncated.
     */
    public static JLabel getReplaceStrategyLabel(ExtendedRollingStrategy strategy) {
        final String time = CommonFormatters.formatDateTime(strategy.getTime());
        final String description = getChangedFieldsDescription(strategy);
        final StringBuilder text = new StringBuilder(PARAMETERS_UPDATED_AT).append(' ').append(time);
        if (!description.isEmpty())
            text.append(' ').append('(').append(description).append(')');
        JLabel label = UIName.set(new JLabel(text.toString(), TosIconFactory.createColorWarningIcon(), SwingConstants.LEFT), "CCRollingStrategyHelper.1");
        label.setToolTipText(label.getText());
        return label;
    }

    /**
     * Compares seven formatted attributes in a fixed order against the previous entity; that
     * entity is read without a null check, so it must exist. Expiration and strike entries are
     * appended without a label.
     */
    private static String getChangedFieldsDescription(ExtendedRollingStrategy strategy) {
        final StringBuilder result = new StringBuilder();
        final CCRollingStrategy refStrategy = strategy.getPrevStrategyEntity();

        appendIfNotEqual(result,
                getNewExpiration(strategy),
                getNewExpiration(refStrategy), null);
        appendIfNotEqual(result,
                getQuantity(strategy),
                getQuantity(refStrategy), ROLLED_QTY);
        appendIfNotEqual(result,
                getGuiStrike(strategy),
                getGuiStrike(refStrategy), null);
        appendIfNotEqual(result,
                String.valueOf(strategy.getTimeframeToRollDays()),
                String.valueOf(refStrategy.getTimeframeToRollDays()), BEGIN_DAYS);
        appendIfNotEqual(result,
                getGUIOrderPrice(strategy),
                getGUIOrderPrice(refStrategy), ORDER_PRICE);
        appendIfNotEqual(result,
                getActiveTime(strategy),
                getActiveTime(refStrategy), ACTIVE_TIME);
        appendIfNotEqual(result,
                getMoveToMarketTimeDate(strategy),
                getMoveToMarketTimeDate(refStrategy), MOVE_TO_MKT);

        return result.toString();
    }

    /**
     * Compares formatted text, not raw values, so quantities equal at four decimals count as
     * unchanged; oldValue must be non-null. For example, old "1" and new "2" with ROLLED_QTY
     * append "Rolled Qty 2", preceded by ", " unless it is the first entry.
     */
    private static void appendIfNotEqual(StringBuilder result, String newValue, String oldValue, String label) {
        if (!oldValue.equals(newValue)) {
            if (result.length() > 0)
                result.append(", ");
            if (label != null)
                result.append(label).append(' ');
            result.append(newValue);
        }
    }

    private static String getQuantity(CCRollingStrategy strategy) {
        return DoubleFormat.QUANTITY_MAX4DP.format(strategy.getQuantity());
    }

    public static String getPosition(CCRollingStrategy strategy) {
        // The quantity is followed by a space and the rolled instrument's localized description.
        return getQuantity(strategy) + " " + strategy.getRolledInstrument().getLocalizedGUIDescription();
    }

    public static String getNewExpiration(CCRollingStrategy strategy) {
        // Resolves the target expiration from the rolled instrument, the number of expiration
        // steps and the weekly flag, then formats it.
        final long nextExpiration = OptionSeriesExpirationProvider.getOptionSeriesExpiration(strategy.getRolledInstrument(), strategy.getRollToExpirationSteps(), strategy.isWeeklyRolledStrategy());
        return ExpirationFormatters.LOCALIZED.formatExpiration(nextExpiration);
    }

    /**
     * DELTA type uses the delta pattern; otherwise 0 gives "Strike ATM", and any other number is
     * appended with its sign between "Strike" and "ATM".
     */
    public static String getGuiStrike(CCRollingStrategy strategy) {
        if (strategy.getRollingStrikePriceType() == CCRollingStrategy.RollingStrikePriceType.DELTA) {
            return String.format(DELTA, strategy.getRollingStrikeNumber());
        }
        if (strategy.getRollingStrikeNumber() == 0) {
            return STRIKE_ATM;
        }
        final StringBuilder sb = new StringBuilder(STRIKE + " ");
        DataFormatters.DEFAULT.appendWithSign(sb, strategy.getRollingStrikeNumber());
        sb.append(" " + ATM);
        return sb.toString();
    }

    public static String getGUIOrderPrice(CCRollingStrategy strategy) {
        // A NaN percentage means automatic pricing and shows "AUTO"; otherwise the percentage is
        // followed by " of (NAT - MID)".
        final boolean isAuto = Double.isNaN(strategy.getOrderPricePercentage());
        return isAuto ? AUTO : DoubleFormat.PERCENT_INTEGER.format(strategy.getOrderPricePercentage()) + OF_NAT_MID;
    }

    public static String getActiveTime(CCRollingStrategy strategy) {
        // Shows a range from the active start time to the end of the submission interval, as
        // "HH:mm - HH:mm".
        return TIME_FORMAT.format(strategy.getActiveTimeStartDate()) + " - " + TIME_FORMAT.format(strategy.getSubmissionIntervalEndDate());
    }

    public static String getMoveToMarketTimeDate(CCRollingStrategy strategy) {
        if (strategy.isMoveToMarketAutoMode()) {
            // time-of-day offsets in milliseconds: 11:00 and 14:45
            return TIME_FORMAT.format(CCRollingStrategy.buildTimeDate(39600000L)) + " - " + TIME_FORMAT.format(CCRollingStrategy.buildTimeDate(53100000L));
        } else {
            // Manual mode shows one time, not a range, so old and new texts differ whenever the
            // mode changes.
            return TIME_FORMAT.format(strategy.getMoveToMarketTimeDate());
        }
    }

    /**
     * The constructor only accepts an ExtendedRollingStrategy, which it hands to the superclass as
     * the entity, so this cast matches that type.
     */
    private ExtendedRollingStrategy getOrderStrategy() {
        return (ExtendedRollingStrategy) entity;
    }

    @Override
    public Object getLocalizedDescription() {
        // The label is built anew on each call, so it reflects the strategy's current state.
        return getOrderStrategy().isShownAsStrategyUpdate() ? getReplaceStrategyLabel(getOrderStrategy()) : super.getLocalizedDescription();
    }
}
