package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BalanceTest {

    /**
     * Today cost is the sum of today's trade costs, so the balance before a trade no longer holds
     * that trade's cost.
     */
    @Test
    void balanceBeforeATradeLeavesThatTradesCostOut() {
        Instrument xyz = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");
        Balance balance = new Balance.Builder()
            .setInstrument(xyz)
            .setBalance(300)
            .setTodayCost(3000)
            .setAdjustments(
                new BalanceAdjustment.Builder().setTime(1000).setAmount(100).setCost(1000).build(),
                new BalanceAdjustment.Builder().setTime(2000).setAmount(200).setCost(2000).build())
            .build();

        Balance before = balance.getBalanceTill(1500);

        assertEquals(100, before.getBalance());
        assertEquals(1000, before.getTodayCost());
    }
}
