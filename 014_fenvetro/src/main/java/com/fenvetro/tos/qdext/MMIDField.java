/*
 * Int field whose text form is produced and parsed by MarketTypeHelper's MMID routines; the int
 * has no numeric reading, so numeric conversions give NaN or 0.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactIntField;

final class MMIDField extends CompactIntField {
    MMIDField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        return MarketTypeHelper.toMMIDString(value);
    }

    @Override
    public int parseString(String value) {
        return MarketTypeHelper.parseMMIDString(value);
    }

    @Override
    public double toDouble(int value) {
        return Double.NaN; // this value is non-numeric
    }

    @Override
    public int toInt(double value) {
        return 0; // cannot convert from floating point
    }
}
