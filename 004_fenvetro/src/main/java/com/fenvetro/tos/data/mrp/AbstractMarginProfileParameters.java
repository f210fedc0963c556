package com.fenvetro.tos.data.mrp;

import com.fenvetro.margining.kit.MarginingParametersFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * The parameter values of a margin profile, keyed by parameter. The values are copied on
 * construction and cannot be changed.
 *
 * @param <T> margin profile parameter type
 */
public abstract class AbstractMarginProfileParameters<T extends IMarginProfileParameter> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final Map<T, MPPValues> parameters;

    protected AbstractMarginProfileParameters(Map<T, MPPValues> parameters) {
        Map<T, MPPValues> copy = createEmptyMap();
        copy.putAll(parameters);
        this.parameters = Collections.unmodifiableMap(copy);
    }

    /**
     * Returns the shared instance without values.
     */
    protected abstract AbstractMarginProfileParameters<T> getEmptyParameters();

    /**
     * Returns a new, empty map for the values; it is called from the constructor, so it must not
     * read instance state.
     */
    protected abstract Map<T, MPPValues> createEmptyMap();

    /**
     * Returns parameters of this type holding the given values.
     */
    protected abstract AbstractMarginProfileParameters<T> wrap(Map<T, MPPValues> parameters);

    /**
     * Returns the values, which cannot be changed.
     */
    public Map<T, MPPValues> getValues() {
        return parameters;
    }

    /**
     * Returns the value of the parameter, or null when it has none.
     */
    public MPPValues getValues(T parameter) {
        return parameters.get(parameter);
    }

    /**
     * Returns the value of the parameter at the lowest prices, or NaN when it has none.
     */
    public double getValue(T parameter) {
        MPPValues value = parameters.get(parameter);
        return value == null ? Double.NaN : value.getValue();
    }

    /**
     * Returns the value of the parameter at the given price, or NaN when it has none.
     */
    public double getValue(T parameter, double price) {
        MPPValues value = parameters.get(parameter);
        return value == null ? Double.NaN : value.getValue(price);
    }

    public int size() {
        return parameters.size();
    }

    /**
     * Returns parameters with the values of this one and of the other, whose values win where both
     * have one.
     */
    public AbstractMarginProfileParameters<T> merge(AbstractMarginProfileParameters<T> another) {
        Map<T, MPPValues> merged = createEmptyMap();
        merged.putAll(parameters);
        merged.putAll(another.parameters);
        return merged.isEmpty() ? getEmptyParameters() : wrap(merged);
    }

    /**
     * Sets the margining parameters of the common margin library that these parameters hold. This
     * base holds none of them and sets nothing.
     */
    public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory) {
    }
}
