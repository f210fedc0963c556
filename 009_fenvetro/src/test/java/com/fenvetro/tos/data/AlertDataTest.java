package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.PriceLink;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A copied alert keeps its price link, offset and trigger-any-time flag, as the server's store of
 * alerts copies each alert it keeps.
 */
class AlertDataTest {
    @Test
    void copyKeepsPriceLink() {
        AlertData alert = new AlertData();
        alert.setPriceLink(PriceLink.LAST);
        alert.setPriceOffset(0.5);
        alert.setTriggerAnyTime(true);
        AlertData copy = new AlertData(alert);
        assertEquals(PriceLink.LAST, copy.getPriceLink());
        assertEquals(0.5, copy.getPriceOffset());
        assertTrue(copy.isTriggerAnyTime());
    }
}
