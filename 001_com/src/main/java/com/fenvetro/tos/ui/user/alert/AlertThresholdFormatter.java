/*
 * Turns an AlertData into a short readable description of its trigger condition, using localized
 * format strings. getThreshold picks one formatter by testing alert kinds in a fixed order, and
 * the first match wins. For example, a LAST_OFF_CLOSE alert that is also a market alert gets the
 * last-versus-close text. Most branches build on getStandardAlertThreshold, which gives the
 * operator's message for boolean operators and otherwise the operator and threshold. The market,
 * portfolio and thinkScript forms put a field name or the extracted expression in front of it. The
 * class is stateless and cannot be instantiated.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.QuoteValueProvider;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.HighLowType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.util.DataFormatters;

import org.jetbrains.annotations.NotNull;

public class AlertThresholdFormatter {
    private AlertThresholdFormatter() {
    }

    private static final String MARKET_THRESHOLD =
            LocalizerHook.getString_u("userbase.alert.AlertThresholdFormatter.MarketThreshold", "%1$s %2$s");

    private static final String PORTFOLIO_THRESHOLD =
            LocalizerHook.getString_u("userbase.alert.AlertThresholdFormatter.PortfolioThreshold", "%1$s %2$s");

    private static final String THINK_SCRIPT_THRESHOLD =
            LocalizerHook.getString_u("userbase.alert.AlertThresholdFormatter.ThinkScriptThreshold", "%1$s %2$s");

    private static final String WATCH_LIST_THRESHOLD =
            LocalizerHook.getString_u("userbase.alert.AlertThresholdFormatter.WatchListThreshold", "A symbol %s to scan results");

    private static final String LAST_CLOSE =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.LastClose",
                    "Last Price is %s %s Previous Day's close %s");

    private static final String NEWS_APPEARS =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.News", "News appears");

    private static final String RATING_CHANGES =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.RatingChanges", "Company rating changes");

    private static final String IS_UPDATED =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.IsUpdsated", " is updated");

    private static final String EITHER =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.52either", "52High or 52Low");

    private static final String HIGH_52_WEEK =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.High52Week", "52-week High");

    private static final String LOW_52_WEEK =
            LocalizerHook.getString_u("userbase.alert.AlertColumnFormatter.Low52Week", "52-week Low");

    public static String getThreshold(ContextDescriptor cd, AlertData alert) {
        // Event alerts are tested first, ahead of the field check and every kind check.
        if (alert.isEventAlert()) {
            return getEventAlertThreshold(alert);
        } else if (alert.getField() == AlertField.LAST_OFF_CLOSE) {
            return getLastThreshold(cd, alert);
        } else if (alert.isMarketAlert()) {
            return getMarketAlertThreshold(cd, alert);
        } else if (alert.isPortfolio()) {
            return getPortfolioAlertThreshold(cd, alert);
        } else if (alert.isHighLowAlert()) {
            return getHighLowThreshold(alert);
        } else if (alert.isThinkScriptAlert()) {
            return getThinkScriptAlertThreshold(cd, alert);
        } else if (alert.isDynamicWatchListAlert() || alert.isDigestWatchListAlert()) {
            return getWatchListAlertThreshold(alert);
        } else if (alert.isNewsAlert()) {
            return NEWS_APPEARS;
        } else if (alert.isRatingChangeAlert()) {
            return RATING_CHANGES;
        } else {
            // This is the fallback for any alert matched by none of the tests above.
            return getStandardAlertThreshold(cd, alert);
        }
    }

    private static String getLastThreshold(ContextDescriptor cd, AlertData alert) {
        // The alert must also be a Composite, because of these casts. The previous close is
        // computed from live quotes, while the alert price is shown with the percent format and
        // the lowercased operator.
        QuoteValueProvider quoteValueProvider = EditorEntityAgent.getQuoteValueProvider(cd, (Composite) alert);
        double close = AlertData.calculateFieldValue(AlertField.CLOSE, (Composite) alert, quoteValueProvider);
        return String.format(LAST_CLOSE, DoubleFormatGroup.PERCENT.getFormat().format(alert.getPrice()),
                alert.getOperator().getStringValue().toLowerCase(),
                AlertColumnFormatter.getCurValueFormat(cd, AlertField.CLOSE, (Composite) alert).format(close));
    }

    @NotNull
    private static String getHighLowThreshold(AlertData alert) {
        // A missing expression or an unrecognized high/low type yields an empty string instead of
        // an exception.
        if (alert.getExpressionAndAP() == null) {
            return "";
        }
        HighLowType highLowType = HighLowType.valueFromExpression(alert.getExpressionAndAP());
        if (highLowType == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        switch (highLowType) {
            case LOW52:
                sb.append(LOW_52_WEEK);
                break;
            case HIGH52:
                sb.append(HIGH_52_WEEK);
                break;
            case EITHER:
                sb.append(EITHER);
                break;
            // Any other HighLowType gives only the " is updated" suffix.
            default:
                break;
        }
        return sb
                .append(IS_UPDATED)
                .toString();
    }

    private static String getStandardAlertThreshold(ContextDescriptor cd, AlertData alert) {
        if (alert.getOperator().isBoolean()) {
            return alert.getOperator().getLocalizedMessage();
        } else {
            StringBuilder sb = new StringBuilder();
            // The threshold number is formatted with the greeks format from AlertColumnFormatter.
            DataFormatters.DEFAULT.appendOperatorAndThreshold(sb, alert, AlertColumnFormatter.getGreeksFormat(cd));
            return sb.toString();
        }
    }

    private static String getEventAlertThreshold(AlertData alert) {
        // The alert's offset is mapped to an EventAlertOffset, and that offset's book name is the
        // whole text.
        EventAlertOffset offset = EventAlertOffset.valueOf(alert.getOffset());
        return offset.getAlertBookName();
    }

    private static String getMarketAlertThreshold(ContextDescriptor cd, AlertData alert) {
        return String.format(MARKET_THRESHOLD, getField(alert), getStandardAlertThreshold(cd, alert));
    }

    private static String getPortfolioAlertThreshold(ContextDescriptor cd, AlertData alert) {
        return String.format(PORTFOLIO_THRESHOLD, getField(alert), getStandardAlertThreshold(cd, alert));
    }

    private static String getField(AlertData alert) {
        return DataFormatters.DEFAULT.getAlertFieldName(alert);
    }

    private static String getThinkScriptAlertThreshold(ContextDescriptor cd, AlertData alert) {
        String alertThreshold = getStandardAlertThreshold(cd, alert);
        // If the stored expression does not parse, only the operator and threshold are returned.
        // Otherwise the expression extracted from the script body comes first, as in the "%1$s
        // %2$s" default.
        ThinkScriptRequest scriptRequest = ThinkScriptRequest.parse(alert.getExpressionAndAP());
        if (scriptRequest != null) {
            String expression = ScriptBodyUtils.extractExpressionFromScriptBody(scriptRequest.getFormula());
            return String.format(THINK_SCRIPT_THRESHOLD, expression, alertThreshold);
        }
        return alertThreshold;
    }

    private static String getWatchListAlertThreshold(AlertData alert) {
        // The watch-list event type's message fills the single placeholder in the template.
        return String.format(WATCH_LIST_THRESHOLD, alert.getWatchListEventType().getMessage());
    }

}
