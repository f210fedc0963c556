/*
 * Provides a min/max strike-price filter control that keeps the left price, right price and
 * all-prices flag of a MixedOCFilter in step with two up/down models bounded by minPrice and
 * maxPrice. The constructor builds the content, applies the bounds, and then copies the models'
 * values into the filter when prices are being filtered. Edits in the models reach the filter
 * through PriceListener, and the checkbox toggles all-prices through its item listener. Each
 * change that alters the filter fires the action listeners, and trim rounds values to one decimal
 * place.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.FiltersPopupPanelHelper;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.AbstractFilterUpDownListener;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.AbstractUpDownMinMaxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.NullableNumberUpDownModel;

import java.awt.event.ActionListener;

public class PriceFilterControl extends AbstractUpDownMinMaxFilterControl<Double> {

    public PriceFilterControl(ActionListener listener, MixedOCFilter dataFilter, double minPrice, double maxPrice) {
        // The fields are assigned before createContent so that the overridden hooks below, which
        // read dataFilter, minPrice and maxPrice, see set values if they run during it.
        super(TITLE);
        this.dataFilter = dataFilter;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;

        createContent();
        setBoundaries(minPrice, maxPrice);
        updateCurrentMaximum();
        addActionListener(listener);
        updateFilterIfNeeded();
    }

    private void updateFilterIfNeeded() {
        // Nothing is copied while all prices are shown. Otherwise each side is compared with
        // TosMath.equals and written only when it differs, and the listeners fire once if either
        // side changed.
        if (dataFilter.isAllPrices())
            return;

        boolean need = false;
        if (!TosMath.equals(dataFilter.getLeftPrice(), minModel.getValue())) {
            dataFilter.setLeftPrice(minModel.getValue());
            need = true;
        }
        if (!TosMath.equals(dataFilter.getRightPrice(), maxModel.getValue())) {
            dataFilter.setRightPrice(maxModel.getValue());
            need = true;
        }
        if (need) {
            fireActionListeners();
        }

    }

    private void setBoundaries(double minPrice, double maxPrice) {
        // finishAdjustment is in finally, so the adjustment is closed even if setting a bound
        // throws.
        modelListener.startAdjustment();
        try {
            minMaxControl.setMinValue(minPrice);
            minMaxControl.setMaxValue(maxPrice);
        } finally {
            modelListener.finishAdjustment();
        }
    }

    @Override
    protected NullableNumberUpDownModel<Double> createMinControlModel() {
        // The min and max models share the minPrice to maxPrice range and differ only in their
        // label text and Type.
        return new NullableNumberUpDownModel.DoubleModel(1, minPrice, maxPrice, null,
                FiltersPopupPanelHelper.TEXT_MIN, NullableNumberUpDownModel.Type.MIN, true);
    }

    public static final String TITLE =
        LocalizerHook.getString_u("userbase.qsheet.optionchain.PriceFilterControl.Title", "Strike Price");

    private final double minPrice;
    private final double maxPrice;

    private final MixedOCFilter dataFilter;

    @Override
    protected NullableNumberUpDownModel<Double> createMaxControlModel() {
        return new NullableNumberUpDownModel.DoubleModel(1, minPrice, maxPrice, null,
                FiltersPopupPanelHelper.TEXT_MAX, NullableNumberUpDownModel.Type.MAX, true);
    }

    @Override
    protected MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener() {
        // Ticking or unticking stores the all-prices flag and fires the action listeners. The
        // current bounds are read back from the filter's left and right prices.
        return new UpDownMinMaxCheckBoxItemListener(modelListener) {
            @Override
            protected void updateFilter(boolean value) {
                dataFilter.setAllPrices(value);
                fireActionListeners();
            }

            @Override
            protected Double getMinValue() {
                return dataFilter.getLeftPrice();
            }

            @Override
            protected Double getMaxValue() {
                return dataFilter.getRightPrice();
            }
        };
    }

    @Override
    protected void initCheckbox() {
        super.initCheckbox();
        // The checkbox is ticked while the filter limits prices, which is the inverse of the
        // all-prices flag.
        checkbox.setSelected(!dataFilter.isAllPrices());
    }

    @Override
    protected AbstractFilterUpDownListener<Double> createModelListener() {
        return new PriceListener();
    }

    @Override
    protected boolean getValueHidden() {
        return dataFilter.isAllPrices();
    }

    @Override
    protected Number getLeftValue() {
        return dataFilter.getLeftPrice();
    }

    @Override
    protected Number getRightValue() {
        return dataFilter.getRightPrice();
    }

    @Override
    protected Double trim(Double value) {
        // A null value stays null and is not rounded.
        if (value == null)
            return null;
        // Rounds to one decimal by scaling: 12.36 becomes 123.6, rounds to 124 and comes back as
        // 12.4.
        return Math.round(value * 10) / (double)10;
    }

    protected class PriceListener extends AbstractFilterUpDownListener<Double> {
        PriceListener() {
            super(PriceFilterControl.this);
        }

        @Override
        protected boolean updateFilter(Double min, Double max) {
            boolean updated = false;
            if (!TosMath.equals(dataFilter.getLeftPrice(), min)) {
                dataFilter.setLeftPrice(min);
                updated = true;
            }
            if (!TosMath.equals(dataFilter.getRightPrice(), max)) {
                dataFilter.setRightPrice(max);
                updated = true;
            }
            if (updated) {
                fireActionListeners();
            }
            return updated;
        }
    }
}
