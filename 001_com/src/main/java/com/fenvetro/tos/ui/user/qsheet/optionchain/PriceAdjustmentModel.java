/*
 * Holds the price-adjustment settings that a MixedOCFilter reads: a root adjustment value for each
 * FullQuoteAdjustmentMode, a volatility adjustment and a day id. The constructor builds one
 * SpinnerNumberModel per mode from SPINNER_MODEL_DATA and wraps it in a PriceAdjustmentModeState.
 * Only the current mode's value is reported as the root adjustment. All spinners share one change
 * listener, which refreshes the current state from its spinner and forwards the value to
 * registered listeners unless an import is running. Mode switches can notify listeners of the new
 * mode, and export/import copy the values of every mode as a map.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.util.Timing;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

/**
 * The model for control elements, that used for price adjustment (Root, Vol. %, Calendar)
 */
public class PriceAdjustmentModel implements MixedOCFilter.PriceAdjustmentValues {
    private static final FullQuoteAdjustmentMode DEFAULT_CONTROL_MODE = FullQuoteAdjustmentMode.DOLLAR;

    /**
     * For each mode the list holds the spinner's value, minimum, maximum and step, in that order;
     * for example, PERCENT starts at 0, spans -100 to 100 and steps by 0.01.
     */
    public static final Map<FullQuoteAdjustmentMode, List<Double>> SPINNER_MODEL_DATA;
    private PriceAdjustmentModeState currentModeState;

    public static FullQuoteAdjustmentMode[] getControlModes() {
        return FullQuoteAdjustmentMode.VALUES;
    }

    static {
        SPINNER_MODEL_DATA = new EnumMap<>(FullQuoteAdjustmentMode.class);
        SPINNER_MODEL_DATA.put(FullQuoteAdjustmentMode.DOLLAR, Arrays.asList(0d, -1e6, 1e6, 0.01));
        SPINNER_MODEL_DATA.put(FullQuoteAdjustmentMode.PERCENT, Arrays.asList(0d, -100d, 100d, 0.01));
        SPINNER_MODEL_DATA.put(FullQuoteAdjustmentMode.SIGMA, Arrays.asList(0d, -6d, 6d, 1.0));
    }

    private final Set<Listener> listeners = new HashSet<>();
    /**
     * True only while importRootPriceAdjValues runs, so that setting the imported values sends no
     * onValueChange.
     */
    private boolean skipListnerFire;
    private final Map<FullQuoteAdjustmentMode, PriceAdjustmentModeState> modeToState =
        new EnumMap<>(FullQuoteAdjustmentMode.class);

    /**
     * Starts as today's day id from Timing.LOCAL, and resetValues restores it to that.
     */
    private int adjustmentDayId = Timing.LOCAL.today().day_id;
    private double volatilityAdjustment;

