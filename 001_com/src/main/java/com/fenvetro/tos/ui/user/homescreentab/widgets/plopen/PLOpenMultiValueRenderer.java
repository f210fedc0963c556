/*
 * Renders one metric as a compact label in the multi-value layout. The label is hidden when there
 * is no value. Otherwise it shows the P/L amount, formatted as money in the value's currency and
 * colored by the sign of the last change.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;

class PLOpenMultiValueRenderer extends DefaultMultiValueRenderer<PLOpenValue> {
    public PLOpenMultiValueRenderer() {
        super(o -> null);
    }

    @Override
    public void update(PLOpenValue value) {
        // Visibility is set before the early return, so a null value also hides a label that
        // showed an earlier value.
        label.setVisible(value != null);
        if (value == null) {
            return;
        }
        label.setText(ExtCommonFormatters.formatMoney(value.getPlOpen(), value.getCurrency()));
        label.setColorSchemeGetter(getColor(value.getChange(), value.isBlinking()));
    }

    /**
     * TosMath.compare against zero picks the TrendDirection. For example, a change of -12.5
     * compares below zero and 0.0 compares equal. The blinking flag selects the highlighted color
     * variant.
     */
    public static ResourceGetter<ComponentColorScheme> getColor(double value, boolean valueBlinking) {
        return PriceValueColoringUtil.getColor(
                PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS,
                TrendDirection.valueOf(TosMath.compare(value, 0.0)),
                valueBlinking);
    }
}
