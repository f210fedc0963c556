/*
 * Carries the settings of one report run as immutable, serializable values. PositionEntry.reRiskIt
 * passes evaluationPointsNumber and priceRangePercentage to RiskSimulator, then uses
 * lossPercentage to get each position's stress price and loss.
 */
package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Aggregated data what will be included in the report resulting from
 * filtering, saving positions with specific expiration date to reRisk them by the filtering parameters
 *
 */
@SuppressWarnings("ItemPresentInJavadoc")
public class ExpirationReportParameters implements Serializable {

	private static final long serialVersionUID = -8836836558858026333L;

	private final ReportType reportType;
	private final AccountScope scope;
	private final String loginName;
	private final int expirationDate;
	/**
	 * Used by RiskSimulator as the fraction the price is moved down and up, so 0.2 around a price
	 * of 100 spans 80 to 120.
	 */
	private final double priceRangePercentage;
	/**
	 * RiskSimulator clamps this to the range 1 to 500.
	 */
	private final int evaluationPointsNumber;
	/**
	 * A fraction: 0.1 moves the stress price by ten percent and scales the loss to a tenth of the
	 * exposure.
	 */
	private final double lossPercentage;
	private final double itmRange;
	private final boolean relativeRange;
	private final OrderManagementSystem oms;

	public ExpirationReportParameters(ReportType reportType, AccountScope scope, String loginName, int expirationDate,
		double priceRangePercentage, int evaluationPointsNumber, double lossPercentage, double itmRange,
		boolean relativeRange, OrderManagementSystem oms) {
		this.reportType = reportType;
		this.scope = scope;
		this.loginName = loginName;
		this.expirationDate = expirationDate;
		this.priceRangePercentage = priceRangePercentage;
		this.evaluationPointsNumber = evaluationPointsNumber;
		this.lossPercentage = lossPercentage;
		this.itmRange = itmRange;
		this.relativeRange = relativeRange;
		this.oms = oms;
	}

	public double getItmRange() {
		return itmRange;
	}

	public boolean isRelativeRange() {
		return relativeRange;
	}

	public ReportType getReportType() {
		return reportType;
	}

	public AccountScope getScope() {
		return scope;
	}

	public String getLoginName() {
		return loginName;
	}

	public int getExpirationDate() {
		return expirationDate;
	}

	public double getPriceRangePercentage() {
		return priceRangePercentage;
	}

	public int getEvaluationPointsNumber() {
		return evaluationPointsNumber;
	}

	public double getLossPercentage() {
		return lossPercentage;
	}

	public OrderManagementSystem getOms() {
		return oms;
	}

	@Override
	public String toString() {
		// Omits reportType, itmRange and relativeRange, and prints the expiration date through
		// TimeDef.SERVER.getById rather than as the raw int.
		return MessageFormat.format("{0},{1},{2},{3},{4},{5},{6}",
			String.valueOf(scope), loginName, TimeDef.SERVER.getById(expirationDate), priceRangePercentage,
			evaluationPointsNumber, lossPercentage, oms);
	}
}
