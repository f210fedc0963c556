/*
 * Turns one margin-service strategy into a display row: its component legs as instruments with
 * signed quantities, a localized name for the strategy type, its margin and buying-power effect,
 * and a net quantity across the components. The constructor delegates to copyValues, which can
 * refill the same instance from another strategy. Per-leg values are read back by index.
 */
package com.fenvetro.tos.math;

import com.ameritrade.jasom.margins.service.domain.ComponentStrategy;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;
import com.fenvetro.tos.tda.margin.TDAMarginingResult;

import java.util.ArrayList;
import java.util.List;

public class PresentationStrategy {
	private String name;
	private double quantity;
	private double margin;
	private double bpEffect;

    private List<Instrument> instruments;
    private List<Double> quantities;


	public PresentationStrategy(TDAMarginingResult marginResult, Strategy strategy, CoercedStrikeCalculator coercedStrikeCalculator) {
		copyValues(marginResult, strategy, coercedStrikeCalculator);
	}

	public void copyValues(TDAMarginingResult marginResult, Strategy strategy, CoercedStrikeCalculator coercedStrikeCalculator) {
        // We want to avoid allocating of new instruments list for every instance of PresentationStrategy
        int size = strategy.getStrategies().size();
        // The lists are reallocated only when there are none yet or the component count differs;
        // otherwise old entries are overwritten by index.
        if(instruments == null || instruments.size() != size) {
            instruments = new ArrayList<>(size);
            quantities = new ArrayList<>(size);

            if(size > 0) {
                for(int i = 0; i < size; i++) {
                    instruments.add(null);
                    quantities.add(0.0);
                }
            }
        }

        if(size > 0) {

            for(int i = 0; i < size; i++) {
                ComponentStrategy componentStrategy = strategy.getStrategies().get(i);
                Security sec = componentStrategy.getItem().getSecurity();
                Instrument instrument = marginResult.findInstrument(sec.getSymbol(), coercedStrikeCalculator);
                instruments.set(i, instrument);
                // The leg quantity is side times component quantity times SPC. For example, side
                // 1, quantity 3 and SPC 100 give 300.
                double quantity = TDAMarginHelper.getSide(componentStrategy.getItem()) * componentStrategy.getQuantity() * instrument.getSPC();
                quantities.set(i, quantity);
            }
        }

        name = StrategyTypeFormatter.LOCALIZED.format(strategy.getType());
		// Unlike the order row, margin and bpEffect are always taken from the helper, with no
		// applicability check.
		margin = TDAMarginHelper.getMarginRequirement(strategy);
		bpEffect = TDAMarginHelper.getBPEffect(strategy);

		// The net quantity is reset before summing because copyValues may reuse this instance. The
		// sum leaves out SPC: components of +3 and -1 give 2, even when each leg's stored quantity
		// is scaled by 100.
		quantity = 0;
		for (ComponentStrategy component : strategy.getStrategies()) {
			quantity += TDAMarginHelper.getSide(component.getItem()) * component.getQuantity();
		}
	}

	public String getName() {
		return name;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getMargin() {
		return margin;
	}

	public double getBpEffect() {
		return bpEffect;
	}

	public double getLegQuantity(int index) {
	    return quantities.get(index);
    }

    public Instrument getInstrument(int index) {
	    return instruments.get(index);
    }

	public int getLegCount() {
		return instruments.size();
	}

}
