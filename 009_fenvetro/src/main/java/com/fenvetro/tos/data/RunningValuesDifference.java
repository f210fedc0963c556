/*
 * Carries a set of eleven signed changes to an account's running values, with the futures balance
 * rounded at construction. update adds each change to a given AccountRunningValues and returns a
 * new one, and isDifferent reports whether any change is non-zero. All fields except dtbpRemaining
 * are final.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

/**
 * Represents the change of an account's running values.
 */
public class RunningValuesDifference implements Serializable {
	private static final long serialVersionUID = -7927305159115085320L;
	
	/**
	 * The only field that can change after construction, through setDtbpRemaining.
	 */
	private double dtbpRemaining;
	private final double smaValue;
	private final double shortBalance;
	private final double marginBalance;
	private final double cashBalance;
	private final double cashAvailableForTrading;
	private final double cashAvailableForWithdrawal;
	private final double cashReceipts;
	private final double cashHold;
	private final double futuresBalance;
	private final double futuresSweeps;

	/**
	 * The parameters put margin balance before short balance, the reverse of the field
	 * declarations, so callers must follow this order and not the field order.
	 */
	public RunningValuesDifference(double dtbpRemaining, double smaValue, double marginBalance, double shortBalance, double cashBalance, double cashAvailableForTrading, double cashAvailableForWithdrawal, double cashReceipts, double cashHold, double futuresBalance, double futuresSweeps) {
		this.dtbpRemaining = dtbpRemaining;
		this.smaValue = smaValue;
		this.marginBalance = marginBalance;
		this.shortBalance = shortBalance;
		this.cashBalance = cashBalance;
		this.cashAvailableForTrading = cashAvailableForTrading;
		this.cashAvailableForWithdrawal = cashAvailableForWithdrawal;
		this.cashReceipts = cashReceipts;
		this.cashHold = cashHold;
		// Only this value goes through TosMath.round with 2. The getter, toString and update all
		// see the rounded value, not the argument.
		this.futuresBalance = TosMath.round(futuresBalance, 2);
		this.futuresSweeps = futuresSweeps;
	}

	public double getDtbpRemaining() {
		return dtbpRemaining;
	}

	public double getSmaValue() {
		return smaValue;
	}

	public double getMarginBalance() {
		return marginBalance;
	}

	public double getShortBalance() {
		return shortBalance;
	}

	public double getCashBalance() {
		return cashBalance;
	}

	public double getCashAvailableForTrading() {
		return cashAvailableForTrading;
	}
	
	public double getCashAvailableForWithdrawal() {
		return cashAvailableForWithdrawal;
	}

	public double getCashReceipts() {
	    return cashReceipts;
    }

	public double getCashHold() {
	    return cashHold;
    }

	public double getFuturesBalance() {
		return futuresBalance;
	}

	public double getFuturesSweeps() {
		return futuresSweeps;
	}

	public void setDtbpRemaining(double dtbpRemaining) {
		this.dtbpRemaining = dtbpRemaining;
	}

	public String toString() {
	    final StringBuilder stringBuilder = new StringBuilder();
		// The output order (margin, short, cash, sma, dtbp, ...) differs from the constructor's
		// parameter order.
		stringBuilder.append(marginBalance).append(',')
			.append(shortBalance).append(',')
			.append(cashBalance).append(',')
			.append(smaValue).append(',')
			.append(dtbpRemaining).append(',')
			.append(cashAvailableForTrading).append(',')
			.append(cashAvailableForWithdrawal).append(',')
			.append(futuresBalance).append(',')
			.append(futuresSweeps).append(',')
			.append(cashReceipts).append(',')
			.append(cashHold);
		return stringBuilder.toString();
	}

	public AccountRunningValues update(AccountRunningValues values) {
		// The builder starts from values, so any field not set below keeps its old value. Each set
		// field adds its delta, for example cash balance 1000 plus delta -250 gives 750.
		AccountRunningValues.Builder builder = AccountRunningValues.getBuilder(values);
        builder.setSMAAmount(values.getSMAAmount() + getSmaValue());
		builder.setDTBP(values.getDTBP() + getDtbpRemaining());
		builder.setMarginBalance(values.getMarginBalance() + getMarginBalance());
		builder.setShortBalance(values.getShortBalance() + getShortBalance());
		builder.setCashBalance(values.getCashBalance() + getCashBalance());
		builder.setCashAvailableForTrading(values.getCashAvailableForTrading() + getCashAvailableForTrading());
		builder.setCashAvailableForWithdrawal(values.getCashAvailableForWithdrawal() + getCashAvailableForWithdrawal());
		builder.setFuturesBalance(values.getFuturesBalance() + getFuturesBalance());
		builder.setFuturesSweeps(values.getFuturesSweeps() + getFuturesSweeps());
		builder.setCashReceipts(values.getCashReceipts() + getCashReceipts());
		builder.setCashHold(values.getCashHold() + getCashHold());
		return builder.build();
	}
	
	public boolean isDifferent() {
		// True as soon as any one of the eleven deltas is non-zero by TosMath.isZero. All zero
		// means applying update would change nothing.
		return !TosMath.isZero(marginBalance) || !TosMath.isZero(shortBalance) || !TosMath.isZero(cashBalance)
			|| !TosMath.isZero(smaValue) || !TosMath.isZero(dtbpRemaining) || !TosMath.isZero(cashAvailableForTrading)
			|| !TosMath.isZero(cashAvailableForWithdrawal) || !TosMath.isZero(futuresBalance) || !TosMath.isZero(futuresSweeps)
			|| !TosMath.isZero(cashReceipts) || !TosMath.isZero(cashHold);
	}
}
