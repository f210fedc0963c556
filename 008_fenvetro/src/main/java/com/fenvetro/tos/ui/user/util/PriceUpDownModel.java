/*
 * Spinner model for prices that remembers the offset mode its extent was last set with and the
 * FormattedValue last passed to setValue. It can then hand that formatted value back from getValue
 * as long as the numeric value still matches it.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;

public class PriceUpDownModel extends FormattedPriceUpDownModel {
    private static final long serialVersionUID = -2472446948433697507L;

    private PriceLink.OffsetMode offsetMode;
    private FormattedValue fv;

    public PriceUpDownModel(Object extent, double minimum, double maximum, double initial, DoubleFormat format) {
        super(extent, minimum, maximum, initial, format);
    }

    public PriceUpDownModel(double initial) {
        super(initial);
    }

    public PriceUpDownModel() {
        this(0);
    }

    public PriceLink.OffsetMode getOffsetMode() {
        return offsetMode;
    }

    public void setOffsetMode(PriceLink.OffsetMode offsetMode) {
        this.offsetMode = offsetMode;
    }

    public void setExtent(Object extent) {
        setExtent(extent, null);
    }

    /**
     * Each extent change overwrites the offset mode, and the one-argument overload passes null. A
     * caller that needs the mode kept must use this form.
     */
    public void setExtent(Object extent, PriceLink.OffsetMode offsetMode) {
        super.setExtent(extent);
        setOffsetMode(offsetMode);
    }

    public void setValue(Object obj) {
        // Any non-FormattedValue input clears fv, so an earlier formatted value cannot be returned
        // for a new plain number.
        fv = obj instanceof FormattedValue ? (FormattedValue) obj : null;
        super.setValue(obj);
    }

    public Number getValue() {
        Number value = super.getValue();
        // fv is returned only while it equals the current value. Once the underlying value moves
        // away from it, the plain Number is returned instead.
        if (fv != null && TosMath.equals(fv.doubleValue(), value.doubleValue()))
            return fv;
        return value;
    }
}
