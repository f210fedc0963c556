/*
 * Turns one margin-service order into a display row: one instrument and one signed quantity per
 * order part, a label built from the order id, and the order's margin requirement and buying-power
 * effect. The constructor hands everything to copyValues, which can be called again later to
 * refill the same instance from another order. Legs are read back by index, either one value at a
 * time or wrapped together by getLeg.
 */
package com.fenvetro.tos.math;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;
import com.fenvetro.tos.tda.margin.TDAMarginingResult;

import java.util.ArrayList;
import java.util.List;

public class PresentationOrder {
	private String name;
	private double margin;
	private double bpEffect;

	private List<Instrument> instruments;
	private List<Double> quantities;

	public PresentationOrder(TDAMarginingResult marginResult, Order order, CoercedStrikeCalculator coercedStrikeCalculator) {
		copyValues(marginResult, order, coercedStrikeCalculator);
	}

	public void copyValues(TDAMarginingResult marginResult, Order order, CoercedStrikeCalculator coercedStrikeCalculator) {
		// We want to avoid allocating of new instruments list for every instance of PresentationOrder
		int size = order.getOrderParts().size();
		// The lists are rebuilt only on the first call or when the part count changes; otherwise
		// the existing slots are overwritten in place. The placeholder fill lets the loop below
		// use set(i) in place of add.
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
				OrderPart orderPart = order.getOrderParts().get(i);
                Instrument instrument = marginResult.getSecurityMapper(coercedStrikeCalculator).findInstrument(orderPart.getSecurity().getSymbol());
                // The leg quantity is getSide times the part's security quantity times the
                // instrument's SPC. For example, a side of -1 on 2 units with an SPC of 100 stores
                // -200.
                double quantity = TDAMarginHelper.getSide(orderPart) * orderPart.getSecurityQuantity()*instrument.getSPC();

				instruments.set(i, instrument);
				quantities.set(i, quantity);
			}
		}

		name = "Order #" + Math.abs(order.getId());
		// Only a positive applicability value counts; zero or a negative value leaves both margin
		// and bpEffect at 0.
		boolean effectApplicable = order.isEffectApplicable() > 0;
		// The cash-account flag is passed through so the helper can pick the cash or the margin
		// calculation.
		boolean isCashAccount = marginResult.getTosAccount().getKind().isCash();
		margin = effectApplicable ? TDAMarginHelper.getMarginRequirement(order, isCashAccount) : 0;
		bpEffect = effectApplicable ? TDAMarginHelper.getBPEffect(order, isCashAccount) : 0;
	}

	public int getLegsCount() {
		return instruments.size();
	}

	/**
	 * A new MarginGroupingLeg is built on every call, so changing it has no effect on this
	 * object's lists.
	 */
	public MarginGroupingLeg getLeg(int index) {
		return new MarginGroupingLeg(instruments.get(index), quantities.get(index));
	}

	public String getName() {
		return name;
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
}
