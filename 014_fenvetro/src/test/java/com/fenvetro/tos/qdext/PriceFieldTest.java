/*
 * Checks that price fields parse text into a record's value and print it back in their own format:
 * two decimals for a quote's bid, and thousands separators with parentheses for a negative
 * fundamental value.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.kit.AbstractDataIntField;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.FundamentalInfoValueRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PriceFieldTest {
    /**
     * Finds the int field whose name is the record's name, a dot and the given part; fails the
     * test when no field matches.
     */
    private static AbstractDataIntField field(DataRecord record, String name) {
        for (int i = 0; i < record.getIntFieldCount(); i++)
            if (record.getIntField(i).getName().equals(record.getName() + "." + name))
                return (AbstractDataIntField) record.getIntField(i);
        throw new AssertionError(name);
    }

    @Test
    void priceFieldsReadAndWriteTextInTheirFieldsFormat() {
        RecordBuffer buf = RecordBuffer.getInstance();

        QuoteRecord quote = QuoteRecord.getInstance();
        AbstractDataIntField bid = field(quote, "Bid.Price");
        RecordCursor q = quote.add(buf, "IBM");
        bid.setString(q, "101.5");
        assertEquals(101.5, quote.getBidPrice(q));
        assertEquals("101.50", bid.getString(q));

        FundamentalInfoValueRecord fiv = ThinkorswimDataScheme.getInstance().getRecord(FundamentalInfoValueRecord.class);
        AbstractDataIntField current = field(fiv, "FIV.Current");
        RecordCursor f = fiv.add(buf, "IBM");
        current.setString(f, "-1234.5");
        assertEquals("(1,234.50)", current.getString(f));
        // Text in the field's own format parses back to the same value.
        current.setString(f, "(1,234.50)");
        assertEquals("(1,234.50)", current.getString(f));
    }
}
