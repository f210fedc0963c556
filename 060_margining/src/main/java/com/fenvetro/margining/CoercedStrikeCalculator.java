package com.fenvetro.margining;

/**
 * Computes the strike of an option per share of its underlying. Options with non-standard
 * deliverables have a strike that does not match the underlying's share price scale.
 */
public interface CoercedStrikeCalculator {
    /**
     * Scales the quoted strike by the option's deliverable value against its shares per contract
     * and the underlying's own deliverable value: strike * dv / spc / underlyingDv. A standard
     * option (dv 100, spc 100, underlying dv 1) keeps its strike.
     */
    CoercedStrikeCalculator DEFAULT = mi -> {
        MarginableInstrument underlying = mi.getUnderlyingInstrument();
        double underlyingDv = underlying == null || underlying == mi ? 1 : underlying.getDV();
        return mi.getStrike() * mi.getDV() / mi.getSPC() / underlyingDv;
    };

    double getCoercedStrike(MarginableInstrument mi);
}
