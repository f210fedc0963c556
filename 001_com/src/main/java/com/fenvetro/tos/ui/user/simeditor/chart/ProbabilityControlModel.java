/*
 * Holds the shared probability settings: the selected type (kept in a combo-box model), a percent,
 * a day, and whether that day was chosen explicitly. Each setter and reset() tells every
 * registered listener in the order they were added, with no check for an unchanged value.
 * getProbabilityValue turns the percent into a per-type value for the math code.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.analysis.AnalysisCalculator;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ProbabilityControlModel {
	
	/**
	 * Both the field below and reset() start from this value.
	 */
	static final double INIT_PERCENT_VALUE = PercentSelectorItem.PLUS_MINUS_1_SIGMA.getValue();

    private final ComboBoxModel<ProbabilityType> probabilityTypeModel;
    private final DateUpDownSpinnerModel dateSelectorModel;

    private final List<ProbabilityChangeListener> listeners = new ArrayList<>();

    private double probabilityPercent = INIT_PERCENT_VALUE;
    private boolean probabilityDaySet;
    /**
     * Defaults to today, like the date spinner model, until reset or setProbabilityDay changes it.
     */
    private Date probabilityDay = AnalysisCalculator.today();
    
    public ProbabilityControlModel() {
        probabilityTypeModel = new DefaultComboBoxModel<>(ProbabilityType.values());
        dateSelectorModel = new DateUpDownSpinnerModel(AnalysisCalculator.today());
    }

    public ComboBoxModel<ProbabilityType> getProbabilityTypeModel() {
        return probabilityTypeModel;
    }

    public DateUpDownSpinnerModel getDateSelectorModel() {
        return dateSelectorModel;
    }

    /**
     * Puts everything back in one step: type ITM, initial percent, the given day marked as not
     * explicitly chosen, and the date spinner set to that day. Listeners are then notified once.
     */
    public void reset(Date probabilityDay) {
        probabilityTypeModel.setSelectedItem(ProbabilityType.ITM);
        probabilityPercent = INIT_PERCENT_VALUE;
        this.probabilityDay = probabilityDay;
        this.probabilityDaySet = false;
        dateSelectorModel.setValue(probabilityDay);
        notifyListeners();
    }

    public ProbabilityType getProbabilityType() {
        // Returns whatever the combo model has selected, which may be null. ProbabilityChartPanel
        // falls back to ITM in that case.
        return ((ProbabilityType)probabilityTypeModel.getSelectedItem());
    }

    public void addListener(ProbabilityChangeListener listener) {
        listeners.add(listener);
    }

    public double getProbabilityPercent() {
        return probabilityPercent;
    }

    /**
     * ITM passes 1 - (1 - p) / 2 to gausin and OTM passes (1 - p) / 2. Example: p = 0.8 gives 0.9
     * for ITM and 0.1 for OTM. TOUCHING returns p unchanged, and any other type returns NaN.
     */
    public double getProbabilityValue(ProbabilityType probabilityType) {
        switch (probabilityType) {
            case ITM:
                return StockModel.gausin(1 - (1 - probabilityPercent) / 2);
            case OTM:
                return StockModel.gausin((1 - probabilityPercent) / 2);
            case TOUCHING:
                return probabilityPercent;
            default:
                return Double.NaN;
        }
    }

    public Date getProbabilityDay() {
        return probabilityDay;
    }
    
    public boolean isProbabilityDaySet() {
        return probabilityDaySet;
    }

    public void setProbabilityDay(Date date, boolean daySet) {
        this.probabilityDay = date;
        this.probabilityDaySet = daySet;
        notifyListeners();
    }

    public void setProbabilityPercent(double percent) {
        this.probabilityPercent = percent;
        notifyListeners();
    }

    private void notifyListeners() {
        for (ProbabilityChangeListener listener : listeners)
            listener.probabilityChanged();
    }

    public void setProbabilityType(ProbabilityType type) {
        // Listeners are notified even when the type is unchanged.
        probabilityTypeModel.setSelectedItem(type);
        notifyListeners();
    }
}
