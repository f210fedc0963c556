/*
 * Builds a quantity range filter control with integer up/down fields and ties it to a shared
 * OTSFilter. Edits in the control are written into that filter and announced to the given action
 * listener. The checkbox sets the filter's all-quantities flag. QtyListener copies changed bounds
 * into the filter and fires listeners only when at least one bound differs.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.FiltersPopupPanelHelper;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;

import java.awt.event.ActionListener;

public class QtyFilterControl extends AbstractUpDownMinMaxFilterControl<Integer> {

    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.minmax.updown.QtyFilterControl.Title", "Quantity");

    /**
     * Shared upper bound for both the min and max models; 999,999,999 stays below
     * Integer.MAX_VALUE.
     */
    private static final Integer MAX_VALUE = Integer.valueOf(999999999);
    
    
    private final OTSFilter dataFilter;

    public QtyFilterControl(ActionListener listener, OTSFilter dataFilter, long maxQty) {
        super(TITLE);
        // The filter is stored before createContent, so any overridden hook that createContent
        // calls can already read it.
        this.dataFilter = dataFilter;
        createContent();
        // The initial maximum goes through the same public path that later data updates use.
        setData(maxQty);
        
        addActionListener(listener);
    }

    /**
     * Can be called again as new data arrives; each call hands maxQty to minMaxControl and then
     * refreshes the current maximum.
     */
    public void setData(long maxQty) {
        minMaxControl.increaseMaxValue(maxQty);
        updateCurrentMaximum();
    }

    @Override
    protected NullableNumberUpDownModel<Integer> createMinControlModel() {
        // The min and max models are built with the same arguments apart from the label text and
        // the Type constant.
        return new NullableNumberUpDownModel.IntegerModel(1, 0, MAX_VALUE, null, FiltersPopupPanelHelper.TEXT_MIN, NullableNumberUpDownModel.Type.MIN, true);
    }

    @Override
    protected NullableNumberUpDownModel<Integer> createMaxControlModel() {
        return new NullableNumberUpDownModel.IntegerModel(1, 0, MAX_VALUE, null, FiltersPopupPanelHelper.TEXT_MAX, NullableNumberUpDownModel.Type.MAX, true);
    }

    @Override
    protected MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener() {
        return new UpDownMinMaxCheckBoxItemListener(modelListener) {
            @Override
            protected void updateFilter(boolean value) {
                dataFilter.setAllQuantities(value);
            }
            @Override
            protected Integer getMinValue() {
                return dataFilter.getMinQuantity();
            }
            @Override
            protected Integer getMaxValue() {
                return dataFilter.getMaxQuantity();
            }
        };
    }

    @Override
    protected void initCheckbox() {
        super.initCheckbox();
        // The box is checked when the filter is limited, that is, when the all-quantities flag is
        // off.
        checkbox.setSelected(!dataFilter.isAllQuantities());
    }

    @Override
    protected AbstractFilterUpDownListener<Integer> createModelListener() {
        return new QtyListener();
    }

    @Override
    protected boolean getValueHidden() {
        // Values are hidden exactly when the filter accepts every quantity, matching an unchecked
        // box.
        return dataFilter.isAllQuantities();
    }

    @Override
    protected Number getLeftValue() {
        return dataFilter.getMinQuantity();
    }

    @Override
    protected Number getRightValue() {
        return dataFilter.getMaxQuantity();
    }
    
    @Override
    protected Integer trim(Double value) {
        if (value == null) {
            return null;
        }
        return Integer.valueOf((int) Math.round(value.doubleValue()));
    }

    protected class QtyListener extends AbstractFilterUpDownListener<Integer>{

        QtyListener() {
            super(QtyFilterControl.this);
        }

        @Override
        protected boolean updateFilter(Integer min, Integer max) {
            // Each bound is compared with TosMath.equals before writing, so applying min 10 and
            // max 50 to a filter already at min 10 changes only the max and fires once; if neither
            // differs, nothing is written and false is returned.
            boolean updated = false;
            if (!TosMath.equals(dataFilter.getMinQuantity(), min)) {
                dataFilter.setMinQuantity(min);
                updated = true;
            }
            if (!TosMath.equals(dataFilter.getMaxQuantity(), max)) {
                dataFilter.setMaxQuantity(max);
                updated = true;
            }
            if (updated) {
                fireActionListeners();
            }
            return updated;
        }
    }
}
