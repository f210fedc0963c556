/*
 * Sums per-position values from a position table into the inherited totals, converting each from
 * the position's own currency to one target currency. A filter picks which positions count, and
 * the table decides which margining each index uses, so the same aggregator works on current or
 * projected tables. Totals only grow, so calling aggregate with FUTURES_ONLY and then
 * EXCEPT_FUTURES adds both groups into one set of totals.
 */
package com.fenvetro.tos.data.margin;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.Filter;

public class TOSPositionAggregator extends PositionAggregator {

	public static final Filter<Position> FUTURES_ONLY = position -> position.getUnderlyingInstrument().isFuture();
	/**
	 * Built as the negation of FUTURES_ONLY.
	 */
	public static final Filter<Position> EXCEPT_FUTURES = FUTURES_ONLY.negate();

	private final CurrencyConverter converter;
	private final Currency target;
	private final InstrumentPricing pricing;
	private final CoercedStrikeCalculator coercedStrikeCalculator;

	public TOSPositionAggregator(CurrencyConverter converter, Currency target, InstrumentPricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
		this.converter = converter;
		this.target = target;
		this.pricing = pricing;
		this.coercedStrikeCalculator = coercedStrikeCalculator;
	}

	@Override
	public void aggregate(PositionTable positions, Filter<Position> filter) {
		for (int i = 0; i < positions.getCount(); i++) {
			Position position = positions.getPosition(i);
			if (filter.accept(position)) {
				// Margining is read at the same index as the position, so the table must keep both
				// in step.
				PositionMargining margining = positions.getMargining(i);
				Currency source = position.getCurrency();
				double positionCost = converter.convert(source, target, position.getFuturesCashValue(pricing));
				addFuturesCashValue(positionCost);
				double positionFuturesMarkValue = converter.convert(source, target, position.getFuturesMarkValue(pricing));
				addFuturesMarkValue(positionFuturesMarkValue);
				// Option BP and DTBP come from the margining effects worked out with the coerced
				// strike calculator, while net liq uses the position's value.
				double positionOptionBp = converter.convert(source, target, margining.getBPEffect(coercedStrikeCalculator));
				addOptionBP(positionOptionBp);
				double positionValue = converter.convert(source, target, position.getValue());
				addNetLiq(positionValue);
				double positionDtbp = converter.convert(source, target, margining.getDTBPEffect(coercedStrikeCalculator));
				addDTBP(positionDtbp);
			}
		}
	}
}
