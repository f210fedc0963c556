/*
 * Binds a minimum/maximum days-to-expiration spinner pair and an enable checkbox to a shared
 * MixedOCFilter. The constructor builds the content, widens the spinner maximum, registers the
 * outside listener and then copies the spinner values into the filter. After that, spinner edits
 * reach the filter through ExpDayListener, and checkbox toggles reach it through the item
 * listener, which flips the all-days flag. Each path notifies the action listeners only when the
 * filter actually changed.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.FiltersPopupPanelHelper;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.AbstractMinMaxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.AbstractFilterUpDownListener;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.AbstractUpDownMinMaxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.NullableNumberUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;

import java.awt.event.ActionListener;

import org.jetbrains.annotations.Nullable;

public class DaysToExpControl extends AbstractUpDownMinMaxFilterControl<Integer> {
    /**
     * Upper bound for both spinner models and the value passed to increaseMaxValue in setData.
     */
    private final int maxDaysToExp;
    private final MixedOCFilter dataFilter;

    protected DaysToExpControl(ActionListener listener, MixedOCFilter dataFilter, int maxDaysToExp) {
        super(TITLE);
        this.dataFilter = dataFilter;
        this.maxDaysToExp = maxDaysToExp;
        // dataFilter and maxDaysToExp are assigned before this call because the overridden model
        // factories and initCheckbox read them.
        createContent();
        setData();
        // The listener is registered before updateFilterIfNeeded so that a constructor-time sync
        // of the filter also reaches it.
        addActionListener(listener);
        updateFilterIfNeeded();
    }

    /**
     * Does nothing while the filter accepts all expiration days. Otherwise it copies each spinner
     * bound that differs from the filter and fires once even when both bounds changed. For
     * example, filter max 30 and spinner max 45 leads to setMaxExpirationDays(45) and a single
     * notification.
     */
    private void updateFilterIfNeeded() {
        if (dataFilter.isAllExpDays()) {
            return;
        }
        boolean need = false;
        if (!TosMath.equals(dataFilter.getMinDaysToExp(), minModel.getValue())) {
            dataFilter.setMinExpirationDays(minModel.getValue());
            need = true;
        }
        if (!TosMath.equals(dataFilter.getMaxDaysToExp(), maxModel.getValue())) {
            dataFilter.setMaxExpirationDays(maxModel.getValue());
            need = true;
        }
        if (need) {
            fireActionListeners();
        }
    }

    public void setData() {
        // The spinner maximum is raised to maxDaysToExp first, and then the current maximum is
        // refreshed against it.
        minMaxControl.increaseMaxValue(maxDaysToExp);
        updateCurrentMaximum();
    }

    @Override
    public void resetCheckBox() {
        super.resetCheckBox();
    }

    @Override
    protected NullableNumberUpDownModel<Integer> createMinControlModel() {
        // The min and max models share the same range, capped at maxDaysToExp, and differ only in
        // their label and Type.
        return new NullableNumberUpDownModel.IntegerModel(1, 0, maxDaysToExp, null,
                FiltersPopupPanelHelper.TEXT_MIN, NullableNumberUpDownModel.Type.MIN, true);
    }

    @Override
    protected NullableNumberUpDownModel<Integer> createMaxControlModel() {
        return new NullableNumberUpDownModel.IntegerModel(1, 0, maxDaysToExp, null,
                FiltersPopupPanelHelper.TEXT_MAX, NullableNumberUpDownModel.Type.MAX, true);
    }

    @Override
    protected AbstractMinMaxFilterControl<UpDownTableCellSpinner<Integer, ?, ? extends NullableNumberUpDownModel<Integer>>>.MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener() {
        // An unchecked box means all expiration days. The bounds this listener reads come straight
        // from the filter rather than from the spinners.
        return new UpDownMinMaxCheckBoxItemListener(modelListener) {
            @Override
            protected void updateFilter(boolean unchecked) {
                dataFilter.setAllExpDays(unchecked);
                fireActionListeners();
            }

            @Override
            protected Integer getMinValue() {
                return dataFilter.getMinDaysToExp();
            }

            @Override
            protected Integer getMaxValue() {
                return dataFilter.getMaxDaysToExp();
            }
        };
    }

    @Override
    protected void initCheckbox() {
        super.initCheckbox();
        // A checked box means the filter is restricted to the spinner range, so it is the inverse
        // of the all-days flag.
        checkbox.setSelected(!dataFilter.isAllExpDays());
    }

    @Override
    protected AbstractFilterUpDownListener<Integer> createModelListener() {
        return new ExpDayListener();
    }

    public static final String TITLE = LocalizerHook
            .getString_u("userbase.qsheet.optionchain.DaysToExpControl.Title", "Days to Exp.");

    @Override
    protected boolean getValueHidden() {
        return dataFilter.isAllExpDays();
    }

    @Override
    protected Number getLeftValue() {
        return dataFilter.getMinDaysToExp();
    }

    @Override
    protected Number getRightValue() {
        return dataFilter.getMaxDaysToExp();
    }

    /**
     * Rounds to the nearest whole day, so 2.4 becomes 2 and 2.5 becomes 3, while null stays null
     * to keep a bound empty.
     */
    @Override
    protected Integer trim(Double value) {
        if (value == null) {
            return null;
        }
        return (int) Math.round(value);
    }

    private class ExpDayListener extends AbstractFilterUpDownListener<Integer> {
        ExpDayListener() {
            super(DaysToExpControl.this);
        }

        @Override
        protected boolean updateFilter(@Nullable Integer min, @Nullable Integer max) {
            boolean updated = false;
            if (!TosMath.equals(dataFilter.getMinDaysToExp(), min)) {
                dataFilter.setMinExpirationDays(min);
                updated = true;
            }
            if (!TosMath.equals(dataFilter.getMaxDaysToExp(), max)) {
                dataFilter.setMaxExpirationDays(max);
                updated = true;
            }
            if (updated) {
                fireActionListeners();
            }
            return updated;
        }
    }
}
