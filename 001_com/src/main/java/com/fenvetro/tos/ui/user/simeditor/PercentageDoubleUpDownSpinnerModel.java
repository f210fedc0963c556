/*
 * A spinner model that shows percentages, using the PERCENT_CHANGE format when plusSign is true
 * and plain PERCENT otherwise.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.qdext.DoubleFormat;

public class PercentageDoubleUpDownSpinnerModel extends FormattedUpDownSpinnerModel {
    public PercentageDoubleUpDownSpinnerModel(double extent, double min, double max, double initial, boolean plusSign) {
        super(plusSign ? DoubleFormat.PERCENT_CHANGE : DoubleFormat.PERCENT, extent, min, max, initial);
    }
}
