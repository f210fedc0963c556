/*
 * Chooses which margining result class to build for a position. Each createResult, createPMResult
 * and createCompositeResult call builds the presentation variant when the previous margining was a
 * presentation result or is the presentationNaN sentinel; otherwise it builds the plain TDA
 * result. changeMarginings sets both margining fields of every position in an account to that
 * sentinel.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.tda.margin.PresentationResult;
import com.fenvetro.tos.tda.margin.PresentationTDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAMarginingResult;
import com.fenvetro.tos.tda.margin.PresentationTDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.TDACompositeMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMarginingResult;
import com.fenvetro.tos.tda.margin.TDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.forex.TDAForexMarginingResult;

import java.util.Collection;

public class TDAResultFactory {

    private TDAResultFactory() {}

    public static void changeMarginings(Account account) {
        Collection<Position> tosPositions = account.getTosPositions();
        for (Position tosPosition : tosPositions) {
            // Both projected and current margining get the sentinel.
            tosPosition.setProjectedMargining(PositionMargining.presentationNaN);
            tosPosition.setCurrentMargining(PositionMargining.presentationNaN);
        }
    }

    public static MarginingResult createResult(PositionMarginContext pmc, PositionMargining previous, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        if (isPreviousPresentation(previous)) {
            // The presentation variant wraps a plain TDAMarginingResult built with the same
            // context and PNR flag.
            return new PresentationTDAMarginingResult(new TDAMarginingResult(pmc, forcePnrCalculation), coercedStrikeCalculator);
        }
        return new TDAMarginingResult(pmc, forcePnrCalculation);
    }

    public static MarginingResult createForexResult(PositionMarginContext pmc, boolean forcePnrCalculation) {
        // Forex results take no previous margining, so they never take the presentation path.
        return new TDAForexMarginingResult(pmc, forcePnrCalculation);
    }

    private static boolean isPreviousPresentation(PositionMargining previous) {
        boolean presentationResult = (previous != null) && previous.getResult() instanceof PresentationResult;
        // The sentinel is matched by identity, so only PositionMargining.presentationNaN itself
        // counts, not an equal copy.
        return presentationResult || previous == PositionMargining.presentationNaN;
    }

    public static MarginingResult createPMResult(PositionMarginContext pmc, PositionMargining previous, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        if (isPreviousPresentation(previous)) {
            return new PresentationTDAPMMarginingResult(new TDAPMMarginingResult(pmc, forcePnrCalculation), coercedStrikeCalculator);
        }
        return new TDAPMMarginingResult(pmc, forcePnrCalculation);
    }

    public static MarginingResult createCompositeResult(PositionMarginContext pmc, PositionMargining previous, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        if (isPreviousPresentation(previous)) {
            // The composite presentation variant is built from the context directly instead of
            // wrapping a TDACompositeMarginingResult.
            return new PresentationTDACompositeMarginingResult(pmc, coercedStrikeCalculator, forcePnrCalculation);
        }
        return new TDACompositeMarginingResult(pmc, forcePnrCalculation);
    }
}
