package com.fenvetro.tos.data;

/** 
 * Interface for portfolio records with cost information
 */
public interface CostBalanceRecord {
	/**
	 * Unconverted (original currency) cost.
	 */
	public double getUnconvertedCost();

	/**
	 * Converted cost.
	 */
	public double getConvertedCost();

	/**
	 * Record update version
	 */
	int getVersion();
}
