package com.fenvetro.tos.ui.user.forex.rollover;

/**
 * FinancingRateEnity throws UnsupportedOperationException from several getters, so callers must
 * expect that.
 */
public interface OvernightRateEntity {
	String getSymbol();

	double getConversionRate();

	double getQuantity();

	void setQuantity(double quantity);

	double getLongPL();

	double getShortPL();

	double getConvertedLongPL();

	double getConvertedShortPL();

	double getLongOpenPrice();

	/**
	 * Actually not an close price, just price of instrument used in calculation.
	 */
	double getLongClosePrice();

	double getShortOpenPrice();

	double getShortClosePrice();
}
