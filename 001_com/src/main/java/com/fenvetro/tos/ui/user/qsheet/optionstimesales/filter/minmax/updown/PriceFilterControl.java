package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.FiltersPopupPanelHelper;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.AbstractMinMaxFilterControl;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.event.ActionListener;

/**
 * Price filter control over an OTSFilter. Its Double spinners step by 1 between 0 and MAX_VALUE
 * with clamping, and start empty. The spinners, the checkbox and the hidden flag all read from
 * dataFilter, and PriceListener writes edits back. The constructor builds the content, raises the
 * range control's maximum to maxPrice, and only then registers the outside listener.
 */
public class PriceFilterControl extends AbstractUpDownMinMaxFilterControl<Double> {
    private static final Double MAX_VALUE = 999999999.99;

    private final OTSFilter dataFilter;

    public PriceFilterControl(ActionListener listener, OTSFilter dataFilter, double maxPrice) {
        super(Labels.PRICE);
        this.dataFilter = dataFilter;
        createContent();
        setData(maxPrice);
        addActionListener(listener);
    }

    /**
     * Widens the range control to maxPrice, then moves the max spinner's landing point for
     * stepping down from empty to match.
     */
    public void setData(double maxPrice) {
        minMaxControl.increaseMaxValue(maxPrice);
        updateCurrentMaximum();
    }

    @Override
    protected NullableNumberUpDownModel<Double> createMinControlModel() {
        // The model starts empty and displays FiltersPopupPanelHelper.TEXT_MIN until a value is
        // set.
        return new NullableNumberUpDownModel.DoubleModel(1, 0d, MAX_VALUE, null, FiltersPopupPanelHelper.TEXT_MIN,
                                                         NullableNumberUpDownModel.Type.MIN, true);
    }

    @Override
    protected NullableNumberUpDownModel<Double> createMaxControlModel() {
        return new NullableNumberUpDownModel.DoubleModel(1, 0d, MAX_VALUE, null, FiltersPopupPanelHelper.TEXT_MAX,
                                                         NullableNumberUpDownModel.Type.MAX, true);
    }

    @Override
    protected AbstractMinMaxFilterControl<UpDownTableCellSpinner<Double, ?, ? extends NullableNumberUpDownModel<Double>>>.MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener() {
        return new UpDownMinMaxCheckBoxItemListener(modelListener) {
            @Override
            protected void updateFilter(boolean value) {
                dataFilter.setAllPrices(value);
            }

            @Override
            protected Double getMinValue() {
                return dataFilter.getMinPrice();
            }

            @Override
            protected Double getMaxValue() {
                return dataFilter.getMaxPrice();
            }
        };
    }

    @Override
    protected void initCheckbox() {
        super.initCheckbox();
        // The checkbox is selected when the filter limits prices, that is when isAllPrices is
        // false.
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
        return dataFilter.getMinPrice();
    }

    @Override
    protected Number getRightValue() {
        return dataFilter.getMaxPrice();
    }

    @Override
    protected Double trim(Double from) {
        if (from == null) {
            return null;
        }
        return Math.round(from * 10) / 10.0;
    }

    protected class PriceListener extends AbstractFilterUpDownListener<Double> {
        PriceListener() {
            super(PriceFilterControl.this);
        }

        @Override
        protected boolean updateFilter(Double min, Double max) {
            boolean updated = false;
            if (!TosMath.equals(dataFilter.getMinPrice(), min)) {
                dataFilter.setMinPrice(min);
                updated = true;
            }
            if (!TosMath.equals(dataFilter.getMaxPrice(), max)) {
                dataFilter.setMaxPrice(max);
                updated = true;
            }
            if (updated) {
                fireActionListeners();
            }
            return updated;
        }
    }
}
