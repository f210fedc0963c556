package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.enums.Spread;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A saved order template record without an option type loads back, and a record without
 * condition lists can be named.
 */
class OrderTemplateRecordTest {
    @Test
    void recordWithoutOptionTypeLoadsBack() {
        OrderTemplateRecord record = new OrderTemplateRecord(null, Spread.VERTICAL);
        assertNotNull(OrderTemplateRecord.unpack(record.packAsString(), null,
            Collections.emptyList(), Collections.emptyList()));
    }

    @Test
    void recordWithoutConditionsIsNamed() {
        OrderTemplateRecord record = new OrderTemplateRecord(null, Spread.VERTICAL);
        assertNotNull(record.createDefaultNamePart(null, true));
    }
}