    public PriceAdjustmentModel() {
        ChangeListener spinnerModelChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The refresh runs inside the loop, so it runs once per listener and not at all
                // when none is registered. It always reads the current mode's state, whichever
                // spinner fired.
                for (Listener listener : listeners) {
                    if (!skipListnerFire) {
                        Number value = currentModeState.updateValueFromSpinner();
                        listener.onValueChange(value);
                    }
                }
            }
        };

        // Every mode returned by values() needs an entry in SPINNER_MODEL_DATA, otherwise args is
        // null here.
        for (FullQuoteAdjustmentMode mode : FullQuoteAdjustmentMode.values()) {
            List<Double> args = SPINNER_MODEL_DATA.get(mode);
            SpinnerNumberModel spinnerModel =
                getSpinnerNumberModel(args.get(0), args.get(1), args.get(2), args.get(3));
            spinnerModel.addChangeListener(spinnerModelChangeListener);
            modeToState.put(mode, new PriceAdjustmentModeState(spinnerModel, mode));
        }

        currentModeState = modeToState.get(DEFAULT_CONTROL_MODE);
    }

    /**
     * Stepping goes through the superclass; if that throws, the spinner gets 0 as its next or
     * previous value rather than the exception.
     */
    private static SpinnerNumberModel getSpinnerNumberModel(Number value, Comparable<Double> minimum, Comparable<Double> maximum, Number stepSize) {
        return new SpinnerNumberModel(value, minimum, maximum, stepSize) {
            private static final long serialVersionUID = 8808473618501488739L;

            @Override
            public Object getNextValue() {
                try {
                    return super.getNextValue();
                } catch (Exception ignored) {
                    return 0;
                }
            }

            @Override
            public Object getPreviousValue() {
                try {
                    return super.getPreviousValue();
                } catch (Exception ignored) {
                    return 0;
                }
            }
        };
    }

    @Override
    public FullQuoteAdjustmentMode getAdjustmentMode() {
        return currentModeState.getMode();
    }

    @Override
    public double getRootAdjustment() {
        // Values stored for the other modes are kept but not reported until their mode becomes
        // current.
        return currentModeState.getValue().doubleValue();
    }

    @Override
    public double getVolatilityAdjustment() {
        return volatilityAdjustment;
    }

    @Override
    public int getAdjustmentDayId() {
        return adjustmentDayId;
    }

    public void setVolatilityAdjustment(double volatilityAdjustment) {
        this.volatilityAdjustment = volatilityAdjustment;
    }

    public void setAdjustmentDayId(int dayId) {
        adjustmentDayId = dayId;
    }

    /**
     * Zeroes the value of every mode and the volatility, and sets the day back to today. It then
     * returns to DOLLAR, which notifies listeners only if another mode was current.
     */
    public void resetValues() {
        for (PriceAdjustmentModeState state : modeToState.values()) {
            state.setValue(0d);
        }
        volatilityAdjustment = 0;
        adjustmentDayId = Timing.LOCAL.today().day_id;
        switchToDefaultMode();
    }

    protected PriceAdjustmentModeState getCurrentModeState() {
        return currentModeState;
    }

    public void switchToMode(FullQuoteAdjustmentMode newMode, boolean fireListeners) {
        // Switching to the mode that is already current does nothing and notifies no one.
        if (getCurrentModeState().equals(modeToState.get(newMode)))
            return;

        currentModeState = modeToState.get(newMode);
        if (fireListeners)
            for (Listener listener : listeners)
                listener.onTypeValueChange(currentModeState.getMode());
    }

    public void switchToDefaultMode() {
        switchToMode(DEFAULT_CONTROL_MODE, true);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a read-only snapshot of the current value of each mode, in the form that
     * importRootPriceAdjValues accepts.
     */
    public Map<FullQuoteAdjustmentMode, Number> exportRootPriceAdjValues() {
        Map<FullQuoteAdjustmentMode, Number> map = new EnumMap<>(FullQuoteAdjustmentMode.class);
        for (Map.Entry<FullQuoteAdjustmentMode, PriceAdjustmentModeState> entry : modeToState.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Modes absent from modeToState are skipped, and modes missing from the map keep their value.
     */
    public void importRootPriceAdjValues(Map<FullQuoteAdjustmentMode, Number> valuesMap) {
        skipListnerFire = true;
        for (Map.Entry<FullQuoteAdjustmentMode, Number> entry : valuesMap.entrySet()) {
            FullQuoteAdjustmentMode mode = entry.getKey();
            if (modeToState.keySet().contains(mode)) {
                PriceAdjustmentModeState state = modeToState.get(mode);
                state.setValue(entry.getValue());
            }
        }
        skipListnerFire = false;
    }

    @Override public String toString() {
        // Produces "dayId: N, vol: V" followed by each mode state's own text, separated by spaces.
        @NonNls StringBuilder sb = new StringBuilder("dayId: " + adjustmentDayId + ", vol: " + volatilityAdjustment);
        for (PriceAdjustmentModeState state : modeToState.values()) {
            sb.append(" ").append(state);
        }
        return sb.toString();
    }

    /**
     * onValueChange receives the current mode's refreshed value after a spinner change;
     * onTypeValueChange receives the newly current mode.
     */
    public interface Listener {
        void onValueChange(Object value);

        void onTypeValueChange(FullQuoteAdjustmentMode mode);
    }
}
