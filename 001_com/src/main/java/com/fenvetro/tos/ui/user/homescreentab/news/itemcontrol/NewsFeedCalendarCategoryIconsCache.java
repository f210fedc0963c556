/*
 * Caches one icon per calendar category for the news feed, built from a single
 * CalendarIconsFactory created with 5.0F. The shared instance is created lazily and hands out
 * icons through computeIfAbsent, so each category's icon is created once and then reused. Only six
 * built-in categories are supported: dividends, earnings, unconfirmed earnings, conference calls,
 * splits and Econoday.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CalendarIconsFactory;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

class NewsFeedCalendarCategoryIconsCache {

    private static NewsFeedCalendarCategoryIconsCache instance;

    private final CalendarIconsFactory iconsFactory = new CalendarIconsFactory(5.0F);
    private final Map<CalendarCategory, Icon> calendarCategoryIconMap = new HashMap<>();

    public static NewsFeedCalendarCategoryIconsCache getInstance() {
        // The instance is created on the first call, and later calls return the same one.
        if (instance == null) {
            instance = new NewsFeedCalendarCategoryIconsCache();
            return instance;
        }
        return instance;
    }

    private NewsFeedCalendarCategoryIconsCache() {
    }

    public Icon getCalendarCategoryIcon(CalendarCategory calendarCategory) {
        // Keys are matched by CalendarCategory equality. If createCalendarCategoryIcon throws for
        // a category, the exception passes through here and no entry is stored, so the next call
        // tries again.
        return calendarCategoryIconMap.computeIfAbsent(calendarCategory, this::createCalendarCategoryIcon);
    }

    private Icon createCalendarCategoryIcon(CalendarCategory calendarCategory) {
        if (calendarCategory.equals(BuiltInCalendarCategories.DIVIDENDS)) {
            return iconsFactory.getDividentsEventIcon();
        } else if (calendarCategory.equals(BuiltInCalendarCategories.EARNINGS)) {
            return iconsFactory.getEarningsEventIcon();
        } else if (calendarCategory.equals(BuiltInCalendarCategories.EARNINGS_UNCONFIRMED)) {
            return iconsFactory.getEarningsUnconfirmedEventIcon();
        } else if (calendarCategory.equals(BuiltInCalendarCategories.CONF_CALLS)) {
            return iconsFactory.getConferenceCallsEventIcon();
        } else if (calendarCategory.equals(BuiltInCalendarCategories.SPLITS)) {
            return iconsFactory.getSplitsEventIcon();
        } else if (calendarCategory.equals(BuiltInCalendarCategories.ECONODAY)) {
            return iconsFactory.getEconEventIcon();
        } else {
            // Any category outside the six above ends here, and the exception names it by its GUI
            // name.
            throw new IllegalArgumentException("Unexpected CalendarCategory:" + calendarCategory.getGuiName());
        }
    }
}
