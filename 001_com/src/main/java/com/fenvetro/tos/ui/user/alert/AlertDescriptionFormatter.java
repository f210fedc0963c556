/*
 * Builds the one-line text shown for an alert, picking a branch from the alert's kind flags and
 * filling a localized format string. getDescription is the only entry point; it checks the kinds
 * in a fixed order and hands off to a private helper for each kind. Event alerts branch again by
 * calendar category and corporate event type. Standard alerts pick one of 48 format constants from
 * four yes/no traits and then a trigger-time pair. The class keeps no mutable state; every format
 * is loaded once, when the class initializes, through LocalizerHook with an English default.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.CorporateEventType;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor.EventAlertDataVisitor;
import com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor.EventAlertDataVisitorFactory;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertUtils;
import com.fenvetro.tos.ui.user.alert.dialog.rating.RatingChangeAlertUtils;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

/**
 * A static-only utility: the private constructor stops instances, and every method works only on
 * the alert and context passed in.
 */
public class AlertDescriptionFormatter {

	private AlertDescriptionFormatter() {}

	/**
	 * Both formats take two positional arguments: the base description first, then the aggregation
	 * period shown in parentheses.
	 */
	private static final String THINK_SCRIPT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.ThinkScriptDescription", "%1$s (%2$s)");
	private static final String DRAWING_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.DrawingDescription", "%1$s (%2$s)");

	// the date/time parameters (%2$s) are calculated via: getScheduledTime(cd, alertData)
	private static final String PAYABLE_DIVIDENDS_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.PayableDividendsDescription", "Dividend Payable date for %1$s at %2$s");
	/**
	 * Like the payable format above, the second argument here is the text that getScheduledTime
	 * returns for the same alert.
	 */
	private static final String EX_DIVIDENDS_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.ExDividendsDescription", "Ex Dividend date for %1$s at %2$s");

	/**
	 * The any-time variants keep only the symbol slot and show no date; a corporate alert whose
	 * field is ANY_CORP_ACTION uses them.
	 */
	private static final String PAYABLE_DIVIDENDS_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.PayableDividendsAnyTimeDescription", "Dividend Payable date for %s");
	private static final String EX_DIVIDENDS_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.ExDividendsAnyTimeDescription", "Ex Dividend date for %s");

	/**
	 * Earnings, conference-call, split and futures-liquidation formats follow the same pair
	 * pattern: a timed form with symbol and date, and an any-time form with the symbol only.
	 */
	private static final String EARNINGS_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.EarningsDescription", "Earnings event for %1$s at %2$s");
	private static final String EARNINGS_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.EarningsAnyTimeDescription", "Any Earnings event for %s");

	private static final String CONFERENCE_CALLS_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.ConferenceCallsDescription", "Conference Call event for %1$s at %2$s");
	private static final String CONFERENCE_CALLS_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.ConferenceCallsAnyTimeDescription", "Any Conference Call event for %s");

	private static final String SPLITS_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.SplitsDescription", "Split date for %1$s at %2$s");
	private static final String SPLITS_ANNOUNCED_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.SplitsAnnouncedDescription", "Split announced date for %1$s at %2$s");

	private static final String SPLITS_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.SplitsAnyTimeDescription", "Split date for %s");
	private static final String SPLITS_ANNOUNCED_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.SplitsAnnouncedAnyTimeDescription", "Split announced date for %s");

