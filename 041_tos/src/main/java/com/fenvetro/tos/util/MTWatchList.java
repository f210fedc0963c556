/*
 * Provides a fixed set of system-owned watch lists, one per listed MTNewsCategory, built once in
 * the static initializer. Each list takes its id and description from its category. Lookups by id
 * go through an IndexedSet keyed by that id. The constructor is private, so no other instances are
 * created here.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MTWatchList extends WatchList {

	private static final long serialVersionUID = 3538027274536213234L;

	
	private static final MTNewsCategory[] MIDNIGHT_TRADER_STORY_CATEGORY_VALUES = { //
		MTNewsCategory.ANALYST_DOWNGRADE, //
		MTNewsCategory.ANALYST_UPGRADE, //
		MTNewsCategory.AFTER_HOURS, //
		MTNewsCategory.PRE_MARKET, //
	};

	@SuppressWarnings("deprecation")
	private static final Indexer<Long, MTWatchList> ID_INDEXER = new IdIndexer();

	/**
	 * Keys each list by its watch list id; readResolve replaces a deserialized indexer with the
	 * static ID_INDEXER, so a single instance stays in use.
	 */
	@SuppressWarnings("deprecation")
	private static class IdIndexer extends NumberKeyIndexer<MTWatchList> implements Serializable {
		private static final long serialVersionUID = 6467745465040281991L;
		public long getNumberKey(MTWatchList value) { return value.getWatchListId(); }
		// resolve to a singleton instance for each deserialization of the reference
		protected Object readResolve() { return ID_INDEXER; }
    }

	private static final List<MTWatchList> VALUES;
	private static final IndexedSet<Long, MTWatchList> VALUES_BY_ID;
	static {
		// ID_INDEXER and the category array are declared above this block, so they are already set
		// when it runs; moving them below it would leave them null here.
		List<MTWatchList> values = new ArrayList<MTWatchList>(MIDNIGHT_TRADER_STORY_CATEGORY_VALUES.length);
		for (MTNewsCategory category : MIDNIGHT_TRADER_STORY_CATEGORY_VALUES) {
			values.add(new MTWatchList(category));
		}
		VALUES = Collections.unmodifiableList(values);
		VALUES_BY_ID = new IndexedSet<Long, MTWatchList>(ID_INDEXER, values);
	}

	public static List<MTWatchList> getLists() {
		return VALUES;
	}

	public static MTWatchList getList(int watchListId) {
		return VALUES_BY_ID.getByKey(watchListId);
	}

	public static boolean isMTWatchList(int watchListId) {
		return VALUES_BY_ID.containsKey(watchListId);
	}

	private final MTNewsCategory category;

	private MTWatchList(MTNewsCategory category) {
		super(category.getWatchListId(), UserKey.SYSTEM.getUserId(), 0, category.getDescription(), "");
		this.category = category;
	}

	public MTNewsCategory getCategory() {
		return category;
	}

}
