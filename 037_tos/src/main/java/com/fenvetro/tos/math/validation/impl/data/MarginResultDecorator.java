/*
 * Wraps a margin result and computes its option, stock and DTBP values through MLMappingHelper
 * once, in the constructor, so the getters return stored values without mapping again.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.tos.tda.margin.mapping.MLMappingHelper;

import java.util.List;

final class MarginResultDecorator {

	private final MarginResult marginResult;
	private final double optionBP;
	private final double stockPB;
	private final double dtbp;
	private final List<MarginsError> warnings;

	MarginResultDecorator(MarginResult marginResult) {
		this.marginResult = marginResult;
		this.optionBP = MLMappingHelper.getOptionBP(marginResult);
		this.stockPB = MLMappingHelper.getStockBP(marginResult);
		this.dtbp = MLMappingHelper.getDTBP(marginResult);
		// Dereferences marginResult, so a null result fails here with a NullPointerException; the
		// warnings list is kept as returned.
		this.warnings = marginResult.getWarnings();
	}

	public MarginResult getMarginResult() {
		return marginResult;
	}

	public double getOptionBP() {
		return optionBP;
	}

	public double getStockBP() {
		return stockPB;
	}

	public double getDtbp() {
		return dtbp;
	}

	public List<MarginsError> getWarnings() {
		return warnings;
	}
}
