/*
 * Defines the fixed set of system watch lists with ids 50 through 62 and indexes them by id and by
 * name. The private constructors register each instance in static collections as the constants are
 * created. Java runs static initializers in text order, so the collections must be declared above
 * the constants; otherwise they would still be null at registration. getTosSpecialList looks a
 * list up by id, and ALL_TOS_SPECIALS exposes a read-only view of the lists added to the combined
 * list.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A predefined system watch list
 */
public class TosSpecialList extends WatchList {
	private static final long serialVersionUID = 189756507871621374L;

	/**
	 * Keyed by watch list id and read by getTosSpecialList.
	 */
	private final static LongHashMap<TosSpecialList> special_lists_by_id = new LongHashMap<>();
	private final static Map<String, TosSpecialList> special_lists_by_name = new HashMap<>();
	/**
	 * Holds only lists built with addToAllLists true. ALL_BONDS is excluded, so this list ends up
	 * with twelve of the thirteen constants.
	 */
	private final static List<TosSpecialList> special_lists = new ArrayList<>();

	public static final TosSpecialList ALL_SYMBOLS = new TosSpecialList(50, "All Symbols");
	public static final TosSpecialList ALL_STOCKS = new TosSpecialList(51, "All Stocks");
	public static final TosSpecialList ALL_INDICES = new TosSpecialList(52, "All Indices");
	public static final TosSpecialList ALL_FUTURES = new TosSpecialList(53, "All Futures");
	public static final TosSpecialList ALL_FUNDS = new TosSpecialList(54, "All Funds");
	/**
	 * Passes false, so ALL_BONDS is still registered by id and name and getTosSpecialList(55)
	 * finds it, but it is left out of ALL_TOS_SPECIALS.
	 */
	public static final TosSpecialList ALL_BONDS = new TosSpecialList(55, "All Bonds", false);
	public static final TosSpecialList ALL_NON_COMMISSION_FOREX = new TosSpecialList(56, "All FX Non-commission Pairs");
	public static final TosSpecialList ALL_COMMISSION_FOREX = new TosSpecialList(57, "All FX Commission Pairs");
	public static final TosSpecialList ALL_OTC_STOCKS = new TosSpecialList(58, "All OTC Stocks");
	public static final TosSpecialList ALL_LISTED_STOCKS = new TosSpecialList(59, "All Listed Stocks");
	public static final TosSpecialList ALL_OPTIONABLE = new TosSpecialList(60, "All Optionable");
	public static final TosSpecialList ALL_NYSE_STOCKS = new TosSpecialList(61, "All NYSE Stocks");
	public static final TosSpecialList ALL_NASDAQ_STOCKS = new TosSpecialList(62, "All NASDAQ Stocks");
	/**
	 * A view over special_lists rather than a copy; it reflects the list as filled by the
	 * constants above.
	 */
	public static final List<TosSpecialList> ALL_TOS_SPECIALS = Collections.unmodifiableList(special_lists);

	public static TosSpecialList getTosSpecialList(int watch_list_id) {
		return special_lists_by_id.get(watch_list_id);
	}

	private TosSpecialList(int watch_list_id, String name) {
		this(watch_list_id, name, true);
	}

	private TosSpecialList(int watch_list_id, String name, boolean addToAllLists) {
		// Every special list passes the system user's id and the same fixed remaining arguments;
		// only the id and name vary.
		super(watch_list_id, UserKey.SYSTEM.getUserId(), 0L, 0, name, "");
		// put returns any previous mapping, so a constant reusing an id or name throws here during
		// class initialization. The clash therefore surfaces as an ExceptionInInitializerError on
		// first use of the class.
		if (special_lists_by_id.put(getWatchListId(), this) != null)
			throw new IllegalArgumentException("Duplicate id: " + getWatchListId());
		if (special_lists_by_name.put(getName(), this) != null)
			throw new IllegalArgumentException("Duplicate name: " + getName());
		if (addToAllLists) {
			special_lists.add(this);
		}
	}
}
