package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.Instrument;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An ICE future's condition string longer than its two levels is decoded from those two levels.
 */
class TradeConditionTest {
    @Test
    void iceConditionsBeyondTwoLevelsAreDecoded() {
        int day = Instrument.expirationDayByYmd(20270129).day_id;
        Instrument brent = Instrument.buildFuture(1001, "/BZH27:IFEU", "/BZ", "Brent", 1000, day, day, day).build();
        brent.setOPOL("IEPA");
        assertEquals(EnumSet.of(TradeCondition.SYSTEM_PRICED_LEG, TradeCondition.BLOCK_TRADE),
            TradeCondition.extract("SK ", ' ', brent, null));
    }
}
