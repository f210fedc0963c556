/*
 * Builds a context whose current account key is made from a green code, then asks the checker
 * about a futures root instrument for that context.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A futures order is refused for an account whose rule set does not allow futures.
 */
class OrderAvailabilityCheckerTest {
    @Test
    void futuresAreRefusedForAGreenAccount() {
        ContextDescriptor cd = new ContextDescriptor();
        cd.bind(CurrentAccountProperty.KEY);
        CurrentAccountProperty.KEY.setAccountKey(cd, AccountKey.createByTDAGreenCode("12345"));
        Instrument future = Instrument.createRootInstrument(InstrumentType.FUTURE, 2, "/ES", "E-mini S&P 500");

        // The checker returns something other than null when it refuses; the test does not look at
        // what that result holds.
        assertNotNull(new OrderAvailabilityChecker().check(future, cd));
    }
}
