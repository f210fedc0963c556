/*
 * Holds one heat map entry for a symbol under a parent id, with a last price, a share count and a
 * price change, each of which may be unset. NaN marks an unset price or change, and zero marks
 * unset shares. HeatMapMessageIO writes these fields out and reads them back.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;

public class HeatMapMessage {

	private static final Logging log = Logging.getLogging(HeatMapMessage.class);
	static {
		// Debug logging is off from class load, so the trace in getPriceChange prints only if
		// debug is turned back on for this logger.
		log.configureDebugEnabled(false);
	}

	private final String symbol;
	private final int parentId;
	private double last = Double.NaN;
	private long shares;
	private double priceChange = Double.NaN;

	public HeatMapMessage(String symbol, int parentId, double last, long shares, double percentChange) {
		this.symbol = symbol;
		this.parentId = parentId;
		this.last = last;
		this.shares = shares;
		this.priceChange = percentChange;
	}

	public HeatMapMessage(String symbol, int parentId) {
		this(symbol, parentId, Double.NaN, 0, Double.NaN);
	}

	public String getSymbol() {
		return symbol;
	}

	public int getParentId() {
		return parentId;
	}

	public long getShares() {
		return shares;
	}

	public double getLast() {
		return last;
	}

	public double getPriceChange() {
		if (log.debugEnabled()) {
			log.debug("Symbol: " + symbol + "; price change set: " + isPriceChangeSet());
			if (isPriceChangeSet())
				log.debug("Change: " + priceChange);
		}
		return priceChange;
	}

	/**
	 * Yields NaN while last is unset and zero while shares is unset; for example, a last of 12.5
	 * and 200 shares give 2500.
	 */
	public double getCapitalization() {
		return last * shares;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public void setShares(long shares) {
		this.shares = shares;
	}

	public void setPriceChange(double priceChange) {
		this.priceChange = priceChange;
	}

	public boolean isLastSet() {
		return !Double.isNaN(last);
	}

	public boolean isSharesSet() {
		return shares != 0;
	}

	public boolean isPriceChangeSet() {
		return !Double.isNaN(priceChange);
	}

	@Override
	public String toString() {
		return "HeatMapMessage{" +
				"symbol='" + symbol + '\'' +
				", last=" + last +
				'}';
	}
}
