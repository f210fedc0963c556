/*
 * Decides whether a batch of orders only closes positions, by first requiring non-negative buying
 * power effects and then comparing each affected position's original and resulting margining
 * component by component. The general check walks every component of every affected position,
 * while the option variant looks only at call and put components found in the resulting margining
 * and relaxes the buying power test to the trading side. Any component that is new, or that
 * IsOpeningComponentCheck flags, makes the trade non-closing.
 */
package com.fenvetro.tos.math.validation.impl.checks;

import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;

import java.util.ArrayList;
import java.util.List;

public final class IsClosingTradeCheck {

    private IsClosingTradeCheck() {}

    public static boolean check(OrderValidationContext context) {
        // It is closing trade if it has non-negative BP effect
        HasNonNegativeBpEffectCheck hasNonNegativeBpEffectCheck = new HasNonNegativeBpEffectCheck(context);
        if (!hasNonNegativeBpEffectCheck.check()) {
            return false;
        }

        // It is closing trade if it decreases the size of all positions
        // and does not open new components in them
        for (String symbol : context.getAffectedPositions().keySet()) {
            PositionMargining originalMargining = context.getPositionMarginer().getOriginalMargining(symbol);
            PositionMargining resultingMargining = context.getPositionMarginer().getResultingMargining(symbol);

            // Component 0 is compared at the same index in both margings, while later components
            // are matched by instrument.
            if (IsOpeningComponentCheck.check(originalMargining, resultingMargining, 0, 0))
                return false;

            // Only components present in the result are visited, so a component that disappears
            // entirely does not make the trade opening.
            for (int resultingComponentIndex = 1; resultingComponentIndex < resultingMargining.getComponentCount();
                resultingComponentIndex++) {

                int originalComponentIndex =
                    originalMargining.getComponentIndex(resultingMargining.getMarginableInstrument(resultingComponentIndex));
                // A negative index means the instrument had no component before, which counts as
                // opening.
                if (originalComponentIndex < 0 || IsOpeningComponentCheck.check(
                    originalMargining, resultingMargining, originalComponentIndex, resultingComponentIndex)) {
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Provides test for "closing trade" that could also be applied to options (as opposed to {@link #check(OrderValidationContext)})
     * @return if option order is closing
     */
    public static boolean checkOptions(OrderValidationContext context) {
        HasNonNegativeBpEffectCheck hasNonNegativeBpEffectCheck = new HasNonNegativeBpEffectCheck(context);
        // Only trading buying power is tested here, so a negative option buying power effect does
        // not by itself stop an option order from being closing.
        if (!hasNonNegativeBpEffectCheck.checkTradingBP()) {
            return false;
        }

        // it is closing trade if it only closes options positions
        List<MarginableInstrument> optionItems = getOptionItems(context);
        ValidationPositionMarginer marginer = context.getPositionMarginer();
        // With no option components the loop is skipped and the result is true.
        for (MarginableInstrument option : optionItems) {
          String underlyingSymbol = option.getUnderlyingSymbol();

          PositionMargining originalMargining = marginer.getOriginalMargining(underlyingSymbol);
          int originalIndex = originalMargining.getComponentIndex(option);

          PositionMargining resultingMargining = marginer.getResultingMargining(underlyingSymbol);
          int resutingIndex = resultingMargining.getComponentIndex(option);
          if (originalIndex < 0 // original position didn't exist
              || IsOpeningComponentCheck.check(originalMargining, resultingMargining, originalIndex, resutingIndex))
            return false;
      }

      return true;
    }

    /**
     * @return option legs (components of component margining) collected from each corresponding position margining
     */
    private static List<MarginableInstrument> getOptionItems(OrderValidationContext context) {
        // Collects calls and puts from the resulting margining of every affected position,
        // skipping component 0, so options closed away entirely are never listed.
        List<MarginableInstrument> instList = new ArrayList<>();
        ValidationPositionMarginer marginer = context.getPositionMarginer();
        for (String symbol : context.getAffectedPositions().keySet()) {
            PositionMargining resultingMargining = marginer.getResultingMargining(symbol);
            for (int index = 1; index < resultingMargining.getComponentCount(); index++) {
                MarginableInstrument inst = resultingMargining.getMarginableInstrument(index);
                if (isOption(inst))
                    instList.add(inst);
            }
        }
        return instList;
    }

    private static boolean isOption(MarginableInstrument inst) {
        return inst.getMarginableInstrumentType() == MarginableInstrumentType.CALL ||
            inst.getMarginableInstrumentType() == MarginableInstrumentType.PUT;
    }

}
