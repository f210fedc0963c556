package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class with useful methods to manipulate with option series.
 */
public class OptionSeriesHelper {
	private OptionSeriesHelper() {
	}

	/**
	 * Returns true if {@code OptionSeries} member has to be skipped.
	 * @param cd context descriptor.
	 * @param osm option series.
	 * @return true if provided {@link OptionSeries} member has to be skipped.
	 */
	public static boolean skipOptionSeriesMonth(ContextDescriptor cd, OptionSeries osm) {
		// Weekly and quarterly series share one setting. Mini series have their own setting.
		return calculateSkip(cd, osm.isWeeklyOption() || osm.isQuarterlyOption(), osm.isMiniOption());
	}

	/**
	 * Returns true if {@code Instrument} option member has to be skipped.
	 * @param cd context descriptor.
	 * @param instrument option instrument.
	 * @return true if provided {@link Instrument} option has to be skipped.
	 */
	public static boolean skipOption(ContextDescriptor cd, Instrument instrument) {
		// A null instrument is never skipped.
		return instrument != null && calculateSkip(cd, instrument.isWeekly() || instrument.isQuarterly(), instrument.isMiniOption());
	}

	/**
	 * Filters option series, returning the {@link OptionSeries} 
	 * that do not have to be skipped.
	 * @param cd context descriptor.
	 * @param original original option series.
	 * @return a collection of filtered option series. 
	 */
	public static Set<OptionSeries> filterSeries(ContextDescriptor cd, Collection<OptionSeries> original) {
		// A null input yields an empty set. Otherwise the result is a TreeSet, so it is sorted by
		// natural order and drops entries that compare equal.
		if (original == null) {
			return Collections.emptySet();
		}
		Set<OptionSeries> filtered = new TreeSet<>();
		for (OptionSeries osm : original) {
			if (!skipOptionSeriesMonth(cd, osm)) {
				filtered.add(osm);
			}
		}
		return filtered;
	}

	/**
	 * Regular series are never skipped. Others are skipped only when none of their applicable
	 * kinds is enabled, so a weekly mini series stays if either setting is on.
	 */
	private static boolean calculateSkip(ContextDescriptor cd, boolean isWQ, boolean isMini) {
		if (!isWQ && !isMini) {
			return false;
		}
		boolean showWQ = isWQ && UserProperties.get(cd, UserProperty.SHOW_WEEKLY_QUARTERLY_OPTIONS);
		boolean showMini = isMini && UserProperties.get(cd, UserProperty.SHOW_MINI_OPTIONS);
		return !showWQ && !showMini;
	}
}
