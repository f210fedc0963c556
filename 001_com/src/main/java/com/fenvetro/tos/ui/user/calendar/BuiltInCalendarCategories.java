/*
 * Defines the fixed calendar categories for dividends, earnings, conference calls, splits and
 * economic events. Each one pairs a localized label with a color resolver that takes its color and
 * icon from a calendar color scheme, plus an external key. The static block registers five of them
 * through addCategory and then initializes the shapes. Each resolver looks up the scheme from the
 * current look-and-feel on first use, unless updateColorScheme has already set one. getIcon and
 * getGuiName pick a variant icon or label from event data or a corporate event date type.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.chartdata.CorporateActionType;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class BuiltInCalendarCategories extends CalendarCategory {
    /**
     * The body is empty on purpose: calling any static method forces class initialization, which
     * runs the static registration block below.
     */
    public static void ensureInitialization() {}

    /**
     * Labels are looked up once, during class initialization, and kept in these constants.
     */
    private static final String DIVIDEND = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.Dividend", "Dividend");
    private static final String EARNINGS_LABEL = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.EarningsLabel", "Earnings");
    private static final String CONFERENCE_CALL = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.ConferenceCall", "Conference Call");
    private static final String SPLIT = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.Split", "Split");
    private static final String ECONODAY_EVENT = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.EconodayEvent", "Econoday event");

    // corporate event types
    private static final String EX_DIVIDEND = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.Ex_Dividend", "Ex Dividend");
    private static final String DIVIDEND_PAYABLE = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.Dividend_Payable", "Dividend Payable");
    private static final String SPLIT_ANNOUNCED = LocalizerHook.getString_u(
        "userbase.calendar.BuiltInCalendarCategories.Split_Announced", "Split Announced");

    /**
     * Static fields initialize in textual order, so the label constants above are already set when
     * these categories are built.
     */
    public static final CalendarCategory DIVIDENDS = new BuiltInCalendarCategories("DIVIDENDS", DIVIDEND,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getDividentsEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getDividentsEventIcon();
            }
        }, CorporateActionType.DIVIDEND);

    public static final CalendarCategory EARNINGS = new BuiltInCalendarCategories("EARNINGS", EARNINGS_LABEL,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getEarningsEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getEarningsEventIcon();
            }
        }, CorporateActionType.EARNINGS);

    /**
     * Shares the name, label, color and external key of EARNINGS and differs only in its icon. It
     * is never passed to addCategory, so it only supplies the unconfirmed-earnings icon used by
     * getIcon(Object).
     */
    public static final CalendarCategory EARNINGS_UNCONFIRMED = new BuiltInCalendarCategories("EARNINGS", EARNINGS_LABEL,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getEarningsEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getEarningsUnconfirmedEventIcon();
            }
        }, CorporateActionType.EARNINGS);

    public static final CalendarCategory CONF_CALLS = new BuiltInCalendarCategories("CONF_CALLS", CONFERENCE_CALL,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getConferenceCallsEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getConferenceCallsEventIcon();
            }
        }, CorporateActionType.CONFERENCE_CALL);

    public static final CalendarCategory SPLITS = new BuiltInCalendarCategories("SPLITS", SPLIT,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getSplitsEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getSplitsEventIcon();
            }
        }, CorporateActionType.SPLIT);

    /**
     * Its external key is the economic-calendar activity key rather than a corporate action type.
     */
    public static final CalendarCategory ECONODAY = new BuiltInCalendarCategories("ECONODAY", ECONODAY_EVENT,
        new MigCalendarColorResolver() {
            public Color getColor() {
                return getColorScheme().getEconEventColor();
            }

            public Icon getIcon() {
                return getColorScheme().getEconEventIcon();
            }
        }, EconodayCalendarActivity.ECONODAY_KEY);

    static {
        // Runs after every category field above has been assigned. EARNINGS_UNCONFIRMED is left
        // out, so only five categories are registered.
        addCategory(DIVIDENDS);
        addCategory(EARNINGS);
        addCategory(CONF_CALLS);
        addCategory(SPLITS);
        addCategory(ECONODAY);
        // initializes all the shapes that are included in the application
        CalShapes.initShapes();
    }

    protected BuiltInCalendarCategories(String name, String guiName, MigCalendarColorResolver colorResolver,
                                        Object externalKey) {
        super(name, guiName, colorResolver, externalKey, 0);
    }

    /**
     * The check looks only at the data, not at which category this is. For EarningsData whose
     * estimated type is UNCONFIRMED it returns the unconfirmed icon. Any other data, including
     * null, gets this category's own icon.
     */
    @Override
    public Icon getIcon(@Nullable Object data) {
        if (data instanceof EarningsData) {
            return ((EarningsData) data).getEstimatedEtype() == EarningsData.Etype.UNCONFIRMED
                ? EARNINGS_UNCONFIRMED.getIcon()
                : getIcon();
        }
        return getIcon();
    }

    /**
     * Identity comparison against DIVIDENDS and SPLITS picks a date-specific label. For example,
     * DIVIDENDS with PAYABLE gives "Dividend Payable", and SPLITS with SPLIT_ANNOUNCED gives
     * "Split Announced". Any other category, a null date type, or an unmatched constant falls
     * through to the category's own label.
     */
    public static String getGuiName(CalendarCategory calendarCategory,
                                    AlertData.CorporateEventDateType corporateEventDateType) {
        if (calendarCategory == DIVIDENDS && corporateEventDateType != null) {
            switch (corporateEventDateType) {
                case PAYABLE:
                    return DIVIDEND_PAYABLE;
                case EX_DIVIDEND:
                    return EX_DIVIDEND;
            }
        }
        if (calendarCategory == SPLITS && corporateEventDateType != null) {
            switch (corporateEventDateType) {
                case SPLIT:
                    return SPLIT;
                case SPLIT_ANNOUNCED:
                    return SPLIT_ANNOUNCED;
            }
        }
        return calendarCategory.getGuiName();
    }

    /**
     * Categories that are not built-in are left unchanged. A null scheme is ignored, so the
     * resolver keeps the scheme it already has, whether it was set earlier or resolved lazily.
     */
    public static void updateColorScheme(CalendarCategory category, MigCalendarColorScheme colorScheme) {
        if (category instanceof BuiltInCalendarCategories) {
            MigCalendarColorResolver resolver = (MigCalendarColorResolver) category.colorResolver;
            if (colorScheme != null) {
                resolver.setColorScheme(colorScheme);
            }
        }
    }

    /**
     * Each resolver instance caches its own scheme, which stays null until setColorScheme or the
     * first getColorScheme call.
     */
    abstract static class MigCalendarColorResolver implements ColorResolver {
        private MigCalendarColorScheme colorScheme;

        /**
         * Private, yet updateColorScheme can call it, because the enclosing top-level class can
         * reach private members of its nested classes.
         */
        private void setColorScheme(MigCalendarColorScheme colorScheme) {
            this.colorScheme = colorScheme;
        }

        /**
         * On the first call with no scheme set, it resolves the current look-and-feel's scheme and
         * caches it. A later look-and-feel change is not seen unless updateColorScheme sets a new
         * scheme.
         */
        protected MigCalendarColorScheme getColorScheme() {
            if (colorScheme == null) {
                colorScheme = resolveCurrentColorScheme();
            }
            return colorScheme;
        }

        private static MigCalendarColorScheme resolveCurrentColorScheme() {
            return LAFUtil.getCurrent().getColorScheme().getMigCalendarColorScheme();
        }
    }
}
