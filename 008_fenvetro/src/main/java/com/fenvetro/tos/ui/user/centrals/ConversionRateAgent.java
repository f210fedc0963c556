/*
 * Lets a UI component declare the currency conversion rates it needs and be told when any of them
 * changes. It follows the ConversionRateCentral published in the context and takes shared
 * ConversionRate objects from it. When its rate set changes, it asks that central to resubscribe.
 * The central then calls notifyListener with the rates it has just recomputed. Without a central,
 * lookups return new, unshared ConversionRate objects.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class ConversionRateAgent extends BaseAgent<ConversionRateCentral> {
	private ConversionRateListener listener;
	private Set<ConversionRate> subscripton = Collections.emptySet();

	public ConversionRateAgent(ContextDescriptor cd) {
		super(cd, ConversionRateCentral.KEY);
	}

	public void setListener(ConversionRateListener listener) {
		this.listener = listener;
	}

	public ConversionRate getConversionRate(Currency source, Currency target) {
		return central != null ? central.getConversionRate(source, target) : new ConversionRate(source, target);
	}

	private ConversionRate getConversionRate(ConversionRate cr) {
		return getConversionRate(cr.getSource(), cr.getTarget());
	}

	public Set<ConversionRate> getSubscripton() {
		return subscripton;
	}

	public void setSubscription(Set<ConversionRate> subscripton) {
		// Each requested rate is replaced by the central's cached instance for the same pair, so
		// the set holds the objects the central updates in place.
		Set<ConversionRate> newSub = new HashSet<>();
		for (ConversionRate cr : subscripton)
			newSub.add(getConversionRate(cr));

		if (newSub.equals(this.subscripton))
			return;

		this.subscripton = Collections.unmodifiableSet(newSub);
		if (central != null)
			central.resubscribeLater();
	}

	private static Currency checkCurrency(Currency currency, @NonNls String name) {
		if (currency == null)
			throw new NullPointerException(name);
		return currency;
	}

	public ConversionRate addRateToSubscription(Set<ConversionRate> subscripton, Currency source, Currency target) {
		source = checkCurrency(source, "source");
		target = checkCurrency(target, "target");
		// A pair with the same source and target needs no rate: null is returned and nothing is
		// added.
		if (source == target)
			return null;

		ConversionRate cr = getConversionRate(source, target);
		subscripton.add(cr);
		return cr;
	}

	public ConversionRate addInstrumentToSubscription(Set<ConversionRate> subscripton, Instrument instrument, Currency target) {
		return addRateToSubscription(subscripton, instrument.getCurrency(), target);
	}

	void notifyListener(Set<ConversionRate> rates) {
		if (listener != null) {
			// Only rates in this agent's subscription are passed on, and the listener is not
			// called when none of them match.
			Set<ConversionRate> updated = new HashSet<>(subscripton);
			updated.retainAll(rates);
			if (!updated.isEmpty())
				listener.conversionRateUpdated(updated);
		}
	}
}
