/*
 * Enumerates the kinds of alert. Each kind carries a fixed English name, returned by toString, and
 * a gui name taken from the nested Constants holder. The gui names are fetched through
 * LocalizerHook.getString_u once, when Constants is initialized, and stay fixed afterwards. EVENT
 * and PORTFOLIO_CALENDAR_EVENT share the calendar-event gui name but keep different toString
 * texts.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum AlertType {
    MARKET_DATA("Price condition", Constants.PRICE_CONDITION),
    NEWS("News", Constants.NEWS),
    THINKSCRIPT("Study", Constants.STUDY),
    PORTFOLIO("Portfolio metric", Constants.PORTFOLIO_METRIC),
    TIME("Time", Constants.TIME),
    DRAWING("Drawing", Constants.DRAWING),
    EVENT("Calendar event", Constants.CALENDAR_EVENT),
    DYNAMIC_WATCHLIST("Dynamic Watchlist", Constants.DYNAMIC_WATCHLIST),
    DIGEST_WATCHLIST("Digest Watchlist", Constants.DIGEST_WATCHLIST),
    RATING_CHANGE("Rating change", Constants.RATING_CHANGE),
    PORTFOLIO_CALENDAR_EVENT("Portfolio Calendar event", Constants.CALENDAR_EVENT);

    /**
     * This field is separate from Enum.name(), which still returns the constant identifier such as
     * MARKET_DATA. The field only feeds toString, e.g. Price condition.
     */
    private final String name;
    private final String guiName;

    private AlertType(String name, String guiName) {
        this.name = name;
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The strings sit in a nested class because the enum constants are created before any static
     * field declared in the enum body, so such fields could not be passed to the constructors.
     * Constants is initialized on its first use, which happens while the constants are being
     * built.
     */
    private static class Constants {
        static final String PRICE_CONDITION = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.PriceCondition", "Price condition");
        static final String NEWS = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.News", "News");
        static final String STUDY = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.Study", "Study");
        static final String PORTFOLIO_METRIC = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.PortfolioMetric", "Portfolio metric");
        static final String TIME = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.Time", "Time");
        static final String DRAWING = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.Drawing", "Drawing");
        static final String CALENDAR_EVENT = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.CalendarEvent", "Calendar event");
        static final String DYNAMIC_WATCHLIST = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.DynamicWatchlist", "Dynamic Watchlist");
        static final String DIGEST_WATCHLIST = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.DigestWatchlist", "Digest Watchlist");
        static final String RATING_CHANGE = LocalizerHook.getString_u("commonorder.enums.AlertType.Constants.RatingChange", "Rating change");
    }
}
