package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The percent change of P/L Open follows the direction of the change.
 */
class PLOpenValueTest {

    @Test
    void aSmallerLossIsAPositivePercentChange() {
        PLOpenValue value = new PLOpenValue(null, () -> {});
        value.update(-200);
        value.update(-100);
        assertEquals(0.5, value.getPercentChange(), 1e-9);
    }
}
