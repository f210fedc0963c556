/*
 * Checks CalculatorModel by feeding it a sequence of key actions and reading the value being
 * edited, as a calculator's display would show it.
 */
package com.fenvetro.tos.ui.user.gadgets.calc;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Keys pressed in a row give the result a desk calculator gives.
 */
class CalculatorModelTest {

    /**
     * Each call starts from a fresh model, so the sequences share no state.
     */
    private static String press(CalculatorAction... actions) {
        CalculatorModel model = new CalculatorModel();
        for (CalculatorAction action : actions) {
            model.action(action);
        }
        return model.getEditingValue();
    }

    @Test
    void aSecondOperatorOnlyReplacesThePendingOne() {
        // 2 + * 3 = is 2 * 3
        assertEquals("6", press(CalculatorAction._2, CalculatorAction.PLUS, CalculatorAction.MULTIPLICATION,
                CalculatorAction._3, CalculatorAction.EQUAL));
    }

    /**
     * After CE, the second PLUS applies the pending 2 + 3 and shows 5; the 5 typed before CE plays
     * no part.
     */
    @Test
    void clearEntryKeepsThePendingOperation() {
        // 2 + 5 CE 3 + is 2 + 3
        assertEquals("5", press(CalculatorAction._2, CalculatorAction.PLUS, CalculatorAction._5, CalculatorAction.CE,
                CalculatorAction._3, CalculatorAction.PLUS));
    }
}
