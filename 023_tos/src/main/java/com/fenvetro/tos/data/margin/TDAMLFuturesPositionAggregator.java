/*
 * Fills futures totals for TDA accounts entirely in its constructor. Option buying power,
 * day-trade buying power and net liquidation come straight from the futures margin result, while
 * futures cash and mark values are summed over the table. The inherited aggregate is not
 * overridden, so the totals are complete once construction ends.
 */
package com.fenvetro.tos.data.margin;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLMappingHelper;

/**
 * Used for TDA AMP futures margining.
 */
public class TDAMLFuturesPositionAggregator extends PositionAggregator {

	public TDAMLFuturesPositionAggregator(CurrencyConverter converter, Currency target, InstrumentPricing pricing, MarginResult futuresMarginResult, PositionTable positions) {
		addOptionBP(MLMappingHelper.getFuturesBP(futuresMarginResult));
		addDTBP(MLMappingHelper.getFuturesDTBP(futuresMarginResult));
		addNetLiq(MLMappingHelper.getFuturesNetLiq(futuresMarginResult));
		// Only positions on a futures underlying count, and each value is converted from the
		// position's currency to the target before it is added.
		for (int i = 0; i < positions.getCount(); i++) {
			Position position = positions.getPosition(i);
			if (position.getUnderlyingInstrument().isFuture()) {
				Currency source = position.getCurrency();
				double positionCost = converter.convert(source, target, position.getFuturesCashValue(pricing));
				addFuturesCashValue(positionCost);
				double positionFuturesMarkValue = converter.convert(source, target, position.getFuturesMarkValue(pricing));
				addFuturesMarkValue(positionFuturesMarkValue);
			}
		}
	}
}
