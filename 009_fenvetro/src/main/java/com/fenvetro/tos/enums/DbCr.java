package com.fenvetro.tos.enums;

/**
 * Either transaction debited (charged) some account or credited (compensated) it.
 */
public enum DbCr {
	/**
	 * There are exactly two values, so a value that is not DEBIT is CREDIT.
	 */
	DEBIT,
	CREDIT
}
