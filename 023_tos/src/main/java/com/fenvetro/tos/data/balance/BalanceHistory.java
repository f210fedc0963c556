/*
 * Keeps, for one symbol, a starting balance at a starting time plus the balance-changing transfer
 * records that follow it. Every method that adds records re-sorts the list with
 * TransferRecord.TIME_ID_COMPARATOR, and findByTime, indexFromTime and fromTime rely on that order
 * for binary search. applyDiff replaces or removes records by transfer id, and getOpenTimeSince
 * replays the amounts from the starting balance. The instrument and the cost method are transient,
 * so after Java deserialization they are null until set again.
 */
package com.fenvetro.tos.data.balance;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.CostCalcMethod;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of transfers with the same symbol
 */
public class BalanceHistory implements Serializable {
	private static final long serialVersionUID = -5559650316736339046L;
	private final String symbol;
	private transient volatile Instrument instrument;
	private final double initialBalance; // amount
	private final List<TransferRecord> transfers; // sorted by time and transfer id
	private final long initialTime; // time = min(snapshot date, earliest transfer date)

	private transient CostCalcMethod costCalcMethod;

	public BalanceHistory(Instrument instrument, long time) {
		this(instrument, 0, Collections.<TransferRecord>emptyList(), time);
	}

	/**
	 * The list is copied before sorting, so the caller's list keeps its order. initialTime is the
	 * earlier of portfolioTime and the first record: 1000 and 800 give 800.
	 */
	public BalanceHistory(Instrument instrument, double initialBalance, List<TransferRecord> tr, long portfolioTime) {
		this.symbol = instrument.getSymbol();
		this.instrument = instrument;
		this.initialBalance = initialBalance;
		this.transfers = new ArrayList<TransferRecord>(tr);
		Collections.sort(transfers, TransferRecord.TIME_ID_COMPARATOR);
		this.initialTime = transfers.isEmpty() ? portfolioTime : Math.min(portfolioTime, transfers.get(0).getTime());		
	}

	/**
	 * Gets its own list, so later changes to either history do not touch the other; the record
	 * objects themselves are shared.
	 */
	public BalanceHistory(BalanceHistory history) {
		this.symbol = history.symbol;
		this.instrument = history.instrument;
		this.initialBalance = history.initialBalance;
		this.initialTime = history.initialTime;
		this.costCalcMethod = history.costCalcMethod;
		transfers = new ArrayList<TransferRecord>(history.transfers);
	}

	public long getLastUpdateTime() {
		return transfers.isEmpty() ? initialTime : transfers.get(transfers.size() - 1).getTime();
	}

	public void addAll(final Collection<TransferRecord> records) {
		transfers.addAll(records);
		Collections.sort(transfers, TransferRecord.TIME_ID_COMPARATOR);
	}

	/**
	 * Each incoming transfer first drops any record with its id and is re-added only if it still
	 * affects the balance. A transfer that became invalid therefore disappears, and an edited one
	 * replaces the old record. The map loses the order, so the list is rebuilt and sorted. If
	 * value repeats an id, the last one wins.
	 */
	public void applyDiff(List<Transfer> value) {
		final Map<Long, TransferRecord> map = mapRecordsById(transfers);
		for (Transfer t : value) {
			map.remove(t.getTransferId());
			if (isAffectHistory(t)) {
				map.put(t.getTransferId(), new TransferRecord(t));
			}
		}
		transfers.clear();
		transfers.addAll(map.values());
		Collections.sort(transfers, TransferRecord.TIME_ID_COMPARATOR);
	}

	public void setInstrument(Instrument instrument) {
		this.instrument = instrument;
	}

	public List<TransferRecord> getTransfers() {
		return transfers;
	}

	public int findByTime(long time) {
		return Collections.binarySearch(transfers, TransferRecord.forSearch(time), TransferRecord.TIME_ID_COMPARATOR);
	}	

	public List<TransferRecord> fromTime(long time) {
		int index = indexFromTime(time);
		List<TransferRecord> result = new ArrayList<TransferRecord>(transfers.size() - index);
		for (; index < transfers.size(); index++) {
			result.add(transfers.get(index));
		}
		return result;
	}

	/**
	 * The probe record has id 0, so for a time shared by records with higher ids the search misses
	 * and the insertion point is taken. With times 100, 200 and 300 and a time of 200,
	 * binarySearch gives -2 and the index is 1, so fromTime includes the records at 200.
	 */
	public int indexFromTime(long time) {
		int index = Collections.binarySearch(transfers, TransferRecord.forSearch(time), TransferRecord.TIME_ID_COMPARATOR);
		return index >= 0 ? index : Math.abs(index + 1);
	}

	/**
	 * Replays the amounts in order and returns the time of the last balance change before the
	 * first record at or after startTime, if the balance is nonzero at that point. Example: a
	 * start balance of 0 with records +5 at 10, +3 at 20 and -8 at 30, and a startTime of 25,
	 * returns 20. If no record reaches startTime, it returns the time of the last change when the
	 * final balance is nonzero, otherwise Long.MAX_VALUE.
	 */
	public long getOpenTimeSince(long startTime) {
		double balance = initialBalance;
		long time = initialTime;
		if (time >= startTime && !TosMath.isZero(balance)) {
			return time; // position is open at initial time
		}
		for (TransferRecord r : transfers) {
			if (r.getTime() >= startTime && !TosMath.isZero(balance)) {
				return time; // there is position at moment startTime
			}
			balance += r.getAmount();
			time = r.getTime();
		}
		return !TosMath.isZero(balance) ? time : Long.MAX_VALUE; // open alive or missing (never opened)
	}

	public long getTime() {
		return initialTime;
	}

	public String getSymbol() {
		return symbol;
	}

	public Instrument getInstrument() {
		return instrument;
	}

	public double getInitialBalance() {
		return initialBalance;
	}

	public CostCalcMethod getCostCalcMethod() {
		return costCalcMethod;
	}

	public void setCostCalcMethod(CostCalcMethod costCalcMethod) {
		this.costCalcMethod = costCalcMethod;
	}	

	/**
	 * Needs the instrument to be set and throws NullPointerException when it is null.
	 */
	public Currency getCurrency() {
		return this.instrument.getUnderlyingInstrument().getCurrency();
	}

	@Override
	public String toString() {
		return "BalanceHistory{" + "symbol='" + getSymbol() + '\'' + ", initialBalance=" + initialBalance
			 + ", initialTime=" + initialTime + ", transfers.count=" + transfers.size() + '}';
	}

	public static boolean isAffectHistory(Transfer transfer) {
		return transfer.getStatus() == TransferStatus.VALID && transfer.getType().affectsBalance();
	}

	/**
	 * If ids repeat, a later record in iteration order overwrites the earlier one.
	 */
	public static Map<Long, TransferRecord> mapRecordsById(Collection<TransferRecord> records) {
		final Map<Long, TransferRecord> result = new HashMap<Long, TransferRecord>();
		for (TransferRecord r : records) {
			result.put(r.getTransferId(), r);
		}
		return result;
	}

}
