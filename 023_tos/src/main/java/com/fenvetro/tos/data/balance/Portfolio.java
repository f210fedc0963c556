/*
 * Holds one account's per-symbol balance histories and Gainskeeper balances, together with a
 * version number. updateHistory works copy-on-write: it copies the symbol map, puts fresh copies
 * of the affected histories into it through merge, and only then swaps the volatile reference. A
 * reader holding the old map or an old BalanceHistory therefore keeps seeing unchanged data.
 * Gainskeeper balances are merged in place instead. Both update paths end by raising the version,
 * which never goes down.
 */
package com.fenvetro.tos.data.balance;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Portfolio implements Serializable {
	private static final long serialVersionUID = 6044306382226792807L;
	private final int accountId;
	private volatile long version;
	private volatile long startTime;
	/**
	 * Replaced as a whole by updateHistory rather than edited in place.
	 */
	private volatile Map<String, BalanceHistory> balances = new ConcurrentHashMap<String, BalanceHistory>(); // balance histories by symbol as key
	private final Map<String, GainskeeperBalanceHistory> gainskeeperBalances = new ConcurrentHashMap<>();	
	/**
	 * Null after the one-argument constructor, so sweepChanges then returns null.
	 */
	private List<Transfer> changes;
	private PortfolioProperties properties;

	public Portfolio(int accountId) {
		this.accountId = accountId;
	}

	/**
	 * The given maps are copied into concurrent maps, which reject null keys and null values.
	 */
	public Portfolio(int accountId, long version, long startTime, Map<String, BalanceHistory> balances, List<Transfer> changes,
			Map<String, GainskeeperBalanceHistory> gainskeeperBalances) {
		this.accountId = accountId;
		this.version = version;
		this.startTime = startTime;
		this.balances.putAll(balances);
		this.gainskeeperBalances.putAll(gainskeeperBalances);
		this.changes = changes;
	}

	public int getAccountId() {
		return accountId;
	}

	//  symbol is a key in balances map
	public Collection<BalanceHistory> getBalanceHistories() {
		// Returns a view of the map that is current at call time; after updateHistory swaps the
		// map, this view keeps showing the old histories.
		return balances.values();
	}

	public BalanceHistory getBalanceHistory(String symbol) {
		return balances.get(symbol);
	}

	public GainskeeperBalanceHistory getGainskeeperBalances(String symbol) {
		return gainskeeperBalances.getOrDefault(symbol, GainskeeperBalanceHistory.EMPTY_BALANCE);
	}

	/**
	 * An existing history for a symbol absorbs the update, while a new symbol takes the given
	 * object itself.
	 */
	public void updateGainskeeperBalances(Map<String, GainskeeperBalanceHistory> balanceUpdate, long updateVersion) {
		for (Map.Entry<String, GainskeeperBalanceHistory> entry : balanceUpdate.entrySet()) {
			gainskeeperBalances.merge(entry.getKey(), entry.getValue(), (old, update) -> {
				old.updateBalances(update);
				return old;
			});
		}
		incrementVersion(updateVersion);
	}

	/**
	 * Taking the maximum means an older update that arrives late cannot lower the version. The
	 * method is synchronized on the same monitor as getVersion.
	 */
	private synchronized void incrementVersion(long updateVersion) {
		version = Math.max(version, updateVersion);
	}

	public Set<String> getSymbols() {
		return balances.keySet();
	}

	public Set<Instrument> getInstruments() {
		final Set<Instrument> instruments = new HashSet<Instrument>(balances.size());
		for (BalanceHistory history : balances.values()) {
			instruments.add(history.getInstrument());
		}		
		return instruments;
	}	

	/**
	 * An empty list skips the copy but still raises the version.
	 */
	public void updateHistory(List<Transfer> transfers, long updateVersion) {
		if (! transfers.isEmpty()) {
			Map<String, BalanceHistory> balancesCopy = new ConcurrentHashMap<String, BalanceHistory>(balances);
			Map<Instrument, List<Transfer>> transfersMap = mapBySymbol(transfers);
			for (Map.Entry<Instrument, List<Transfer>> entry : transfersMap.entrySet()) {
				merge(balancesCopy, entry.getKey(), entry.getValue(), startTime);
			}
			this.balances = balancesCopy;
		}
		incrementVersion(updateVersion);
	}

	/**
	 * For a new symbol, only transfers that pass isAffectHistory are kept, and they are added to
	 * an empty history that starts at startTime. For a known symbol, the history is copied and the
	 * diff is applied to the copy, so the instance in the previous map stays unchanged.
	 */
	public static void merge(Map<String, BalanceHistory> copy, Instrument instrument, List<Transfer> transfers, long startTime) {
		BalanceHistory history = copy.get(instrument.getSymbol());
		if (history == null) {
			List<TransferRecord> records = new ArrayList<TransferRecord>(transfers.size());
			for (Transfer t : transfers) {
				if (! BalanceHistory.isAffectHistory(t)) {
					continue;
				}
				records.add(new TransferRecord(t));
			}
			copy.put(instrument.getSymbol(), history = new BalanceHistory(instrument, startTime));
			history.addAll(records);
		} else {
			copy.put(history.getSymbol(), history = new BalanceHistory(history));
			history.applyDiff(transfers);
		}
	}

	public synchronized long getVersion() {
		return version;
	}	

	public synchronized long getStartTime() {
		return startTime;
	}	

	/**
	 * Hands over the pending list and leaves an immutable empty list in its place, so a following
	 * call returns an empty list.
	 */
	public List<Transfer> sweepChanges() {
		List<Transfer> tmp = changes;
		changes = Collections.emptyList();
		return tmp;
	}

	/**
	 * Groups the transfers by Instrument object and keeps the input order within each group.
	 */
	public static Map<Instrument, List<Transfer>> mapBySymbol(List<Transfer> transfers) {
		final Map<Instrument, List<Transfer>> map = new HashMap<Instrument, List<Transfer>>();
		for (Transfer t : transfers) {
			List<Transfer> bySymbol = map.get(t.getInstrument());
			if (bySymbol == null) {
				map.put(t.getInstrument(), bySymbol = new ArrayList<Transfer>());
			}
			bySymbol.add(t);
		}
		return map;
	}

	/**
	 * Empty input gives an immutable empty set; any other input gives a new HashSet.
	 */
	public static Set<Instrument> instruments(Collection<Transfer> transfers) {
		if (transfers.isEmpty()) {
			return Collections.emptySet();
		}
		final Set<Instrument> result = new HashSet<Instrument>();
		for (Transfer t : transfers) {
			result.add(t.getInstrument());
		}
		return result;
	}

	public static Set<String> symbols(Collection<Instrument> instruments) {
		if (instruments.isEmpty()) {
			return Collections.emptySet();
		}
		final Set<String> result = new HashSet<String>();
		for (Instrument i : instruments) {
			result.add(i.getSymbol());
		}
		return result;
	}

	public PortfolioProperties getProperties() {
		return properties;
	}

	public void setProperties(PortfolioProperties properties) {
		this.properties = properties;
	}

	/**
	 * True once time is at or after startTime.
	 */
	public boolean isLoaded(long time) {
		return startTime <= time;
	}

	@Override
	public String toString() {
		return "Portfolio #A=" + accountId + " version=" + version
				+ " startTime=" + new Date(startTime)
				+ " symbols count=" + getSymbols().size();
	}

}
