package com.fenvetro.tos.instruments;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.instument.Instruments;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Accumulates counts across add calls. The counters are plain unsynchronized longs, so feed one
 * instance from a single thread.
 */
public class InstrumentsStatsVisitor {
	private long totalInstruments;
	private long totalLists;
	private long futureInstruments;
	private long productInstruments;
	private long productLists;
	private long futureLists;
	private long otherLists;
	private long singleLists;

	/**
	 * Creates an instrument list statistics report for passed set of instruments.
	 * @param instrumentLists the instruments
	 * @param instrumentsComment the optional user comment, goes to report
	 * @return a report
	 */
	public static String report(List<Instruments> instrumentLists, String instrumentsComment) {
		InstrumentsStatsVisitor statsVisitor = new InstrumentsStatsVisitor();
		instrumentLists.forEach(statsVisitor::add);
		return statsVisitor.createReport(instrumentsComment);
	}

	/**
	 * Adds an instrument list to calculations.
	 * @param instruments a list of instruments, empty lists are skipped
	 */
	public void add(Instruments instruments) {
		// Empty lists change no counter, including totalLists.
		if (instruments.isEmpty()) {
			return;
		}
		totalLists++;
		List<Instrument> list = instruments.getInstruments();

		int size = list.size();
		totalInstruments += size;
		if (size == 1) {
			singleLists++;
		}

		// The first element classifies the whole list. A product flag takes precedence over a
		// future flag.
		Instrument underlying = list.get(0);
		if (underlying.isProduct()) {
			productLists++;
			productInstruments += size;
		} else if (underlying.isFuture()) {
			futureLists++;
			futureInstruments += size;
		} else {
			// Instruments of other lists still count in totalInstruments but in no per-type total.
			// So product plus future instruments can be less than totalInstruments.
			otherLists++;
		}
	}

    /**
     * Makes the statistic report without instrument list comments.
     * @return the statistic report
     */
    public String createReport() {
        return createReport("");
    }

    /**
     * Makes the statistic report for some previously added instruments.
     * @param instrumentsComment the instruments comment, goes to report
     * @return the statistic report
     */
    public String createReport(String instrumentsComment) {
	    // A blank comment is omitted. For example, 3 instruments with comment "x" start the report
	    // as "3 instruments (x) in ...".
	    return String.format(
	    		"%d instruments%s in %d lists (lists by underlying type: %d product, %d future, %d other)" +
			    "; including single-instrument lists: %d" +
			    ", total futures and future options: %d" +
			    ", instruments in product lists: %d",
			    totalInstruments,
			    StringUtils.isBlank(instrumentsComment) ? "" : " (" + instrumentsComment + ")",
			    totalLists,
			    productLists, futureLists, otherLists,
			    singleLists, futureInstruments, productInstruments);
    }
}
