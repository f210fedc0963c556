package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;

public final class IsOpeningTradeCheck {

    private IsOpeningTradeCheck() {
    }

    /**
     * Both margings are looked up by the leg's underlying symbol, and the component by the leg's
     * own instrument.
     */
    public static boolean check(OrderLeg leg, ValidationPositionMarginer marginer) {
        Instrument instrument = leg.getInstrument();
        String symbol = instrument.getUnderlyingSymbol();
        PositionMargining originalMargining = marginer.getOriginalMargining(symbol);
        PositionMargining resultingMargining = marginer.getResultingMargining(symbol);

        int originalIndex = originalMargining.getComponentIndex(instrument);
        int resultingIndex = resultingMargining.getComponentIndex(instrument);
        // This test comes before the original-index test, so a leg absent from both margings
        // counts as not opening.
        if (resultingIndex < 0) {
            // position does not exist in resulting positions => it is closing trade
            return false;
        }
        if (originalIndex < 0) {
            // position didn't exist => it is opening trade
            return true;
        }

        // position existed and exists in resulting positions => check inside component
        return IsOpeningComponentCheck.check(originalMargining, resultingMargining, originalIndex, resultingIndex);
    }

}
