/*
 * Turns alert records into the display strings for alert table columns: source label, options
 * summary, status, current value and date texts. Each public method is static and stands alone,
 * picking a branch from the alert's field, type and flags. getCurValue relies on
 * getCurValueFormat, getGreeksFormat and the high/low helper to format numbers. The localized
 * labels are resolved once, when the class loads. formatEventDate reuses one static DateFormat and
 * sets its time zone on each call before formatting.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.QuoteValueProvider;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.HighLowType;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.alert.dialog.common.ReversCrossoverOptionPanelModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.AdditionalNotificationModel;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CommonFormatters;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class AlertColumnFormatter {
    private static final String SCAN_ALERT = LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.ScanAlert", "Scan");
    private static final String RATING_CHANGE_ALERT = LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.RatingChange", "Company rating");
    private static final String REVERSE_CROSSOVER_MODE = LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.ReverseCrossoverMode", "Reverse crossover: %s");
    private static final String SUBMIT_AT_STATUS = LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.SubmitAtStatus", "Submit at %s");
    private static final String NO_OPTIONS_FOR_ALERT = LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.NoOptionsForAlert", "No options for this type of alert");
    private static final DateFormat EVENT_DATE_FORMAT = CalActivityListUtil.createDateTimeFormat();

    private AlertColumnFormatter() {
    }

    /**
     * The watchlist scan check is on the alert type and comes before the field checks. A HIGH_LOW
     * field is labelled as market data, and RATING_CHANGE gets its own label. Every other alert
     * falls back to its type's GUI name.
     */
    public static String getSource(AlertData alert) {
        AlertType alertType = alert.getField().getAlertType();
        if (alertType == AlertType.DIGEST_WATCHLIST || alertType == AlertType.DYNAMIC_WATCHLIST) {
            return SCAN_ALERT;
        }
        if (alert.getField() == AlertField.HIGH_LOW) {
            return AlertType.MARKET_DATA.getGuiName();
        }
        if (alert.getField() == AlertField.RATING_CHANGE) {
            return RATING_CHANGE_ALERT;
        }
        return alertType.getGuiName();
    }

    /**
     * Event alerts describe themselves through a notification model. Market, portfolio and
     * thinkScript alerts show their reverse crossover mode. Watchlist, drawing, news and rating
     * alerts have no options and give an empty string. Any other kind throws
     * IllegalArgumentException with the localized message.
     */
    public static String getOptions(AlertData alert) {
        if (alert.isEventAlert()) {
            // The callback given to the model does nothing, and the model is only read for its
            // description and then dropped.
            AdditionalNotificationModel model = new AdditionalNotificationModel(() -> {});
            model.configureFromAlert(alert);
            return model.getDescription();
        }
        if (alert.isMarketAlert() || alert.isPortfolio() || alert.isThinkScriptAlert()) {
            // The mode comes from the repeat and silent flags together; OFF shows as an empty cell
            // rather than a formatted label.
            ReversCrossoverOptionPanelModel.CrossoverMode mode = ReversCrossoverOptionPanelModel.CrossoverMode.fromAlert(alert.isRepeat(), alert.isSilent());
            return mode == ReversCrossoverOptionPanelModel.CrossoverMode.OFF ? "" :
                String.format(REVERSE_CROSSOVER_MODE, mode.getDescription());
        }
        if (alert.isDigestWatchListAlert() || alert.isDynamicWatchListAlert()) {
            return "";
        }
        if (alert.isDrawing()) {
            return "";
        }
        if (alert.isNewsAlert() || alert.isRatingChangeAlert()) {
            return "";
        }
        throw new IllegalArgumentException(NO_OPTIONS_FOR_ALERT);
    }

    public static String getStatus(ContextDescriptor cd, AlertData alert) {
        AlertStatus status = alert.getStatus();
        // The "Submit at" text is built on every call, but only the WAIT_TRG status returns it.
        final String submitAt = String.format(SUBMIT_AT_STATUS, formatDate(cd, alert.getTriggerTime()));
        return status == AlertStatus.WAIT_TRG ? submitAt : capitalize(status.getId());
    }

    public static String formatDate(ContextDescriptor cd, long time) {
        return CommonFormatters.formatDateTime(time, TimeZoneManager.getCurrentTimeZone(cd));
    }

    /**
     * Null, empty or whitespace-only text comes back unchanged. Otherwise the first character is
     * upper-cased and the rest lower-cased, so "wAIT" becomes "Wait" and "x" becomes "X".
     */
    public static String capitalize(String text) {
        if (StringUtils.isBlank(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() +
                (text.length() > 1 ? text.substring(1).toLowerCase() : "");
    }

    /**
     * The format group comes from the field, except LAST_OFF_CLOSE and market percentage fields,
     * which are forced to PRICE. GREEKS uses the user's decimal-place setting; every other group
     * is resolved by SpreadUtil against the order.
     */
    public static DoubleFormat getCurValueFormat(ContextDescriptor cd, AlertField alertField, Composite<?> order) {
        DoubleFormatGroup dfg = alertField.getFormatGroup();
        if (alertField == AlertField.LAST_OFF_CLOSE || alertField.isMarketPercentageField()) {
            dfg = DoubleFormatGroup.PRICE;
        }
        return dfg == DoubleFormatGroup.GREEKS ? getGreeksFormat(cd) : SpreadUtil.getFormat(dfg, order);
    }

    /**
     * The checks run in order. Inactive, news and rating alerts are blank. Privacy mode masks the
     * value before anything else is shown. A boolean operator with a known value shows TRUE or
     * FALSE. Drawing, time-event and watchlist alerts are blank. HIGH_LOW has its own formatting,
     * and an exceeded script limit shows its message. Only then is the number formatted.
     */
    public static String getCurValue(ContextDescriptor cd, OrderDataNode order, AlertData alert) {
        if (!alert.isActive() || alert.isNewsAlert() || alert.isRatingChangeAlert()) {
            return "";
        }
        if (PrivacyModeProperty.KEY.isPrivacy(cd, alert)) {
            return "**************";
        }

        // A NaN value skips this branch; otherwise any non-zero value, such as 1.0, reads as TRUE
        // and 0.0 reads as FALSE.
        if (!alert.isVolumeAlert() && alert.getOperator().isBoolean() && !Double.isNaN(order.getAlertCurrentValue())) {
            return (order.getAlertCurrentValue() != 0 ? ConditionOperator.TRUE.getMessage() :
                    ConditionOperator.FALSE.getMessage()).getLocalized();
        }
        if (alert.isDrawing() || alert.isTimeEventAlert() || alert.isDynamicWatchListAlert() || alert.isDigestWatchListAlert()) {
            return "";
        }
        if (alert.getField() == AlertField.HIGH_LOW) {
            return getHighLowCurrentValue(cd, alert);
        }
        if (ScriptCalculatorUtil.isLimitExceeded(cd, order)) {
            return ScriptCalculatorCentral.CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED;
        }
        // The format is chosen from the order node's field, not from the alert's field.
        return getCurValueFormat(cd, order.getAlertField(), (Composite) order).format(order.getAlertCurrentValue());
    }

    @Nullable
    private static String getHighLowCurrentValue(ContextDescriptor cd, AlertData alert) {
        // If the expression yields no high/low type, the result is empty. Quote index 0 is read as
        // the high and index 1 as the low. EITHER joins the two as "high/low".
        HighLowType highLowType = HighLowType.valueFromExpression(alert.getExpressionAndAP());
        if (highLowType == null) {
            return "";
        }
        QuoteValueProvider quoteValueProvider = EditorEntityAgent.getQuoteValueProvider(cd, (Composite) alert);
        double high = quoteValueProvider.getQuoteValue(0, AlertField.HIGH_LOW);
        double low = quoteValueProvider.getQuoteValue(1, AlertField.HIGH_LOW);
        DoubleFormat format = alert.getField().getFormatGroup().getFormat();
        return switch (highLowType) {
            case HIGH52 -> format.format(high);
            case LOW52 -> format.format(low);
            case EITHER -> (format.format(high) + '/' + format.format(low));
            default -> "";
        };
    }

    /**
     * Returns the greeks format with the user's configured decimal places.
     */
    public static DoubleFormat getGreeksFormat(ContextDescriptor cd) {
        return DoubleFormat.getGreeksFormat(UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
    }

    public static String formatEventDate(ContextDescriptor cd, Date date) {
        // The time zone is set again on every call because the formatter is shared and the
        // context's time zone can differ between calls.
        EVENT_DATE_FORMAT.setTimeZone(TimeZoneManager.CURRENT_TIMEZONE.getValue(cd));
        return EVENT_DATE_FORMAT.format(date);
    }
}
