/*
 * Builds a sorted array of suffix entries over symbol descriptors and answers case-insensitive
 * prefix lookups from it. init feeds each descriptor's symbol and description through a
 * SuffixBuilder into an EntryBuilder, which sorts the entries by upper-cased suffix. A lookup
 * binary-searches for any entry whose text at its position starts with the pattern, then widens to
 * the first and last such entries. It copies that range into a per-thread scratch array, orders it
 * by rank for the pattern, and keeps the first entry per distinct descriptor. Before init, lookups
 * return an empty array.
 */
package com.fenvetro.smbpredict;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.BasicSymbolUtil;
import com.fenvetro.util.QuickSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SymbolSuffixArray {
	private static final Logging log = Logging.getLogging(SymbolSuffixArray.class);

	static {
		log.configureDebugEnabled(false);
	}

	private static final Comparator<Entry> ENTRY_COMPARATOR =
			(e1, e2) -> compareUpperCase(e1.suffix, e2.suffix);

	/**
	 * Orders by upper-cased characters, with the shorter string first on a tie, so "ab" equals
	 * "AB" and sorts before "AB1".
	 */
	private static int compareUpperCase(String a, String b) {
		int n = Math.min(a.length(), b.length());
		for (int i = 0; i < n; i++) {
			char c1 = Character.toUpperCase(a.charAt(i));
			char c2 = Character.toUpperCase(b.charAt(i));
			if (c1 != c2) {
				return c1 - c2;
			}
		}
		return a.length() - b.length();
	}

	/**
	 * Maximum length of symbol suffixes stored in the array.
	 */
	private static final int MAX_SYMBOL_LENGTH = 10;

	/**
	 * Maximum length of description suffixes stored in the array.
	 */
	private static final int MAX_DESCRIPTION_LENGTH = 15;

	/**
	 * Upper bound for the number of results returned by a single lookup.
	 */
	private static final int MAX_LIMIT = 500;

	/**
	 * It is safe to reuse array between different searches as soon as we copy entries from it right after
	 * LCP search is finished.
	 */
	private static final ThreadLocal<Entry[]> ARRAYS = new ThreadLocal<>();

	/**
	 * Replaces the cached array only when a larger size is requested, so the array may be longer
	 * than size; callers use just the first size slots.
	 */
	private static Entry[] getThreadLocalArray(int size) {
		Entry[] array = ARRAYS.get();
		if (array == null) {
			ARRAYS.set(array = new Entry[size]);
		}
		if (array.length < size) {
			ARRAYS.set(array = new Entry[size]);
		}
		return array;
	}

	// comparator holds the current pattern, so each thread uses its own instance
	private static final ThreadLocal<RelevanceComparator> RELEVANCE_COMPARATORS =
			ThreadLocal.withInitial(RelevanceComparator::new);

	@NotNull
	public static RelevanceComparator getThreadLocalComparator(CharSequence pattern) {
		RelevanceComparator comp = RELEVANCE_COMPARATORS.get();
		comp.setPattern(pattern);
		return comp;
	}

	private Entry[] pat = null;

	public void init(Collection<? extends SymbolDescriptor> descriptors) {
		long millis = System.currentTimeMillis();
		if (log.debugEnabled()) {
			log.debug("SymbolSuffixArray.init(), descriptors = " + descriptors.size());
		}

		EntryBuilder entryBuilder = new EntryBuilder();
		SuffixBuilder suffixBuilder = new SuffixBuilder(entryBuilder);

		for (SymbolDescriptor descriptor : descriptors) {
			entryBuilder.setDescriptor(descriptor);
			entryBuilder.setType(Entry.TYPE_SYMBOL);
			suffixBuilder.buildAll(descriptor.getSymbol(), MAX_SYMBOL_LENGTH);
			entryBuilder.setType(Entry.TYPE_DESC);
			suffixBuilder.buildWorded(descriptor.getDescription(), MAX_DESCRIPTION_LENGTH);
			suffixBuilder.buildWhole(descriptor.getDescription(), MAX_DESCRIPTION_LENGTH);
		}

		pat = entryBuilder.toArray();

		if (log.debugEnabled()) {
			log.debug("SymbolSuffixArray.init() = OK, array size = " + pat.length + ", built in " +
					(System.currentTimeMillis() - millis) + "ms");
		}
	}

	public SymbolDescriptor[] lookupLimited(CharSequence pattern, int limit) {
		Entry[] lookupResult = lookupEntryLimited(pattern, limit);
		SymbolDescriptor[] result = new SymbolDescriptor[lookupResult.length];
		for (int i = 0; i < lookupResult.length; i++) {
			result[i] = lookupResult[i].descr;
		}
		return result;
	}

	public Entry[] lookupEntryLimited(CharSequence pattern, int limit) {
		long millis = System.currentTimeMillis();
		if (log.debugEnabled()) {
			log.debug("Lookup entry limited, pattern = '" + pattern + "', limit = " + limit);
		}

		Entry[] lookupResult = lookupLimitedImpl(pattern, limit);

		if (log.debugEnabled()) {
			log.debug("Lookup limited = OK, size = " + lookupResult.length + ", finished in " +
					(System.currentTimeMillis() - millis) + "ms");
		}

		return lookupResult;
	}

	private Entry[] lookupLimitedImpl(CharSequence pattern, int limit) {
		if (pat == null || pat.length == 0) {
			return Entry.EMPTY_ARRAY;
		}

		int left = 0;
		int right = pat.length - 1;
		int ml, mr, mid;
		int c;
		Entry e;
		int t;
		int newt;

		// ml and mr count the leading pattern characters known to match the entries at the left
		// and right bounds. Comparisons at mid start after the smaller of the two.
		e = pat[left];
		ml = TextToolkit.longestCommonPrefix(pattern, 0, e.get(), e.pos);
		e = pat[right];
		mr = TextToolkit.longestCommonPrefix(pattern, 0, e.get(), e.pos);

		while (true) {
			if (left > right) {
				return Entry.EMPTY_ARRAY; // Not found
			}

			mid = left + (right - left) / 2;
			t = Math.min(ml, mr);
			e = pat[mid];
			// c is 0 when the pattern, compared case-insensitively, is a prefix of the entry's
			// full text from pos. The loop stops at the first such mid, or returns empty once the
			// bounds cross.
			c = TextToolkit.compare(pattern, t, e.get(), e.pos + t);
			newt = TextToolkit.longestCommonPrefix(pattern, t, e.get(), e.pos + t) + t;

			if (c > 0) {
				left = mid + 1;
				ml = newt;
			} else if (c < 0) {
				right = mid - 1;
				mr = newt;
			} else {
				break;
			}
		}

		// Saves the state at the found match so the rightmost search can restart from it after the
		// leftmost search overwrites left, right and mid.
		int tmpr = right;
		int tmpm = mid;
		int tmpt = t;

		// The leftmost match lies in [left, mid]. A match at mid pulls right down to mid, and a
		// miss moves left past it.
		right = mid;
		while (left < right) {
			mid = left + (right - left) / 2;
			t = Math.min(ml, mr);
			e = pat[mid];
			c = TextToolkit.compare(pattern, t, e.get(), e.pos + t);
			newt = TextToolkit.longestCommonPrefix(pattern, t, e.get(), e.pos + t) + t;

			if (c == 0) {
				right = mid;
				mr = newt;
			} else {
				left = mid + 1;
				ml = newt;
			}
		}
		int leftmost = left;

		left = tmpm;
		right = tmpr;
		mr = tmpt;
		ml = tmpt;
		while (left < right) {
			// Rounding up is required because a match sets left = mid. With rounding down, a match
			// when right == left + 1 would never shrink the range.
			mid = left + (right - left + 1) / 2;
			t = Math.min(ml, mr);
			e = pat[mid];
			c = TextToolkit.compare(pattern, t, e.get(), e.pos + t);
			newt = TextToolkit.longestCommonPrefix(pattern, t, e.get(), e.pos + t) + t;

			if (c == 0) {
				left = mid;
				ml = newt;
			} else {
				right = mid - 1;
				mr = newt;
			}
		}
		int rightmost = left;

		if (leftmost > rightmost) {
			throw new IllegalStateException("Leftmost > rightmost; leftmost = " +
					leftmost + "; rightmost = " + rightmost);
		}

		int len = rightmost - leftmost + 1;

		// Overwriting the shared array is fine because the kept entries are copied into a fresh
		// result before returning.
		Entry[] sorted = getThreadLocalArray(len);
		System.arraycopy(pat, leftmost, sorted, 0, len);

		QuickSort.sort(sorted, 0, len, getThreadLocalComparator(pattern));

		int count = 0;
		// Results are capped at 500 whatever the limit. A limit of 0 returns empty, and a negative
		// one makes the HashSet constructor throw IllegalArgumentException.
		limit = Math.min(limit, MAX_LIMIT);
		HashSet<SymbolDescriptor> set = new HashSet<>(limit);
		for (int i = 0; i < len && limit > 0; i++) {
			// Compacts in place: the highest-ranked entry for each descriptor moves to slot count,
			// and later ones for that descriptor are dropped.
			if (set.add(sorted[i].descr)) {
				sorted[count] = sorted[i];
				count++;
				limit--;
				if (log.debugEnabled()) {
					log.debug("Result: " + sorted[i]);
				}
			}
		}
		Entry[] result = new Entry[count];
		System.arraycopy(sorted, 0, result, 0, count);
		return result;
	}

	public static class Entry {
		/**
		 * The rank is a 16-bit char: bits 0-10 hold capped volume, 11 a description prefix match,
		 * 12 a positive price, 13 a symbol prefix match and 15 high priority. An exact symbol
		 * match sets both 13 and 15. Example: volume 5000, high priority and a positive price give
		 * 2047 + 4096 + 32768 = 38911.
		 */
		static final int NOT_FUTURE_MASK = 1 << 15;
		static final int SYMBOL_PREFIX_MASK = 1 << 13;
		static final int EXACT_MATCH_MASK = NOT_FUTURE_MASK | SYMBOL_PREFIX_MASK;
		static final int NOT_EMPTY_PRICE_MASK = 1 << 12;
		static final int DESCRIPTION_PREFIX_MASK = 1 << 11;
		/**
		 * Volumes are capped at 2 047 contracts for their contribution to the relevance score
		 */
		static final int VOLUME_THRESHOLD = (1 << 11) - 1;

		static final Entry[] EMPTY_ARRAY = new Entry[0];

		static final byte TYPE_SYMBOL = 0;
		static final byte TYPE_DESC = 1;

		final SymbolDescriptor descr;
		final byte type;
		/**
		 * Start index within the text from get(); the search compares from here on the full text,
		 * not on the capped suffix.
		 */
		final short pos;
		final String suffix;

		char baseRank;

		Entry(SymbolDescriptor descr, byte type, int pos, String suffix) {
			this.descr = descr;
			this.type = type;
			this.pos = (short) pos;
			this.suffix = suffix;

			initBaseRank();
		}

		String get() {
			return type == TYPE_SYMBOL ? descr.getSymbol() : descr.getDescription();
		}

		public SymbolDescriptor getSymbolDescriptor() {
			return descr;
		}

		char getRank(CharSequence pattern) {
			char rank = baseRank;
			rank |= symbolMatchMask(pattern);
			rank |= descriptionMatchMask(pattern);
			return rank;
		}

		@Override
		public String toString() {
			return "{descr=" + descr + ", type=" + type + ", pos=" + pos +
					", baseRank=" + Integer.toBinaryString(baseRank) + "}";
		}

		private void initBaseRank() {
			/*
			0-10 bits: volume, capped
			12 bit: price not empty
			15 bit: high priority type
			*/

			baseRank |= volumeMask() | typeMask() | notEmptyPriceMask();
		}

		private int volumeMask() {
			return descr.getVolume() >= VOLUME_THRESHOLD ? VOLUME_THRESHOLD : descr.getVolume();
		}

		private int typeMask() {
			return descr.isHighPriority() ? NOT_FUTURE_MASK : 0;
		}

		private int notEmptyPriceMask() {
			return descr.getPrice() > 0 ? NOT_EMPTY_PRICE_MASK : 0;
		}

		private int descriptionMatchMask(CharSequence pattern) {
			if (type == TYPE_DESC && pos == 0) {
				if (TextToolkit.isCaseInsensitivePrefix(descr.getDescription(), pattern)) {
					return DESCRIPTION_PREFIX_MASK;
				}
			}
			return 0;
		}

		/**
		 * A match is exact when the pattern length equals the symbol's length or the length of
		 * what BasicSymbolUtil.dropNamespace returns for it.
		 */
		private int symbolMatchMask(CharSequence pattern) {
			if (type == TYPE_SYMBOL && pos == 0) {
				if (TextToolkit.isCaseInsensitivePrefix(descr.getSymbol(), pattern)) {
					String symbol = descr.getSymbol();
					String symbolWithoutNs = BasicSymbolUtil.dropNamespace(symbol);
					boolean exactMatch = symbol.length() == pattern.length() ||
							symbolWithoutNs.length() == pattern.length();
					return exactMatch ? EXACT_MATCH_MASK : SYMBOL_PREFIX_MASK;
				}
			}
			return 0;
		}
	}

	private static class EntryBuilder implements SuffixBuilder.Handler {
		final List<Entry> entries = new ArrayList<>();

		SymbolDescriptor descriptor;
		byte entryType;

		@Override
		public void handle(String suffix, int pos) {
			// setDescriptor must precede any SuffixBuilder call. The most recent setType applies
			// to every entry added after it.
			if (descriptor == null) {
				throw new IllegalStateException("descriptor is null");
			}
			entries.add(new Entry(descriptor, entryType, pos, suffix));
		}

		EntryBuilder setDescriptor(SymbolDescriptor descriptor) {
			this.descriptor = descriptor;
			return this;
		}

		EntryBuilder setType(byte entryType) {
			this.entryType = entryType;
			return this;
		}

		Entry[] toArray() {
			entries.sort(ENTRY_COMPARATOR);
			return entries.toArray(new Entry[entries.size()]);
		}
	}

	public static class RelevanceComparator implements Comparator<Entry> {
		CharSequence pattern;

		void setPattern(CharSequence pattern) {
			this.pattern = pattern;
		}

		@Override
		public int compare(SymbolSuffixArray.Entry o1, SymbolSuffixArray.Entry o2) {
			// Reversing the operands sorts by descending rank; char operands keep the difference
			// from overflowing.
			return o2.getRank(pattern) - o1.getRank(pattern);
		}
	}
}
