/*
 * A wide-decimal price field whose text conversions go through a required DoubleFormat. On output
 * the packed value is turned into a double and formatted. On input the parsed double is packed
 * with WideDecimal.composeWide. The int overloads cast that packed long to int, while the cursor
 * overloads read and write the full long at the field's index.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.WideDecimalField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.util.WideDecimal;

final class PriceField extends WideDecimalField {

    private final DoubleFormat format;

    PriceField(int index, String name, DoubleFormat format) {
        super(index, name);
        // Rejected here so that every conversion can use format without a null check.
        if (format == null) {
            throw new NullPointerException("format");
        }
        this.format = format;
    }

    // String conversions go through the configured format.
    @Override
    public String toString(int value) {
        return format.format(toDouble(value));
    }

    @Override
    public int parseString(String s) {
        return (int) WideDecimal.composeWide(format.parse(s));
    }

    @Override
    public String getString(RecordCursor cursor) {
        double value = WideDecimal.toDouble(cursor.getLong(getIndex()));
        return format.format(value);
    }

    @Override
    public void setString(RecordCursor cursor, String value) {
        double parsedValue = format.parse(value);
        cursor.setLong(getIndex(), WideDecimal.composeWide(parsedValue));
    }
}
