/*
 * Turns a calendar activity's event into one display string. format checks the object returned by
 * the activity's getID and dispatches on its type. Corporate actions go through a visitor that
 * writes a localized sentence into its result field. Economic events give their name. Custom
 * events give either a futures-liquidation contract description or their own name, depending on
 * the activity's category. Any other type raises IllegalArgumentException.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.CorporateActionVisitor;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.columns.CorporateActionColumnValues;
import com.fenvetro.tos.ui.user.columns.FuturesLiquidationActionColumnValues;

public class EventDetailsFormatter {
    /**
     * Only the static format entry point is meant to be used, so instances are not allowed.
     */
    private EventDetailsFormatter() {
    }

    public static String format(CalendarActivity activity) {
        // The returned object is the event itself, and the instanceof chain below picks the
        // formatting from its type.
        Object event = activity.getID();
        if (event instanceof CorporateAction) {
            return formatCorporateAction((CorporateAction)event);
        } else if (event instanceof EconodayEvent.Essence) {
            return ((EconodayEvent.Essence)event).getName();
        } else if (event instanceof CustomCalendarEvent) {
            CustomCalendarEvent custEvent = (CustomCalendarEvent)event;
            // The category check takes priority over the event's own name: a futures liquidation
            // activity shows a contract description built from the whole activity.
            return activity.getCategory().isFuturesLiquidation()
                    ? FuturesLiquidationActionColumnValues.getContractDescription(activity)
                    : custEvent.getName();
        } else {
            // A null event also ends up here, because instanceof is false for null, and the
            // message then reads "Unexpected event: null".
            throw new IllegalArgumentException("Unexpected event: " + event);
        }
    }

    private static String formatCorporateAction(CorporateAction corporateAction) {
        // Each call gets a new visitor because the visitor keeps its output in a field, and
        // sharing one would carry state between calls.
        CorporateActionFormatterVisitor visitor = new CorporateActionFormatterVisitor();
        corporateAction.accept(visitor);
        // If no visit method runs, this returns the empty string the field starts with.
        return visitor.getResult();
    }

    private static class CorporateActionFormatterVisitor implements CorporateActionVisitor {
        /**
         * Starting empty means getResult returns "" rather than null when nothing was visited.
         */
        private String result = "";

        @Override
        public void visit(DividendData dividend) {
            result = String.format(DIVIDEND_ON, dividend.getAmount(), dividend.getSymbol());
        }

        @Override
        public void visit(SplitData split) {
            // RatioValue turns the numerator and denominator into ratio text, which fills the
            // first slot of the pattern.
            String ratio = new CalActivityListUtil.RatioValue(split.getNumerator(), split.getDenominator()).getText();
            result = String.format(SPLIT_FOR, ratio, split.getSymbol());
        }

        @Override
        public void visit(EarningsData earnings) {
            String quater = CorporateActionColumnValues.getQuarter(earnings);
            // Status, quarter and symbol fill %1, %2 and %3 in that order, so the default pattern
            // reads "<status> earnings for <quarter> on <symbol>".
            result = String.format(EARNINGS_FOR, earnings.getStatus(), quater, earnings.getSymbol());
        }

        @Override
        public void visit(ConferenceCallData confCall) {
            result = confCall.getConfCallWebsite();
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * The patterns are resolved once, when the class initializes. Their positional specifiers let
     * a translation reorder the arguments.
     */
    private static final String SPLIT_FOR = LocalizerHook.getString_u("userbase.calendar.CorporateActionFormatterVisitor.SplitFor",
            "%1$s split for %2$s");
    /**
     * Under the default pattern, %1$f prints the amount with six decimals, so an amount of 0.25
     * for ABC gives "0.250000 dividend on ABC".
     */
    private static final String DIVIDEND_ON = LocalizerHook.getString_u("userbase.calendar.CorporateActionFormatterVisitor.DividendOn",
            "%1$f dividend on %2$s");
    private static final String EARNINGS_FOR = LocalizerHook.getString_u("userbase.calendar.CorporateActionFormatterVisitor.EarningsFor",
            "%1$s earnings for %2$s on %3$s");
}