	private static final String FUTURES_LIQUIDATION_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.FuturesLiquidationDescription",
		"Futures Liquidation event for %1$s at %2$s");
	private static final String FUTURES_LIQUIDATION_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.FuturesLiquidationAnyTimeDescription",
		"Any Futures Liquidation event for %s");

	/**
	 * The timed form takes only the event date, with no symbol. The any-time form has no
	 * placeholders and is returned as-is, without String.format.
	 */
	private static final String ECONODAY_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.EconodayDescription", "Econoday event on %s");
	private static final String ECONODAY_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.EconodayAnyTimeDescription", "Any Econoday event");

	/**
	 * The five custom formats share one argument layout (1 = notification text, 2 = category
	 * display name, 3 = scheduled time). Each leaves out the slots it does not need, so
	 * getCustomDescription can always pass the same three values.
	 */
	private static final String CUSTOM_TEXT_CATEGORY_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.CustomTextCategoryDescription", "\"%1$s\" %2$s at %3$s");
	private static final String CUSTOM_TEXT_CATEGORY_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.CustomTextCategoryAnyTimeDescription", "Any \"%1$s\" %2$s");
	private static final String CUSTOM_TEXT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.CustomTextDescription", "\"%1$s\" on %3$s");
	private static final String CUSTOM_TEXT_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.CustomTextAnyTimeDescription", "Any \"%1$s\"");
	private static final String CUSTOM_CATEGORY_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.CustomCategoryAnyTimeDescription", "Any %2$s");

	/**
	 * Slot layout shared by all standard formats: %1$s referenced alert id, %2$s quantity, %3$s
	 * composite, %4$s field, %5$s exchange id, %6$s trigger time. Each name lists the slots it
	 * keeps; %4$s appears in every one. A quantity slot only exists together with the composite
	 * slot.
	 */
	private static final String STANDARD_REPL_QTY_COMP_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeExchangeAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_QTY_COMP_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeExchangeAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s %5$s ANY TIME");

	private static final String STANDARD_REPL_QTY_COMP_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeExchangeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_QTY_COMP_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeExchangeDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s %5$s");

	private static final String STANDARD_REPL_QTY_COMP_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_QTY_COMP_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s ANY TIME");

	private static final String STANDARD_REPL_QTY_COMP_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_QTY_COMP_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingQtyCompositeDescription",
		"(Replacing #%1$s) ALERT ON %2$s %3$s %4$s");

	private static final String STANDARD_REPL_COMP_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeExchangeAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_COMP_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeExchangeAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s %5$s ANY TIME");

	private static final String STANDARD_REPL_COMP_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeExchangeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_COMP_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeExchangeDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s %5$s");

	private static final String STANDARD_REPL_COMP_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_COMP_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s ANY TIME");

	private static final String STANDARD_REPL_COMP_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_COMP_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingCompositeDescription",
		"(Replacing #%1$s) ALERT ON %3$s %4$s");

	private static final String STANDARD_REPL_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingExchangeAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingExchangeAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %4$s %5$s ANY TIME");

	private static final String STANDARD_REPL_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingExchangeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingExchangeDescription",
		"(Replacing #%1$s) ALERT ON %4$s %5$s");

	private static final String STANDARD_REPL_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingAnyTimeSubmitDescription",
		"(Replacing #%1$s) ALERT ON %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_REPL_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingAnyTimeDescription",
		"(Replacing #%1$s) ALERT ON %4$s ANY TIME");

	private static final String STANDARD_REPL_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingSubmitDescription",
		"(Replacing #%1$s) ALERT ON %4$s SUBMIT AT %6$s");

	private static final String STANDARD_REPL_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardReplacingDescription", "(Replacing #%1$s) ALERT ON %4$s");

	/**
	 * The non-replacing forms mirror the replacing ones, minus the "(Replacing #%1$s)" prefix.
	 * Argument 1 is still passed and simply goes unused.
	 */
	private static final String STANDARD_QTY_COMP_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeExchangeAnyTimeSubmitDescription",
		"ALERT ON %2$s %3$s %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_QTY_COMP_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeExchangeAnyTimeDescription",
		"ALERT ON %2$s %3$s %4$s %5$s ANY TIME");

	private static final String STANDARD_QTY_COMP_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeExchangeSubmitDescription",
		"ALERT ON %2$s %3$s %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_QTY_COMP_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeExchangeDescription",
		"ALERT ON %2$s %3$s %4$s %5$s");

	private static final String STANDARD_QTY_COMP_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeAnyTimeSubmitDescription",
		"ALERT ON %2$s %3$s %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_QTY_COMP_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeAnyTimeDescription",
		"ALERT ON %2$s %3$s %4$s ANY TIME");

	private static final String STANDARD_QTY_COMP_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeSubmitDescription",
		"ALERT ON %2$s %3$s %4$s SUBMIT AT %6$s");

	private static final String STANDARD_QTY_COMP_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardQtyCompositeDescription", "ALERT ON %2$s %3$s %4$s");

	private static final String STANDARD_COMP_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeExchangeAnyTimeSubmitDescription",
		"ALERT ON %3$s %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_COMP_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeExchangeAnyTimeDescription",
		"ALERT ON %3$s %4$s %5$s ANY TIME");

	private static final String STANDARD_COMP_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeExchangeSubmitDescription",
		"ALERT ON %3$s %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_COMP_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeExchangeDescription", "ALERT ON %3$s %4$s %5$s");

	private static final String STANDARD_COMP_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeAnyTimeSubmitDescription",
		"ALERT ON %3$s %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_COMP_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeAnyTimeDescription", "ALERT ON %3$s %4$s ANY TIME");

	private static final String STANDARD_COMP_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeSubmitDescription", "ALERT ON %3$s %4$s SUBMIT AT %6$s");

	private static final String STANDARD_COMP_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardCompositeDescription", "ALERT ON %3$s %4$s");

	private static final String STANDARD_EXCH_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardExchangeAnyTimeSubmitDescription",
		"ALERT ON %4$s %5$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_EXCH_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardExchangeAnyTimeDescription", "ALERT ON %4$s %5$s ANY TIME");

	private static final String STANDARD_EXCH_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardExchangeSubmitDescription", "ALERT ON %4$s %5$s SUBMIT AT %6$s");

	private static final String STANDARD_EXCH_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardExchangeDescription", "ALERT ON %4$s %5$s");

	private static final String STANDARD_ANY_TIME_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardAnyTimeSubmitDescription", "ALERT ON %4$s ANY TIME SUBMIT AT %6$s");

	private static final String STANDARD_ANY_TIME_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardAnyTimeDescription", "ALERT ON %4$s ANY TIME");

	private static final String STANDARD_SUBMIT_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardSubmitDescription", "ALERT ON %4$s SUBMIT AT %6$s");

	private static final String STANDARD_DESC = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.StandardDescription", "ALERT ON %4$s");


	/**
	 * Message texts for the IllegalArgumentException thrown by the two switch defaults; the single
	 * %s receives the unmatched enum value.
	 */
	private static final String UNEXPECTED_CALENDAR_CATEGORY_TYPE = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.UnexpectedCalendarCategoryType", "Unexpected CalendarCategoryType: %s");
	private static final String UNEXPECTED_EVENT_TYPE = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.UnexpectedEventType", "Unexpected EventType: %s");

	/**
	 * In the news formats the first %s is a symbol or watch-list name, and the second is the raw
	 * sources string from the alert.
	 */
	private static final String NEWS_ON = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.NewsOn", "News on %s from %s");

	private static final String ALL_NEWS_ON = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.AllNewsOn", "All News from %s");

	private static final String NEWS_ON_ALL_NEWS_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.NewsOnAllNewsProviders", "News on %s from All news providers");

	private static final String ALL_NEWS_ON_ALL_NEWS_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.AllNewsOnAllNewsProviders", "All News from All news providers");

	private static final String NEWS_FOR = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.NewsFor", "News for %s from %s");

	private static final String NEWS_FOR_ALL_NEWS_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.NewsForAllNewsProviders", "News for %s from All news providers");


	/**
	 * Rating formats put the symbol or watch-list name first and the provider description second;
	 * the "All ..." forms drop the slot that the all-providers case makes redundant.
	 */
	private static final String RATING_CHANGE_OF = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.RatingChangeOn", "The rating of %1$s provided by %2$s");

	private static final String RATING_CHANGE_OF_ALL_RATING_CHANGE_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.RatingChangeOnAllRatingChangeProviders", "The rating of %s provided by All rating providers");

	private static final String ALL_RATING_CHANGE_FROM_ALL_RATING_CHANGE_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.AllRatingChangeOnAllRatingChangeProviders", "All ratings from All rating providers");

	private static final String RATING_CHANGE_FOR = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.RatingChangeFor", "The rating of symbols from %1$s watchlist provided by %2$s");

	private static final String RATING_CHANGE_FOR_ALL_RATING_CHANGE_PROVIDERS = LocalizerHook.getString_u(
		"userbase.alert.AlertDescriptionFormatter.RatingChangeForAllRatingChangeProviders", "The rating of symbols from %s watchlist provided by All rating providers");

	/**
	 * Used when no symbol is set but specific providers are chosen; its single slot holds the
	 * provider description text.
	 */
	private static final String ALL_RATING_CHANGE_OF = LocalizerHook.getString_u(
			"userbase.alert.AlertDescriptionFormatter.AllRatingChangeOn", "All ratings of %s");


	/**
	 * Returns the display text for any alert. privacyCheck only matters for portfolio alerts,
	 * where it allows masked account codes. Some branches return "" or null rather than text, so
	 * callers must handle both.
	 */
	public static String getDescription(AlertData alert, ContextDescriptor cd, boolean privacyCheck) {
		// The checks run in order and the first match wins. An alert that reports more than one
		// kind is described by the earliest matching branch, so reordering these lines changes the
		// output.
		if (alert.isEventAlert())
			return getEventAlertDescription(cd, alert);
		if (alert.isMarketAlert())
			return getMarketAlertDescription(alert);
		if (alert.isPortfolio())
			return getPortfolioAlertDescription(cd, alert, privacyCheck);
		// Volume alerts reuse the thinkScript description: the composite, plus the aggregation
		// period when the stored expression parses.
		if (alert.isVolumeAlert())
			return getThinkScriptAlertDescription(alert);
		if (alert.isHighLowAlert())
			return getHighLowAlertDescription(alert);

		if (alert.isThinkScriptAlert())
			return getThinkScriptAlertDescription(alert);
		if (alert.isDrawing())
			return getDrawingAlertDescription(alert);
		// Dynamic and digest watch-list alerts share one branch, and both show only the watch-list
		// name.
		if (alert.isDynamicWatchListAlert() || alert.isDigestWatchListAlert())
			return getWatchListAlertDescription(cd, alert);
		if (alert.isNewsAlert())
			return getNewsAlertDescription(cd, alert);
		if (alert.isRatingChangeAlert())
			return getRatingChangeAlertDescription(cd, alert);
		// A field check rather than a kind flag. It is only reached when none of the flags above
		// matched, so LAST_OFF_CLOSE alerts of an earlier kind never get here.
		if (alert.getField() == AlertField.LAST_OFF_CLOSE)
			return getLastOffCloseAlertDescription(alert);
		// Everything left over gets the slot-based standard format built from quantity, composite,
		// field, exchange and trigger time.
		return getStandardAlertDescription(alert);
	}

	/**
	 * Market alerts show only the composite (spread, quantity and legs), with no field or time.
	 */
	private static String getMarketAlertDescription(AlertData alertData) {
		return getCompositeDescription(alertData);
	}

	/**
	 * Lists the account codes of a portfolio alert as a single comma-joined string.
	 */
	private static String getPortfolioAlertDescription(ContextDescriptor cd, AlertData alertData, boolean privacyCheck) {
		Set<AccountKey> accountKeys = alertData.getAccountKeys();
		// A null key set gives an empty description instead of an error. An empty set also gives
		// "", because joining no elements yields the empty string.
		if (accountKeys == null)
			return "";
		// Masked codes are used only when the caller asks for a privacy check and the context also
		// has privacy mode on; if either is false, the full account codes are shown.
		boolean isPrivacy = privacyCheck && PrivacyModeProperty.KEY.isPrivacy(cd);
		// Codes are joined with "," and no space, in the set's iteration order. For example, two
		// keys with codes A1 and B2 give "A1,B2" or "B2,A1", depending on that order.
		return accountKeys.stream()
			.map(isPrivacy ? AccountKey::getSecureAccountCode : AccountKey::getAccountCode)
			.collect(Collectors.joining(","));
	}

	/**
	 * Starts from the composite text and, if the stored expression parses as a thinkScript
	 * request, adds its aggregation period in parentheses.
	 */
	private static String getThinkScriptAlertDescription(AlertData alertData) {
		String compositeDescription = getCompositeDescription(alertData);
		ThinkScriptRequest scriptRequest = ThinkScriptRequest.parse(alertData.getExpressionAndAP());
		// When parse returns null, the plain composite text is returned without the parenthesised
		// suffix.
		if (scriptRequest != null)
			return String.format(THINK_SCRIPT_DESC, compositeDescription, scriptRequest.getAggregationPeriod());
		return compositeDescription;
	}

	/**
	 * A drawing alert's symbol is read as a candle symbol, so both the base symbol and the chart
	 * period come from that one string. The period is wrapped as a ChartAggregationPeriod to fill
	 * the second slot.
	 */
	private static String getDrawingAlertDescription(AlertData alertData) {
		CandleSymbol candleSymbol = CandleSymbol.valueOf(alertData.getSymbol());
		ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.create(candleSymbol.getPeriod());
		return String.format(DRAWING_DESC, FutureUtil.dropDefaultNamespace(candleSymbol.getBaseSymbol()),
			aggregationPeriod);
	}

	/**
	 * Returns null rather than "" when no watch list with the alert's id exists in this context.
	 */
	private static String getWatchListAlertDescription(ContextDescriptor cd, AlertData alert) {
		WatchList watchList = WatchListAgent.getWatchList(cd, alert.getWatchListId());
		return watchList == null ? null : watchList.getName();
	}

	/**
	 * Routes an event alert by the calendar category taken from its data. Categories other than
	 * the four listed here end in an IllegalArgumentException built from
	 * UNEXPECTED_CALENDAR_CATEGORY_TYPE.
	 */
	private static String getEventAlertDescription(ContextDescriptor cd, AlertData alertData) {
		CalendarCategoryType categoryType = EventAlertDataVisitorFactory.getCategoryTypeFromAlertData(alertData);
		switch (categoryType) {
			case CORPORATE:
				return getCorporateDescription(cd, alertData);
			case ECONODAY:
				return getEconodayDescription(cd, alertData);
			case FUTURES_LIQUIDATION:
				return getFuturesLiquidationDescription(cd, alertData);
			case CUSTOM:
				return getCustomDescription(cd, alertData);
			default:
				throw new IllegalArgumentException(String.format(UNEXPECTED_CALENDAR_CATEGORY_TYPE, categoryType));
		}
	}

	/**
	 * Picks a format by corporate event type, then chooses between its any-time and timed forms.
	 */
	private static String getCorporateDescription(ContextDescriptor cd, AlertData alertData) {
		CorporateEventType eventType = alertData.getReferencedEventType();
		// With no referenced event type there is nothing to describe, so an empty string is
		// returned before the symbol is read.
		if (eventType == null)
			return "";
		String symbol = FutureUtil.dropDefaultNamespace(alertData.getSymbol());
		// ANY_CORP_ACTION marks an alert meant for every occurrence of the event, so the any-time
		// format is used and no scheduled time is computed.
		boolean isAny = alertData.getField() == AlertField.ANY_CORP_ACTION;
		switch (eventType) {
			case DIVIDEND:
				return createDividendString(cd, alertData, symbol, isAny);
			case EARNING:
				return isAny ? String.format(EARNINGS_ANY_TIME_DESC, symbol) :
						String.format(EARNINGS_DESC, symbol, getScheduledTime(cd, alertData));
			case CONF_CALL:
				return isAny ? String.format(CONFERENCE_CALLS_ANY_TIME_DESC, symbol) :
						String.format(CONFERENCE_CALLS_DESC, symbol, getScheduledTime(cd, alertData));
			case SPLIT:
				return createSplitString(cd, alertData, symbol, isAny);
			default:
				throw new IllegalArgumentException(String.format(UNEXPECTED_EVENT_TYPE, eventType));
		}
	}

	/**
	 * Only EX_DIVIDEND picks the ex-dividend wording; every other date type, null included, falls
	 * to the payable-date wording.
	 */
	private static String createDividendString(ContextDescriptor cd, AlertData alertData, String symbol, boolean isAny) {
		if (alertData.getCorporateEventDateType() == AlertData.CorporateEventDateType.EX_DIVIDEND) {
			return isAny ? String.format(EX_DIVIDENDS_ANY_TIME_DESC, symbol) :
					String.format(EX_DIVIDENDS_DESC, symbol, getScheduledTime(cd, alertData));
		} else {
			return isAny ? String.format(PAYABLE_DIVIDENDS_ANY_TIME_DESC, symbol) :
					String.format(PAYABLE_DIVIDENDS_DESC, symbol, getScheduledTime(cd, alertData));
		}
	}

	/**
	 * Only the SPLIT date type picks the split-date wording; any other value, null included, is
	 * described as the split announcement date.
	 */
	private static String createSplitString(ContextDescriptor cd, AlertData alertData, String symbol, boolean isAny) {
		if (alertData.getCorporateEventDateType() == AlertData.CorporateEventDateType.SPLIT) {
			return isAny ? String.format(SPLITS_ANY_TIME_DESC, symbol) :
					String.format(SPLITS_DESC, symbol, getScheduledTime(cd, alertData));
		} else {
			return isAny ? String.format(SPLITS_ANNOUNCED_ANY_TIME_DESC, symbol) :
					String.format(SPLITS_ANNOUNCED_DESC, symbol, getScheduledTime(cd, alertData));
		}
	}

	/**
	 * ANY_ECONODAY gives the fixed text. Any other field is formatted with the scheduled time, and
	 * no symbol is used.
	 */
	private static String getEconodayDescription(ContextDescriptor cd, AlertData alertData) {
		boolean isAny = alertData.getField() == AlertField.ANY_ECONODAY;
		return isAny ? ECONODAY_ANY_TIME_DESC : String.format(ECONODAY_DESC, getScheduledTime(cd, alertData));
	}

	/**
	 * Same pattern as the corporate branches: ANY_FUTURES_LIQUIDATION selects the symbol-only
	 * form, and any other field adds the scheduled time.
	 */
	private static String getFuturesLiquidationDescription(ContextDescriptor cd, AlertData alertData) {
		String symbol = FutureUtil.dropDefaultNamespace(alertData.getSymbol());
		boolean isAny = alertData.getField() == AlertField.ANY_FUTURES_LIQUIDATION;
		return isAny ? String.format(FUTURES_LIQUIDATION_ANY_TIME_DESC, symbol)
				: String.format(FUTURES_LIQUIDATION_DESC, symbol, getScheduledTime(cd, alertData));
	}

	/**
	 * The one-slot list is an out-parameter: getCustomDescriptionFormat returns the format and
	 * also stores the category it resolved, possibly null, for use here.
	 */
	private static String getCustomDescription(ContextDescriptor cd, AlertData alertData) {
		List<CalendarCategory> categories = new ArrayList<>(1);
		String format = getCustomDescriptionFormat(cd, alertData, categories);
		// get(0) relies on getCustomDescriptionFormat adding exactly one entry on each of its
		// paths before it returns.
		CalendarCategory category = categories.get(0);
		// All three arguments are always computed, including the scheduled time, even when the
		// chosen format ignores some of them. A null category passes null into slot 2, which only
		// the category formats use.
		return String.format(format, alertData.getNotificationText(), category != null ? category.getGuiName() : null,
				getScheduledTime(cd, alertData));
	}

	/**
	 * Chooses among the custom formats and records the resolved category in categoryOutput; the
	 * caller depends on that side effect.
	 */
	private static String getCustomDescriptionFormat(ContextDescriptor cd, AlertData alertData, List<CalendarCategory>
			categoryOutput) {
		// A non-zero calendar id means the alert targets a custom calendar. If the category is
		// found, the result is "Any <category>". If it is not found, the format is "", so the
		// final description is an empty string.
		if (alertData.getCalendarId() != 0) {
			CalendarCategory category = CalendarCategory.findByCustomCalendarId(alertData.getCalendarId());
			categoryOutput.add(category);
			if (category != null)
				return CUSTOM_CATEGORY_ANY_TIME_DESC;
			return "";
		} else {
			// With no calendar id, a CUSTOM-type visitor decides both the category and whether the
			// alert is tied to a concrete event.
			EventAlertDataVisitor dataVisitor = EventAlertDataVisitorFactory.createVisitorByType(cd,
					CalendarCategoryType.CUSTOM, null);
			CalendarCategory category = dataVisitor.getCalendarCategory(alertData);
			categoryOutput.add(category);
			// An alert that is not concrete gets an any-time form. Whether a category was found
			// then decides if the category name appears.
			boolean isAny = !dataVisitor.isConcreteAlertData(alertData);
			if (category != null) {
				return isAny ? CUSTOM_TEXT_CATEGORY_ANY_TIME_DESC : CUSTOM_TEXT_CATEGORY_DESC;
			} else {
				return isAny ? CUSTOM_TEXT_ANY_TIME_DESC : CUSTOM_TEXT_DESC;
			}
		}
	}

	/**
	 * Formats all six standard slots up front and lets the chosen format pick which ones appear,
	 * since String.format ignores unused positional arguments.
	 */
	private static String getStandardAlertDescription(AlertData alert) {
		long alertId = alert.getRefAlertId();
		String quantity = CommonFormatters.formatQuantity(alert.getQuantity());
		String composite = getCompositeDescription(alert);
		String field = getField(alert);
		// The BEST exchange is shown as an empty string, matching the format choice below, which
		// drops the exchange slot for BEST.
		String exchange = alert.getExchange() != Exchange.BEST ? alert.getExchange().getId() : "";
		// A trigger time of 0 means none is set. It becomes "", and chooseFormatByTriggerTime then
		// picks a form without "SUBMIT AT".
		String triggerTime = alert.getTriggerTime() != 0 ? CommonFormatters.formatDateTime(alert.getTriggerTime()) : "";
		String format = getStandardAlertDescriptionFormat(alert);
		// Example: ref id 0, a non-time alert, quantity 1, exchange BEST, trigger time 0, not
		// any-time. The result is STANDARD_COMP_DESC, which gives "ALERT ON <composite> <field>".
		return String.format(format, alertId, quantity, composite, field, exchange, triggerTime);
	}

	/**
	 * Four traits pick a family: replacing (ref id non-zero), composite (not a time alert),
	 * quantity (not 1), and exchange (not BEST). The trigger settings then pick one of four
	 * members.
	 */
	private static String getStandardAlertDescriptionFormat(AlertData alert) {
		boolean isReplacing = alert.getRefAlertId() != 0;
		boolean isComposite = !alert.isTimeAlert();
		// A quantity of 1 is implied and left out. For example, 100 enables the quantity slot, but
		// only when the composite slot is also present.
		boolean isQuantity = alert.getQuantity() != 1;
		boolean isExchange = alert.getExchange() != Exchange.BEST;
		// Example: ref id 42, a non-time alert, quantity 100, exchange not BEST, trigger time set,
		// not any-time. The path is replacing, composite, quantity, exchange, then the submit
		// form, giving "(Replacing #42) ALERT ON <qty> <composite> <field> <exch> SUBMIT AT
		// <time>".
		if (isReplacing) {
			if (isComposite) {
				if (isQuantity) {
					if (isExchange) {
						return chooseFormatByTriggerTime(alert, STANDARD_REPL_QTY_COMP_EXCH_ANY_TIME_SUBMIT_DESC,
							STANDARD_REPL_QTY_COMP_EXCH_ANY_TIME_DESC,
							STANDARD_REPL_QTY_COMP_EXCH_SUBMIT_DESC,
							STANDARD_REPL_QTY_COMP_EXCH_DESC);
					} else {
						return chooseFormatByTriggerTime(alert, STANDARD_REPL_QTY_COMP_ANY_TIME_SUBMIT_DESC,
							STANDARD_REPL_QTY_COMP_ANY_TIME_DESC,
							STANDARD_REPL_QTY_COMP_SUBMIT_DESC,
							STANDARD_REPL_QTY_COMP_DESC);
					}
				}
				if (isExchange) {
					return chooseFormatByTriggerTime(alert, STANDARD_REPL_COMP_EXCH_ANY_TIME_SUBMIT_DESC,
						STANDARD_REPL_COMP_EXCH_ANY_TIME_DESC,
						STANDARD_REPL_COMP_EXCH_SUBMIT_DESC,
						STANDARD_REPL_COMP_EXCH_DESC);
				} else {
					return chooseFormatByTriggerTime(alert, STANDARD_REPL_COMP_ANY_TIME_SUBMIT_DESC,
						STANDARD_REPL_COMP_ANY_TIME_DESC,
						STANDARD_REPL_COMP_SUBMIT_DESC,
						STANDARD_REPL_COMP_DESC);
				}
			} else {
				// Time alerts skip the quantity check entirely, so a quantity other than 1 never
				// shows for them.
				if (isExchange)
					return chooseFormatByTriggerTime(alert, STANDARD_REPL_EXCH_ANY_TIME_SUBMIT_DESC,
						STANDARD_REPL_EXCH_ANY_TIME_DESC,
						STANDARD_REPL_EXCH_SUBMIT_DESC,
						STANDARD_REPL_EXCH_DESC);
				return chooseFormatByTriggerTime(alert, STANDARD_REPL_ANY_TIME_SUBMIT_DESC,
					STANDARD_REPL_ANY_TIME_DESC,
					STANDARD_REPL_SUBMIT_DESC,
					STANDARD_REPL_DESC);
			}
		} else {
			if (isComposite) {
				if (isQuantity) {
					if (isExchange) {
						return chooseFormatByTriggerTime(alert, STANDARD_QTY_COMP_EXCH_ANY_TIME_SUBMIT_DESC,
							STANDARD_QTY_COMP_EXCH_ANY_TIME_DESC,
							STANDARD_QTY_COMP_EXCH_SUBMIT_DESC,
							STANDARD_QTY_COMP_EXCH_DESC);
					} else {
						return chooseFormatByTriggerTime(alert, STANDARD_QTY_COMP_ANY_TIME_SUBMIT_DESC,
							STANDARD_QTY_COMP_ANY_TIME_DESC,
							STANDARD_QTY_COMP_SUBMIT_DESC,
							STANDARD_QTY_COMP_DESC);
					}
				}
				if (isExchange) {
					return chooseFormatByTriggerTime(alert, STANDARD_COMP_EXCH_ANY_TIME_SUBMIT_DESC,
						STANDARD_COMP_EXCH_ANY_TIME_DESC,
						STANDARD_COMP_EXCH_SUBMIT_DESC,
						STANDARD_COMP_EXCH_DESC);
				} else {
					return chooseFormatByTriggerTime(alert, STANDARD_COMP_ANY_TIME_SUBMIT_DESC,
						STANDARD_COMP_ANY_TIME_DESC,
						STANDARD_COMP_SUBMIT_DESC,
						STANDARD_COMP_DESC);
				}
			} else {
				if (isExchange)
					return chooseFormatByTriggerTime(alert, STANDARD_EXCH_ANY_TIME_SUBMIT_DESC,
						STANDARD_EXCH_ANY_TIME_DESC,
						STANDARD_EXCH_SUBMIT_DESC,
						STANDARD_EXCH_DESC);
				return chooseFormatByTriggerTime(alert, STANDARD_ANY_TIME_SUBMIT_DESC,
					STANDARD_ANY_TIME_DESC,
					STANDARD_SUBMIT_DESC,
					STANDARD_DESC);
			}
		}
	}

	/**
	 * Combines two bits into four choices. Any-time with a trigger time gives "ANY TIME SUBMIT
	 * AT", any-time alone gives "ANY TIME", a trigger time alone gives "SUBMIT AT", and neither
	 * gives the bare form.
	 */
	private static String chooseFormatByTriggerTime(AlertData alert, String anySubmitTimeFormat,
												   String anyTimeFormat, String submitTimeFormat, String noTimeFormat) {
		if (alert.isTriggerAnyTime()) {
			if (alert.getTriggerTime() != 0)
				return anySubmitTimeFormat;
			return anyTimeFormat;
		}
		if (alert.getTriggerTime() != 0)
			return submitTimeFormat;
		return noTimeFormat;
	}

	/**
	 * Builds the spread, quantity and legs text with the DEFAULT_HIDE_NS formatter. The market,
	 * thinkScript and standard descriptions all reuse it.
	 */
	private static String getCompositeDescription(AlertData alert) {
		StringBuilder sb = new StringBuilder();
		DataFormatters.DEFAULT_HIDE_NS.appendCompositeDescription(sb, alert.getSpread(), alert.getQuantity(), alert.getLegs());
		return sb.toString();
	}

	/**
	 * Uses the DEFAULT formatter instance, not DEFAULT_HIDE_NS as the composite text does, so the
	 * two parts may render differently.
	 */
	private static String getField(AlertData alert) {
		StringBuilder sb = new StringBuilder();
		DataFormatters.DEFAULT.appendField(sb, alert);
		return sb.toString();
	}

	/**
	 * The scheduled time is treated as epoch milliseconds, wrapped in a Date, and formatted
	 * through AlertColumnFormatter's event-date format for this context.
	 */
	private static String getScheduledTime(ContextDescriptor cd, AlertData alertData) {
		return AlertColumnFormatter.formatEventDate(cd, new Date(alertData.getScheduledTime()));
	}

	/**
	 * The alert's expression field holds the news sources. It is resolved to decide the
	 * all-providers wording, but the raw string is what goes into the text.
	 */
	private static String getNewsAlertDescription(ContextDescriptor cd, AlertData alert) {
		String sources = alert.getExpressionAndAP();
		boolean allSources = NewsAlertUtils.isAllSources(NewsAlertUtils.resolveNewsSources(sources));
		// A watch-list id of 0 means the alert targets a symbol, or every symbol, rather than a
		// watch list.
		if (alert.getWatchListId() == 0) {
			String symbol = FutureUtil.dropDefaultNamespace(alert.getSymbol());
			if (allSources) {
				// Strings.isEmpty is true for both null and "", so an alert with no symbol is
				// described as covering all news.
				if (Strings.isEmpty(symbol))
					return ALL_NEWS_ON_ALL_NEWS_PROVIDERS;
				return String.format(NEWS_ON_ALL_NEWS_PROVIDERS, symbol);
			} else {
				if (Strings.isEmpty(symbol))
					return String.format(ALL_NEWS_ON,
							sources);
				return String.format(NEWS_ON,
						symbol, sources);
			}
		} else {
			// If the watch list cannot be found, its numeric id is shown instead. For example, an
			// id of 17 with a missing list gives "News for 17 from ...".
			WatchList watchList = WatchListAgent.getWatchList(cd, alert.getWatchListId());
			String watchListName = String.valueOf(
					watchList != null ? watchList.getName() : alert.getWatchListId());
			if (allSources)
				return String.format(NEWS_FOR_ALL_NEWS_PROVIDERS, watchListName);
			else
				return String.format(NEWS_FOR,
						watchListName, sources);
		}
	}

	/**
	 * Mirrors the news branches, but provider resolution and display both depend on the platform
	 * type taken from the context's global parameters.
	 */
	private static String getRatingChangeAlertDescription(ContextDescriptor cd, AlertData alert) {
		String ratingProviders = alert.getExpressionAndAP();
		GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
		PlatformDcType pType = gp.getPlatformDc();
		// The provider string is resolved for this platform and checked against its full set; a
		// match selects the "All rating providers" wording.
		boolean allSources = RatingChangeAlertUtils.isAllSources(RatingChangeAlertUtils.resolveRatingProviders(ratingProviders, pType), pType);
		if (alert.getWatchListId() == 0) {
			String symbol = FutureUtil.dropDefaultNamespace(alert.getSymbol());
			if (allSources) {
				if (Strings.isEmpty(symbol))
					return ALL_RATING_CHANGE_FROM_ALL_RATING_CHANGE_PROVIDERS;
				return String.format(RATING_CHANGE_OF_ALL_RATING_CHANGE_PROVIDERS, symbol);
			} else {
				// With no symbol but specific providers, the description covers all ratings from
				// those providers. The text comes from convertRatingProvidersToDescriptionString,
				// not from the raw expression.
				if (Strings.isEmpty(symbol))
					return String.format(ALL_RATING_CHANGE_OF,
						RatingChangeAlertUtils.convertRatingProvidersToDescriptionString(ratingProviders, pType));
				return String.format(RATING_CHANGE_OF,
					symbol, RatingChangeAlertUtils.convertRatingProvidersToDescriptionString(ratingProviders, pType));
			}
		} else {
			// As with news, a missing watch list falls back to its numeric id through
			// String.valueOf.
			WatchList watchList = WatchListAgent.getWatchList(cd, alert.getWatchListId());
			String watchListName = String.valueOf(
					watchList != null ? watchList.getName() : alert.getWatchListId());
			if (allSources)
				return String.format(RATING_CHANGE_FOR_ALL_RATING_CHANGE_PROVIDERS, watchListName);
			else
				return String.format(RATING_CHANGE_FOR,
						watchListName, RatingChangeAlertUtils.convertRatingProvidersToDescriptionString(ratingProviders, pType));
		}
	}

	/**
	 * High/low alerts are described by the symbol alone, after dropDefaultNamespace is applied.
	 */
	private static String getHighLowAlertDescription(AlertData alert) {
		return FutureUtil.dropDefaultNamespace(alert.getSymbol());
	}

	/**
	 * Same output as the high/low case: only the symbol after dropDefaultNamespace, with no field
	 * or time.
	 */
	private static String getLastOffCloseAlertDescription(AlertData alert) {
		return FutureUtil.dropDefaultNamespace(alert.getSymbol());
	}
}
