/*
 * Wraps an enum-keyed map of margin profile values and applies them to a
 * MarginingParametersFactory. Construction goes through valueOf, which returns the shared
 * EMPTY_PARAMETERS for an empty map. The overridden hooks let the inherited merge and wrap logic
 * produce this subclass. Applying the values iterates every parameter, reads its value at a given
 * price and skips NaN results.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.margining.kit.MarginingParametersFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class MarginProfileParameters extends AbstractMarginProfileParameters<MarginProfileParameter>
	implements Serializable
{

	private static final long serialVersionUID = -6880049247143898391L;

	public static final MarginProfileParameters EMPTY_PARAMETERS =
		new MarginProfileParameters(Collections.emptyMap());

	/**
	 * An empty map yields the shared constant; a non-empty map is handed to the superclass as
	 * given.
	 */
	public static MarginProfileParameters valueOf(Map<MarginProfileParameter, MPPValues> parameters) {
		if (parameters.isEmpty()) {
			return EMPTY_PARAMETERS;
		} else {
			return new MarginProfileParameters(parameters);
		}
	}

	private MarginProfileParameters(Map<MarginProfileParameter, MPPValues> parameters) {
		super(parameters);
	}

	@Override
	protected MarginProfileParameters getEmptyParameters() {
		return EMPTY_PARAMETERS;
	}

	/**
	 * EnumMap keeps its keys in declaration order.
	 */
	protected Map<MarginProfileParameter, MPPValues> createEmptyMap() {
		return new EnumMap<>(MarginProfileParameter.class);
	}

	protected AbstractMarginProfileParameters<MarginProfileParameter> wrap(Map<MarginProfileParameter, MPPValues> parameters) {
		return valueOf(parameters);
	}

	/**
	 * super.merge may return another AbstractMarginProfileParameters. Its map is then rewrapped
	 * through valueOf, so callers get this subclass.
	 */
	@Override
	public MarginProfileParameters merge(AbstractMarginProfileParameters<MarginProfileParameter> another) {
		final AbstractMarginProfileParameters<MarginProfileParameter> result = super.merge(another);
		if (result instanceof MarginProfileParameters) {
			return (MarginProfileParameters) result;
		} else {
			return valueOf(result.parameters);
		}
	}

	@Override
	public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory) {
		// The no-price form evaluates every parameter at price 0.
		setToscommonMarginingParameters(parametersFactory, 0);
	}

	public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory, double price) {
		for (MarginProfileParameter parameter: MarginProfileParameter.values()) {
			final double value = getValue(parameter, price);
			// A NaN from getValue means no setter call, so the factory keeps whatever it held for
			// that parameter.
			if (Double.isNaN(value)) {
				continue;
			}
			parameter.setToscommonMarginingParameter(parametersFactory, value);
		}
	}
}
