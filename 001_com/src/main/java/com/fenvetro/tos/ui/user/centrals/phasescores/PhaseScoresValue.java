/*
 * Immutable display result for one score cell: the formatted score text, a direction arrow, and a
 * supplier that builds the tooltip only when it is asked for.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.util.function.Supplier;

public class PhaseScoresValue {

    /**
     * Shared instance for "no data": an N_A score, no arrow, and a tooltip supplier that yields
     * null.
     */
    public static final PhaseScoresValue EMPTY = new PhaseScoresValue(Numeric.N_A, PhaseScoresArrow.NONE, () -> null);

    private final String score;
    private final PhaseScoresArrow arrow;
    private final Supplier<String> tooltipFactory;

    public PhaseScoresValue(String score, PhaseScoresArrow arrow, Supplier<String> tooltipFactory) {
        this.score = score;
        this.arrow = arrow;
        this.tooltipFactory = tooltipFactory;
    }

    public String getScore() {
        return score;
    }

    public PhaseScoresArrow getArrow() {
        return arrow;
    }

    public Supplier<String> getTooltipFactory() {
        return tooltipFactory;
    }

}
