/*
 * Computes one numeric value from an Account for a portfolio alert field. getFieldValue picks a
 * static helper by AlertField, and the helpers are also public for direct use. Each helper returns
 * NaN when there is no account or no data to read, so NaN stands for "no value" rather than zero.
 * The CurrencyConverter is only handed on to the account or forex data calls that take it.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

public class PortfolioFieldsValueCalculator {

	/**
	 * Private so the class is only used through its static methods.
	 */
	private PortfolioFieldsValueCalculator() {
	}

	/**
	 * Any field not handled here, including null, falls through to NaN.
	 */
	public static double getFieldValue(Account account, CurrencyConverter currencyConverter, AlertField field) {
		if (field == AlertField.NET_LIQ_CHANGE) {
			return getNetLiqDropValue(account);
		} else if (field == AlertField.NET_LIQ) {
			return getNetLiqValue(account);
		} else if (field == AlertField.CLOSED_PL_YTD) {
			return getClosedPLYTD(account, currencyConverter);
		} else if (field == AlertField.OPEN_PL) {
			return getOpenProfitLossOrNaN(account);
		} else if (field == AlertField.OMR) {
			return getOverallMarginRequirement(account, currencyConverter);
		} else if (field == AlertField.PORTFOLIO_DELTA) {
			return getSummarizedGreek(account, AlertField.PORTFOLIO_DELTA);
		} else if (field == AlertField.PORTFOLIO_GAMMA) {
			return getSummarizedGreek(account, AlertField.PORTFOLIO_GAMMA);
		} else if (field == AlertField.PORTFOLIO_VEGA) {
			return getSummarizedGreek(account, AlertField.PORTFOLIO_VEGA);
		} else if (field == AlertField.PORTFOLIO_THETA) {
			return getSummarizedGreek(account, AlertField.PORTFOLIO_THETA);
		} else if (field == AlertField.STOCK_BP) {
			return getStockBPOrDTBP(account);
		} else if (field == AlertField.OPTION_BP) {
			return getOptionBPOrDTBP(account);
		} else if (field == AlertField.FX_RISK_LEVEL) {
			return getForexField(account, AlertField.FX_RISK_LEVEL);
		} else if (field == AlertField.FX_EQUITY) {
			return getForexField(account, AlertField.FX_EQUITY);
		} else if (field == AlertField.FX_OPEN_PL) {
			return getSummarizedForexPL(account, currencyConverter, AlertField.FX_OPEN_PL);
		} else if (field == AlertField.FX_UNREALIZED_PL) {
			return getSummarizedForexPL(account, currencyConverter, AlertField.FX_UNREALIZED_PL);
		} else if (field == AlertField.FX_SETTLED_PL) {
			return getSummarizedForexPL(account, currencyConverter, AlertField.FX_SETTLED_PL);
		} else if (field == AlertField.FX_FLOATING_PL) {
			return getSummarizedForexPL(account, currencyConverter, AlertField.FX_FLOATING_PL);
		}
		// Sits outside the else-if chain, but every earlier branch returns, so it is reached only
		// for this field.
		if (field == AlertField.FX_BUYING_POWER) {
			return getForexField(account, AlertField.FX_BUYING_POWER);

		}
		return Double.NaN;
	}

	public static double getNetLiqValue(Account account) {
		if (account == null)
			return Double.NaN;
		// Reads index 0 of getNetLiq, the same index getNetLiqDropValue treats as the current
		// value.
		return account.getNetLiq(0);
	}

	/**
	 * Returns the fractional change from index 1 to index 0, e.g. 10000 at index 1 and 9500 at
	 * index 0 give 9500 / 10000 - 1 = -0.05; a zero or NaN base returns NaN instead of dividing.
	 */
	public static double getNetLiqDropValue(Account account) {
		if (account == null)
			return Double.NaN;
		double dayStartNetLiq = account.getNetLiq(1);
		if (Double.isNaN(dayStartNetLiq) || dayStartNetLiq == 0) {
			return Double.NaN;
		}
		double currentNetLiq = account.getNetLiq(0);
		if (Double.isNaN(currentNetLiq)) {
			return Double.NaN;
		}
		return (currentNetLiq / dayStartNetLiq - 1);
	}

	public static double getClosedPLYTD(Account account, CurrencyConverter currencyConverter) {
		if (account == null)
			return Double.NaN;
		double plytd = account.getPLYear(currencyConverter);
		// Year P/L minus the open P/L of non-money-market positions, e.g. 1200 - 300 = 900.
		return (plytd - getOpenProfitLossOrZero(account));
	}

	/**
	 * Needs a non-null account because it reads the positions directly; no positions give 0, and a
	 * NaN getPLOpen makes the whole sum NaN.
	 */
	public static double getOpenProfitLossOrZero(Account account) {
		double plOpen = 0.;
		for (Position position : account.getTosPositions()) { //MM skipped
			if (position.isMoneyMarket()) {
				continue;
			}
			plOpen += position.getPLOpen();
		}
		return plOpen;
	}

	public static double getOpenProfitLossOrNaN(Account account) {
		// Unlike the OrZero variant, an account with no positions gives NaN rather than 0.
		if (account == null || account.getTosPositions().isEmpty())
			return Double.NaN;
		return getOpenProfitLossOrZero(account);
	}

	/**
	 * Sums the chosen greek over all positions; a field that is not one of the four greeks adds 0
	 * for each position, so the result is 0. Each position must return non-null greeks.
	 */
	public static double getSummarizedGreek(Account account, AlertField alertField) {
		if (account == null || account.getTosPositions().isEmpty())
			return Double.NaN;
		double result = 0.;
		for (Position position : account.getTosPositions()) {
			GreekSet greeks = position.getGreeks();
			// A NaN greek is skipped, so the positions before and after it still count.
			double value = 0.;
			if (alertField == AlertField.PORTFOLIO_DELTA)
				value = greeks.getDelta();
			if (alertField == AlertField.PORTFOLIO_GAMMA)
				value = greeks.getGamma();
			if (alertField == AlertField.PORTFOLIO_VEGA)
				value = greeks.getVega();
			if (alertField == AlertField.PORTFOLIO_THETA)
				value = greeks.getTheta();
			if (!Double.isNaN(value))
				result += value;
		}
		return result;
	}

	public static double getStockBPOrDTBP(Account account) {
		if (account == null)
			return Double.NaN;
		// Accounts with day-trading limits report day-trading buying power instead of stock buying
		// power.
		return account.hasDaytradingLimits() ? account.getDTBP() : account.getStockBP();
	}

	public static double getOptionBPOrDTBP(Account account) {
		if (account == null)
			return Double.NaN;
		// Same switch as the stock variant, falling back to option buying power.
		return account.hasDaytradingLimits() ? account.getDTBP() : account.getOptionBP();
	}

	public static double getOverallMarginRequirement(Account account, CurrencyConverter currencyConverter) {
		if (account == null)
			return Double.NaN;
		return account.getMargin(currencyConverter);
	}

	/**
	 * Uses only AccountSystem.GFT positions
	 */
	public static double getSummarizedForexPL(Account account, CurrencyConverter currencyConverter, AlertField alertField) {
		// NaN when no GFT positions exist, so an empty set is told apart from a sum of 0.
		if (account == null || account.getPositionsBySystem(AccountSystem.GFT).isEmpty())
			return Double.NaN;
		double result = 0.;
		for (Position position : account.getPositionsBySystem(AccountSystem.GFT)) {
			// Null positions and positions without forex data add nothing to the sum.
			ForexPositionData fpd = position == null ? null : position.getForexPositionData();
			if (fpd != null) {
				if (alertField == AlertField.FX_OPEN_PL)
					result += fpd.getPLOpen(currencyConverter);
				// Settled P/L is added without the converter, unlike the other three sums.
				if (alertField == AlertField.FX_SETTLED_PL)
					result += fpd.getSettledPL();
				if (alertField == AlertField.FX_UNREALIZED_PL)
					result += fpd.getUnrealizedPL(currencyConverter);
				if (alertField == AlertField.FX_FLOATING_PL)
					result += fpd.getFloatingPL(currencyConverter);
			}
		}
		return result;
	}

	/**
	 * NaN when the account has no forex data or the field is not one of the three forex account
	 * fields.
	 */
	public static double getForexField(Account account, AlertField alertField) {
		if (account == null)
			return Double.NaN;
		ForexAccountData forexAccountData = account.getForexAccountData();
		if (forexAccountData == null)
			return Double.NaN;
		if (alertField == AlertField.FX_BUYING_POWER)
			return forexAccountData.getForexBp();
		if (alertField == AlertField.FX_EQUITY)
			return forexAccountData.getEquity();
		if (alertField == AlertField.FX_RISK_LEVEL)
			return forexAccountData.getRiskLevel();
		return Double.NaN;
	}
}
