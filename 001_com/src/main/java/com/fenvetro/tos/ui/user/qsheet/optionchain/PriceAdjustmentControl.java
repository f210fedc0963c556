/*
 * Provides a drop-down with spinner for entering a price adjustment in one of three modes: dollar,
 * percent or sigma. Each mode has its own spinner bounds and its own list of preset values. Mode
 * switches and value edits are mirrored into the PriceAdjustmentModel held by the MixedOCFilter.
 * That model is fetched from the filter on every use rather than stored.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.simeditor.FormattedUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.SwitchableDropDownWithSpinner;

import java.text.ParseException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;

public class PriceAdjustmentControl extends
        SwitchableDropDownWithSpinner<Number, Number, FullQuoteAdjustmentMode> {


    /**
     * Arguments are step, min, max, initial. Dollar steps by 0.01 within ±1,000,000, percent by
     * 0.01 within ±100, and sigma by 1 within ±6, all starting at 0.
     */
    private static Map<FullQuoteAdjustmentMode, SpinnerModel> initSpinnerModels() {
        Map<FullQuoteAdjustmentMode, SpinnerModel> spinnerModels = new
                EnumMap<>(FullQuoteAdjustmentMode.class);
        spinnerModels.put(FullQuoteAdjustmentMode.DOLLAR,
                new EmptyFillingQuantitySpinnerModel(0.01, -1e6, 1e6, 0));
        spinnerModels.put(FullQuoteAdjustmentMode.PERCENT,
                new EmptyFillingQuantitySpinnerModel(0.01, -100, 100, 0));
        spinnerModels.put(FullQuoteAdjustmentMode.SIGMA,
                new EmptyFillingQuantitySpinnerModel(1, -6, 6, 0));
        return spinnerModels;
    }

    /**
     * Preset lists run from the largest gain to the largest loss, and each includes 0.
     */
    private static Map<FullQuoteAdjustmentMode, ComboBoxModel<Number>> initComboBoxModels() {
        Map<FullQuoteAdjustmentMode, ComboBoxModel<Number>> comboBoxModels = new
                EnumMap<>(FullQuoteAdjustmentMode.class);
        comboBoxModels.put(FullQuoteAdjustmentMode.DOLLAR, new DefaultComboBoxModel<>(new Number[] {
                10., 5., 3., 2., 1., 0., -1., -2., -3., -5., -10.
        }));
        comboBoxModels.put(FullQuoteAdjustmentMode.PERCENT, new DefaultComboBoxModel<>(new Number[] {
                15., 10., 6., 5., 0., -5., -8., -10., -15.
        }));
        comboBoxModels.put(FullQuoteAdjustmentMode.SIGMA, new DefaultComboBoxModel<>(new Number[] {
                3., 2., 1., 0., -1., -2., -3.
        }));
        return comboBoxModels;
    }
    private final MixedOCFilter dataFilter;
    /**
     * Order here is the order shown to the user and the order reset walks through.
     */
    private static ListModel<FullQuoteAdjustmentMode> initModesModel() {
        DefaultListModel<FullQuoteAdjustmentMode> modesModel = new DefaultListModel<>();
        modesModel.addElement(FullQuoteAdjustmentMode.DOLLAR);
        modesModel.addElement(FullQuoteAdjustmentMode.PERCENT);
        modesModel.addElement(FullQuoteAdjustmentMode.SIGMA);
        return modesModel;
    }

    /**
     * The mode listener moves the price-adjustment model to the new mode. The change listener
     * stores each new value in that model's current mode state. The final resetValues call puts
     * the model back to its initial state after the listeners are attached.
     */
    public PriceAdjustmentControl(MixedOCFilter dataFilter) {
        super(initSpinnerModels(), initComboBoxModels(), initModesModel(), null);
        this.dataFilter = dataFilter;
        addModeChangeListener((spinner, newValue, oldValue) -> {
            getCurrentControlModel().switchToMode(newValue, true);
        });
        addChangeListener(e -> {
            getCurrentControlModel().getCurrentModeState().setValue(getValue());
        });
        getCurrentControlModel().resetValues();
    }

    private PriceAdjustmentModel getCurrentControlModel() {
        return dataFilter.getCurrentPriceAdjModel();
    }

    /**
     * Switches the model first and then the control, so the value lands under the requested mode.
     */
    public void setExternValue(FullQuoteAdjustmentMode mode, Number value) {
        getCurrentControlModel().switchToMode(mode, true);
        setValue(value, mode);
    }

    /**
     * Zeroes the spinner of every listed mode, not just the active one, then selects dollar with
     * 0.
     */
    public void reset() {
        for (int i = 0; i < getModeListModel().getSize(); i++) {
            getSpinnerModels().get(getModeListModel().getElementAt(i)).setValue(0.0);
        }
        setExternValue(FullQuoteAdjustmentMode.DOLLAR, 0.0);
    }

    public static class EmptyFillingQuantitySpinnerModel extends FormattedUpDownSpinnerModel {
        public EmptyFillingQuantitySpinnerModel(double extent, double min, double max, double initial) {
            super(DoubleFormat.QUANTITY_MAX4DP, extent, min, max, initial);
        }

        @Override
        public Double stringToValue(String text) throws ParseException {
            if (text.isEmpty()) {
                return 0.0;
            }
            return super.stringToValue(text);
        }
    }

}
