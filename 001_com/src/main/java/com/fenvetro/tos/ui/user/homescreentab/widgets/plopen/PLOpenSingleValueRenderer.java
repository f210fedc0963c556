/*
 * Renders a single metric in large form. A main value control shows the amount and a direction
 * marker. Two labels below it show the absolute change and the percent change. The three create
 * methods build these components and store them in fields that doUpdate later reads, so they must
 * have run before the first update. Text and direction are rewritten only while the value is
 * blinking, which means a new amount arrived. Colors are recomputed on every update, so they
 * switch back to the non-blinking variant when the blink ends.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender.AbstractQuoteSingleValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender.MainValueControl;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;

import javax.swing.JComponent;

class PLOpenSingleValueRenderer extends AbstractQuoteSingleValueRenderer<PLOpenValue> {

    public PLOpenSingleValueRenderer() {
        initialize(true);
    }

    @Override
    protected JComponent createValueComponent() {
        mainValueControl = UIName.set(new MainValueControl(
                DefaultSingleValueRenderer.FONT_SIZES, VALUE_FONT_SETTINGS, DIRECTION_FONT_SETTINGS),
                "PLOpenSingleValueRenderer.1");
        return mainValueControl;
    }

    @Override
    protected JComponent createChangeComponent() {
        changeLabel = UIName.set(new CustomLabel(), "PLOpenSingleValueRenderer.2");
        changeLabel.setFontSettings(CHANGE_FONT_SETTINGS);
        new TruncatedValueTooltip(changeLabel);
        return changeLabel;
    }

    @Override
    protected JComponent createPercentChangeComponent() {
        percentChangeLabel = UIName.set(new CustomLabel(), "PLOpenSingleValueRenderer.3");
        percentChangeLabel.setFontSettings(CHANGE_FONT_SETTINGS);
        new TruncatedValueTooltip(percentChangeLabel);
        return percentChangeLabel;
    }

    /**
     * These fields have no initializers, so the assignments made in the create methods are never
     * overwritten by field initialization.
     */
    private CustomLabel changeLabel;
    private CustomLabel percentChangeLabel;
    private MainValueControl mainValueControl;

    @Override
    public void doUpdate(PLOpenValue value) {
        if (value == null) {
            return;
        }
        // Without a new amount, the main text keeps what an earlier update set. Only its color
        // changes below.
        if (value.isBlinking()) {
            mainValueControl.setValue(ExtCommonFormatters.formatMoney(value.getPlOpen(), value.getCurrency()));
        }
        ResourceGetter<ComponentColorScheme> valueColorGetter = getColor(value.getChange(), value.isBlinking());
        mainValueControl.setColor(valueColorGetter);
        // False for the first reading after construction or reset, when there is nothing yet to
        // compare against.
        if (value.hasChangeValue()) {
            if (value.isBlinking()) {
                changeLabel.setText(InstrumentFormatters.formatMoney(value.getChange()));
                // A previous value of 0 has no percent change, so the label is blanked.
                percentChangeLabel.setText(Double.isInfinite(value.getPercentChange()) ? " " :
                        CommonFormatters.formatPercent(value.getPercentChange()));
                // Example: 200 then 250 gives change 50, percent change 0.25 and direction +1. A
                // negative or zero change gives -1.
                mainValueControl.setDirection(TosMath.isPositive(value.getChange()) ? +1 : -1);
            }
            // Uses the same color as the main value, so the amount and the change always agree in
            // trend and blink state.
            ResourceGetter<ComponentColorScheme> changeColorGetter = getColor(value.getChange(), value.isBlinking());
            changeLabel.setColorSchemeGetter(changeColorGetter);
            percentChangeLabel.setColorSchemeGetter(changeColorGetter);
        } else {
            changeLabel.setText(" ");
            percentChangeLabel.setText(" ");
            // Direction 0 clears the marker along with the change labels.
            mainValueControl.setDirection(0);
        }
    }

    /**
     * Same mapping as PLOpenMultiValueRenderer.getColor.
     */
    private static ResourceGetter<ComponentColorScheme> getColor(double value, boolean valueBlinking) {
        return PriceValueColoringUtil.getColor(
                PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS,
                TrendDirection.valueOf(TosMath.compare(value, 0.0)),
                valueBlinking);
    }
}
