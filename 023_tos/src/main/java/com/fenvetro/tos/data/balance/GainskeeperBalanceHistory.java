/*
 * Stores a balance and an average price for ranges of day ids, keyed by the first day of each
 * range in a sorted concurrent map. A lookup takes the nearest range starting on or before the day
 * and accepts it only if the day falls inside that range. Adding a range with an existing start
 * day replaces the old one. EMPTY_BALANCE is the shared instance that Portfolio returns for
 * symbols with no data.
 */
package com.fenvetro.tos.data.balance;

import java.io.Serializable;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class GainskeeperBalanceHistory implements Serializable {
	private static final long serialVersionUID = 1834941025809238598L;
	private final NavigableMap<Integer, BalanceEntity> balances = new ConcurrentSkipListMap<>();

	public void addBalance(int startDayId, int endDayId, double gainskeeperBalance, double avgPrice) {
		balances.put(startDayId, new BalanceEntity(startDayId, endDayId, gainskeeperBalance, avgPrice));
	}

	public void addBalance(int dayId, double gainskeeperBalance, double avgPrice) {
		balances.put(dayId, new BalanceEntity(dayId, dayId, gainskeeperBalance, avgPrice));
	}

	/**
	 * With ranges 10–15 and 20–20, day 17 finds the range starting at 10 but lies past 15, so the
	 * result is null; day 20 returns the second range.
	 */
	public BalanceEntity getBalanceEntity(int dayId) {
		Map.Entry<Integer, BalanceEntity> entry = balances.floorEntry(dayId);
		return entry != null && entry.getValue().includes(dayId) ? entry.getValue() : null;
	}

	/**
	 * Entries from the update win over existing entries with the same start day.
	 */
	public void updateBalances(GainskeeperBalanceHistory update) {
		balances.putAll(update.balances);
	}

	/**
	 * Live view of the range start days.
	 */
	public Set<Integer> getDayIds() {
		return balances.keySet();
	}

	public static class BalanceEntity implements Serializable {
		private static final long serialVersionUID = -5468811181837312593L;
		private final int startDayId;
		private final int endDayId;
		private final double balance;
		private final double averagePrice;

		BalanceEntity(int startDayId, int endDayId, double balance, double averagePrice) {
			this.startDayId = startDayId;
			this.endDayId = endDayId;
			this.balance = balance;
			this.averagePrice = averagePrice;
		}

		private boolean includes(int dayId) {
			return startDayId <= dayId && dayId <= endDayId;
		}

		public double getBalance() {
			return balance;
		}

		public double getAveragePrice() {
			return averagePrice;
		}
	}

	public static final GainskeeperBalanceHistory EMPTY_BALANCE = new GainskeeperBalanceHistory() {
		private static final long serialVersionUID = 7717290412817242496L;

		// Deserialization yields the same shared EMPTY_BALANCE instead of a new copy.
		public Object readResolve() {
			return EMPTY_BALANCE;
		}
	};
}
