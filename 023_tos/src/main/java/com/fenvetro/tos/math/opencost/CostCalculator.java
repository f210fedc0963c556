/*
 * Holds the state and helpers shared by the open-cost calculators. A caller sets the current
 * balance and the adjustment list, and a subclass then walks the adjustments from the index
 * findStartBalance picks, the last point where the balance was zero or changed sign. scale, the
 * sign predicates and the visitor interface serve both subclasses, and getInstance maps a cost
 * method to the average or FIFO implementation.
 */
package com.fenvetro.tos.math.opencost;

import com.fenvetro.tos.data.AbstractBalance;
import com.fenvetro.tos.data.AbstractBalanceAdjustment;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AdjustmentCostProvider;
import com.fenvetro.tos.enums.CostCalcMethod;
import com.fenvetro.tos.enums.TransferType;

import java.util.List;

public abstract class CostCalculator<T extends AbstractBalanceAdjustment> {

	protected double currentBalance;
	protected List<T> adjustments;
	/**
	 * When true, findStartBalance keeps scanning and returns the earliest zero or crossing point
	 * instead of the latest.
	 */
	protected boolean scanAll;
	/**
	 * When true, rollover adjustments cannot be a start point, though their amounts still move the
	 * backward balance.
	 */
	protected boolean ignoreRollClose = true;

	public void setCurrentBalance(double currentBalance) {
		this.currentBalance = currentBalance;
	}

	public void setAdjustments(List<T> adjustments) {
		this.adjustments = adjustments;
	}

	public void setScanAll(boolean scanAll) {
		this.scanAll = scanAll;
	}

	public void setIgnoreRollClose(boolean ignoreRollClose) {
		this.ignoreRollClose = ignoreRollClose;
	}

	/**
	 * Returns a new adjustment with the given amount and its cost prorated at the same unit price,
	 * e.g. amount 10 costing 50 scaled to 4 costs 20. The input itself is returned when the amount
	 * already matches.
	 */
	protected static AbstractBalanceAdjustment scale(AbstractBalanceAdjustment adj, double amount) {
		if (amount == adj.getAmount())
			return adj;
		SimpleAdjustment scaledAdj = new SimpleAdjustment();
		scaledAdj.setAmount(amount);
		scaledAdj.setCost(amount * adj.getCost() / adj.getAmount());
		scaledAdj.setType(adj.getType());
		return scaledAdj;
	}

	/**
	 * Scan backwards to find out adjustment which crosses or set balance to zero.
	 *
	 * @return adjustment index of the starting adjustment and adjusted balance before this adjustment
	 */
	protected AdjustmentCursor findStartBalance() {
		double balance = currentBalance;
		int firstIndex = -1;
		double firstBalance = 0;
		for (int i = adjustments.size() - 1; i >= 0; i--) {
			AbstractBalanceAdjustment adj = adjustments.get(i);
			if (adj.getType() == TransferType.COST_CONVERSION)
				continue;
			// balance becomes the balance before this adjustment. E.g. current 5 with a last
			// adjustment of +10 gives -5, a sign change, so that index becomes the start with
			// balance -5.
			balance -= adj.getAmount();
			boolean ignoreClose = ignoreRollClose && adj.getType().isRollover();
			if (!ignoreClose && (balance == 0 || diffSign(balance, balance + adj.getAmount()))) {
				firstIndex = i;
				firstBalance = balance;
				if (!scanAll)
					break;
			}
		}
		return new AdjustmentCursor(firstIndex, firstBalance);
	}

	public abstract double calculateOpenCost(AbstractBalance<T> balance);

	public abstract double calculateOpenCost(AbstractBalance<T> balance, AdjustmentCostProvider costFunction);

	public abstract double calculateAdjustmentParameters(AdjustmentVisitor<T> visitor);

	/**
	 * Leaves scanAll and ignoreRollClose as earlier calls set them, and drops the returned cost.
	 */
	public void calculateAdjustmentParameters(AbstractBalance<T> balance, AdjustmentVisitor<T> visitor) {
		setCurrentBalance(balance.getBalance());
		setAdjustments(balance.getAdjustments());
		calculateAdjustmentParameters(visitor);
	}

	protected static boolean diffSign(double v1, double v2) {
		return v1 < 0 && v2 > 0 || v1 > 0 && v2 < 0;
	}

	/**
	 * A zero balance counts as opening in either direction, and a zero amount is neither opening
	 * nor closing.
	 */
	public static boolean isOpening(AbstractBalanceAdjustment adj, double balance) {
		return balance >= 0 && adj.getAmount() > 0 || balance <= 0 && adj.getAmount() < 0;
	}

	public static boolean isClosing(AbstractBalanceAdjustment adj, double balance) {
		return balance > 0 && adj.getAmount() < 0 || balance < 0 && adj.getAmount() > 0;
	}

	/**
	 * Closing exactly to zero is not a crossing: the amount must exceed the balance in size.
	 */
	public static boolean isCrossZero(AbstractBalanceAdjustment adj, double balance) {
		return isClosing(adj, balance) && Math.abs(adj.getAmount()) > Math.abs(balance);
	}

	public static <T extends AbstractBalanceAdjustment> CostCalculator<T> getInstance(CostCalcMethod costCalcMethod) {
		switch (costCalcMethod) {
			case AVERAGE:
				return new AvgCostCalculator<>();
			case FIFO:
				return new FifoCostCalculator<>();
			default:
				throw new IllegalArgumentException("unsupported costCalcMethod: " + costCalcMethod);
		}
	}

	public static <T extends AbstractBalanceAdjustment> CostCalculator<T> getInstance(AccountIdentity identity) {
		return getInstance(identity.getForexTradingType().getCostCalcMethod());
	}

	public interface AdjustmentVisitor<T extends AbstractBalanceAdjustment> {

		/**
		 * effectAmount and costEffect are this adjustment's change to open amount and open cost,
		 * and plAmount is the profit it realises.
		 */
		void visit(T adjustment, double effectAmount, double costEffect, double plAmount, boolean isClosingTrade);

	}

	protected static class AdjustmentCursor {
		protected final int index;
		protected final double balance;

		public AdjustmentCursor(int index, double balance) {
			this.index = index;
			this.balance = balance;
		}
	}

}
