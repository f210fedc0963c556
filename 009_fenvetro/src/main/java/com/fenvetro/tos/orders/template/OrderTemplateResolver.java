/*
 * Recovers a leg template from existing order legs by trial. It measures each leg's strike
 * distance from an anchor leg, reduces the distances by their greatest common divisor, and tries
 * scaled step counts until a template rebuilds the same strikes and option types. Month offsets
 * come from the instrument class series index, and quantities become ratios to the order quantity.
 * The search gives up with null after 100 attempts or once the deadline passes, which defaults to
 * one second after the call.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.GCDUtil;

import java.util.Arrays;
import java.util.List;

public class OrderTemplateResolver {
	private static final Logging log = Logging.getLogging(OrderTemplateResolver.class);

	private static final long DEFAULT_GUI_FIND_TEMPLATE_TIMEOUT = 1000;

	private OrderTemplateResolver() {}

	/**
	 * Uses the spread's anchor leg index when the order has a spread, otherwise the first leg.
	 */
	public static OrderLeg getSpreadAnchor(OrderData order) {
		int anchorIndex = order.getSpread() != null ? order.getSpread().getAnchorLeg() : 0;
		return order.getLeg(anchorIndex);
	}

	public static OrderTemplate findTemplate(OrderData order, InstrumentClass ic) {
		OrderLeg baseLeg = getSpreadAnchor(order);
		return findTemplate(ic, order.getLegs(), baseLeg, order.getQuantity());
	}

	public static OrderTemplate findTemplate(InstrumentClass ic, List<OrderLeg> legs, OrderLeg baseLeg, double orderQuantity) {
		return findTemplate(ic, legs, baseLeg, orderQuantity, System.currentTimeMillis() + DEFAULT_GUI_FIND_TEMPLATE_TIMEOUT);
	}

	public static OrderTemplate findTemplate(InstrumentClass ic, List<OrderLeg> legs, OrderLeg baseLeg, double orderQuantity, long stopTime) {
		log.debug("Base leg: " + baseLeg);
		int baseMonthIndex = ic.findSeriesMonthIndex(baseLeg.getInstrument());
		// find gcd(strike1 - baseStrike, ... , strikeN - baseStrike)
		double[] deltas = new double[legs.size()];
		// Legs without a strike yield NaN and count as distance zero, so stock legs do not break
		// the gcd.
		for (int i = 0; i < legs.size(); i++) {
			OrderLeg leg = legs.get(i);
			deltas[i] = leg.getInstrument().getStrike() - baseLeg.getInstrument().getStrike();
			if (Double.isNaN(deltas[i]))
				deltas[i] = 0;
		}
		log.debug("Deltas: " + Arrays.toString(deltas));
		double gcd;
		try {
			gcd = Math.abs(GCDUtil.fractionalGcd(deltas)); // ensure non-negative gcd to avoid re-multiplication by -1 in computations below
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Unsupported strike delta set: " + Arrays.toString(deltas), e);
		}
		log.debug("gcd: " + gcd);
		// Attempt k multiplies each reduced distance by k. Base strike 100 with legs at 100, 105
		// and 110 gives distances 0, 5 and 10 and a gcd of 5. That yields steps 0, 1, 2 in attempt
		// 1 and 0, 2, 4 in attempt 2.
		for (int attempt = 1; attempt <= 100; attempt++) {
			// The deadline is checked only between attempts, so one slow createLegs call can run
			// past it.
			if (System.currentTimeMillis() >= stopTime) {
				log.debug("Too long template search, will interrupt with empty result.");
				return null;
			}
			OrderTemplateLeg[] array = new OrderTemplateLeg[legs.size()];
			for (int i = 0; i < legs.size(); i++) {
				OrderLeg leg = legs.get(i);
				OrderTemplateLeg.TemplateType type;
				if (leg.getInstrument().isOption())
					type = baseLeg.getInstrument().getOptionType() == leg.getInstrument().getOptionType() ? OrderTemplateLeg.TemplateType.SAME : OrderTemplateLeg.TemplateType.OPPOSITE;
				else
					type = OrderTemplateLeg.TemplateType.STOCK;

				// Stock legs always get month step zero.
				int month_steps = type == OrderTemplateLeg.TemplateType.STOCK ? 0 : ic.findSeriesMonthIndex(leg.getInstrument()) - baseMonthIndex;
				// Strike steps are negated when the anchor is not a call.
				int directionMultiplier = baseLeg.getInstrument().getOptionType() == OptionType.CALL ? 1 : -1; // non-call is treated as PUT
				int strike_steps = attempt * (int) TosMath.round(deltas[i] / gcd, 0);
				double legQuantity;
				if (type == OrderTemplateLeg.TemplateType.STOCK) {
					// Stock legs are scaled by the ratio of their SPC to the anchor's. For
					// example, leg quantity 100 on order quantity 1, with SPC 1 against an anchor
					// SPC of 100, gives 1.0.
					legQuantity = leg.getQuantity() / orderQuantity * leg.getInstrument().getSPC() / baseLeg.getInstrument().getSPC();
				} else {
					legQuantity = leg.getQuantity() / orderQuantity;
				}
				array[i] = new OrderTemplateLeg(type, month_steps, directionMultiplier * strike_steps, legQuantity);
				log.debug(i + " " + array[i]);
			}
			OrderTemplate template = new OrderTemplate(null, null, array);
			log.debug("Template: " + template);
			List<OrderLeg> created = template.createLegs(ic, baseLeg.getInstrument());
			// A template the instrument class cannot build is not a failure; the next multiplier
			// is tried.
			if (created == null)
				continue;
			log.debug("created: " + created);
			if (sameLegs(created, legs))
				return template;
		}
		return null;
	}

	/**
	 * Compares legs by position, only on strike through TosMath.equals and on option type.
	 * Quantities and months are not compared.
	 */
	public static boolean sameLegs(List<OrderLeg> created, List<OrderLeg> legs) {
		if (legs.size() != created.size())
			return false;
		for (int i = 0; i < legs.size(); i++) {
			OrderLeg legO1 = legs.get(i);
			OrderLeg legO2 = created.get(i);
			if (!TosMath.equals(legO1.getInstrument().getStrike(), legO2.getInstrument().getStrike()))
				return false;
			if (legO1.getInstrument().getOptionType() != legO2.getInstrument().getOptionType())
				return false;
		}
		return true;
	}
}
