package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.Instrument;

public interface RiskBasedMarginingResult extends MarginingResult {

    /**
     * These fixed values identify the down and up EPR sides. Changing them changes which side any
     * existing index value refers to.
     */
    public static final int EPR_DOWN_INDEX = 0;
    public static final int EPR_UP_INDEX = 1;

    /**
     * Returns effective quantity of the provided instrument substituted by the position.
     *
     * @param instrument The instrument which quantity has to be evaluated from the current margining result.
     * @param coerceStrategy The CoercedStrikeCalculator which can not be null.
     * @return The quantity of the provided instrument substituted by the position
     */
    public double getQuantity(Instrument instrument, CoercedStrikeCalculator coerceStrategy);

    /**
     * Returns the equity effect of the provided instrument substituted by the position.
     *
     * @param instrument The instrument which equity has to be evaluated from the current margining result.
     * @param coerceStrategy The CoercedStrikeCalculator which can not be null.
     * @return The equity effect of the provided instrument substituted by the position.
     */
    double getEquity(Instrument instrument, CoercedStrikeCalculator coerceStrategy);

    /**
     * Returns the minimum for an instrument of this margining result.
     *
     * @param instrument The instrument which minimum has to be evaluated from the current margining result.
     * @return The minimum effect of the provided instrument substituted by the position.
     */
    public double getMinimum(Instrument instrument);

    /**
     * Returns the margin requirement for the instrument without detalization of the EPR up/down.
     */
    public double getMargin(Instrument instrument, CoercedStrikeCalculator coerceStrategy);

    /**
     * Returns the margin requirement for the instrument according to the specified EPR detalization level.
     */
    public double getMargin(Instrument instrument, int eprLevel);

    /**
     * Returns the BP margin effect of the provided instrument substituted by the position.
     */
    public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coerceStrategy);

    /**
     * Returns the BP margin effect of the provided instrument substituted by the position treated by the
     * specified epr level.
     */
    public double getBPEffect(Instrument instrument, CoercedStrikeCalculator coerceStrategy, int eprLevel);

    public boolean hasPortfolioMarginable(CoercedStrikeCalculator coerceStrategy);
}
