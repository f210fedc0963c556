/*
 * Checks that the portfolio delta an alert compares is the sum over an account's positions, and
 * that a position whose delta is NaN drops out of that sum instead of making it NaN.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.math.GreekSet;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The portfolio greeks that portfolio alerts compare with their thresholds.
 */
class PortfolioFieldsValueCalculatorTest {

    @Test
    void aPositionWithoutDeltaLeavesTheOthersInThePortfolioDelta() {
        Map<String, Position> positions = new LinkedHashMap<>();
        positions.put("A", withDelta(1));
        positions.put("B", withDelta(Double.NaN));
        positions.put("C", withDelta(3));
        // The insertion-ordered map puts the NaN position between two valid ones, and the account
        // files all three under the TOS account system.
        Account account = new Account(null, OrderBook.EMPTY, Map.of(AccountSystem.TOS, positions));

        // 1 + 3 = 4, with B skipped; adding B's NaN would make the result NaN and fail this
        // assertion.
        assertEquals(4, PortfolioFieldsValueCalculator.getSummarizedGreek(account, AlertField.PORTFOLIO_DELTA), 1e-9);
    }

    /**
     * Each position is a USD instrument whose getGreeks is overridden to return a set holding only
     * the given delta.
     */
    private static Position withDelta(double delta) {
        return new Position(Instrument.USD) {
            @Override
            public GreekSet getGreeks() {
                return new GreekSet().setDelta(delta);
            }
        };
    }
}
