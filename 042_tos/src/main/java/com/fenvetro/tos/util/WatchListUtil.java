/*
 * Classifies watch list ids into numeric ranges and names fixed predefined ids. It also visits
 * scan records to hand each result to a WatchListProcessor, and strips symbols a validator rejects
 * from simple watch lists. The category checks compare an id against the WL_ range starts, so
 * those starts must stay ascending for the ranges to stay disjoint. watchListAvailable and filter
 * don't use the id checks. filter rebuilds a watch list through WatchListBuilder only when the
 * validator rejects something; otherwise it returns the same instance.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class WatchListUtil {

	private static final Logging log = Logging.getLogging(WatchListUtil.class);

	public static final int MAX_NAME_LENGTH = 50;

	// explicit predefined watchlists IDs
	public static final int INDICES_ID = 10;
	public static final int FUTURES_ID = 11;
	public static final int INDICATORS_ID = 14;
	public static final int FX_ID = 15;
	/**
	 * These come from TosSpecialList constants rather than compile-time literals, so they equal 56
	 * and 57, and initializing WatchListUtil also initializes TosSpecialList.
	 */
	public static final int ALL_NON_COMMISSION_FX_ID = TosSpecialList.ALL_NON_COMMISSION_FOREX.getWatchListId();
	public static final int ALL_COMMISSION_FX_ID = TosSpecialList.ALL_COMMISSION_FOREX.getWatchListId();

	// explicit predefined local watchlists IDs
	public static final int CURRENT_ACCOUNT_POSITIONS_ID = 500;
	public static final int ALL_ACCOUNT_POSITIONS_ID = 501;
	public static final int COMPANY_PROFILE_ID = 502;
	public static final int LIKEFOLIO_ID = 503;
	/**
	 * Both ends are inclusive, because isSocialMediaCategory tests with <= on the second value.
	 */
	public static final Pair<Integer, Integer> SOCIAL_MEDIA_ID_RANGE = Pair.of(504, 510);

	//predefined watch list name prefix - e.g. Top10 Market Cap Japan
	public static final String TOP10_NAME_PREFIX = "Top10";

	// first "digit" for ID range corresponding to different categories
	private static final int WL_SYSTEM = 1;
	/**
	 * The checks below use these as lower bounds: system is [1,10), local is [500,1000), industry
	 * is [1000,1000000) and custom is 1000000 and up. An id such as INDICES_ID 10 or 100 falls in
	 * none of these checks.
	 */
	private static final int WL_TOS_INDICES = 10;
	private static final int WL_INDICES = 100;
	private static final int WL_LOCAL = 500; // account positions, company profile, etc
	private static final int WL_SIC = 1000;
	private static final int WL_NAICS = 100_000;
	public static final int WL_USERS = 1_000_000;

	public static final int WAIT_FOR_SYNC_PAIR = -1;

	private WatchListUtil() {}

	/**
	 * Any negative id counts as new; zero is neither new nor in any category, since system starts
	 * at 1.
	 */
	public static boolean isNew(int watchlist_id) {
		return watchlist_id < 0;
	}

	public static boolean isCustomCategory(int watchlist_id) {
		return watchlist_id >= WL_USERS;
	}

	public static boolean isSystemCategory(int watchlist_id) {
		return watchlist_id >= WL_SYSTEM && watchlist_id < WL_TOS_INDICES;
	}

	public static boolean isLocalCategory(int watchlist_id) {
		// For example, 503 (LIKEFOLIO_ID) is local, 505 is in the social media range and so is not
		// local, and 1000 is industry instead.
		return watchlist_id >= WL_LOCAL && watchlist_id < WL_SIC && !isSocialMediaCategory(watchlist_id);
	}

	public static boolean isSocialMediaCategory(int watchlist_id) {
		return watchlist_id >= SOCIAL_MEDIA_ID_RANGE.first && watchlist_id <= SOCIAL_MEDIA_ID_RANGE.second;
	}

	/**
	 * The range spans from the WL_SIC start to just below WL_USERS, so it takes in the WL_NAICS
	 * start as well: 1000 through 999,999.
	 */
	public static boolean isIndustryCategory(int watchlist_id) {
		return watchlist_id >= WL_SIC && watchlist_id < WL_USERS;
	}

	/**
	 * Visits scan records of the provider and passes each formula with its WatchListResult to the processor
	 */
	public static void watchListAvailable(DataProvider provider, WatchListProcessor wlp) {
		new RecordVisitor() {
			@Override
			public void visitScanRecord(ScanRecord rec, RecordCursor cur) {
				// getScan runs outside the try, so its exceptions propagate; only the symbol
				// decode, cast and processor call are guarded.
				Object value = rec.getScan(cur);
				try {
					String formula = cur.getDecodedSymbol();
					WatchListResult wlr = (WatchListResult) value;
					wlp.processWatchList(formula, wlr);
				} catch (Throwable t) {
					log.warn("Unable to deserialize WatchListResult", t);
				}
			}
		}.processData(provider);
	}

	/**
	 * @return new watch list object with unknown symbols filtered out if needed
	 */
	public static WatchList filter(WatchList watchList, Function<String, Boolean> validator) {
		// A non-simple watch list is returned unchanged without consulting the validator.
		if (!watchList.isSimple()) return watchList;
		List<String> symbols = WatchListModel.getSymbols(watchList);
		List<String> checkedSymbols = symbols.stream()
				.filter(validator::apply)
				.collect(Collectors.toList());
		// Both lists are ordered, so they are equal exactly when nothing was rejected. For
		// example, [AAPL, XYZ] with XYZ rejected gives [AAPL], which differs.
		if (!symbols.equals(checkedSymbols)) {
			// removeAll runs on a fresh copy, leaving the list from getSymbols untouched. What
			// remains is the rejected symbols, used only in the log message.
			symbols = new ArrayList<>(symbols);
			symbols.removeAll(checkedSymbols);
			log.warn("Ignoring attempt to add unknown symbols " + symbols + " to the watchlist #" + watchList.getWatchListId());
			// The rebuilt list starts from the original through WatchListBuilder; only its formula
			// is replaced here, built from the surviving symbols in their original order.
			WatchListModel model = WatchListModel.createSimpleModel(checkedSymbols);
			watchList = new WatchListBuilder(watchList)
					.setFormula(model.toFormula())
					.build();
		}
		return watchList;
	}
}
