/*
 * An up/down table cell spinner whose offset mode type is fixed to PriceOffsetMode. It adds no
 * behaviour and passes the model straight to the superclass.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.columns.PriceOffsetMode;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

public class PriceUpDownControl<V> extends UpDownTableCellSpinner<V, PriceOffsetMode, AbstractUpDownSpinnerModel<V>> {
    public PriceUpDownControl(AbstractUpDownSpinnerModel<V> model) {
        super(model);
    }
}
