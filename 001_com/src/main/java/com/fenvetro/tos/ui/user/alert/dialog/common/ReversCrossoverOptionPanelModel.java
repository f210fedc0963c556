/*
 * Models the alert's reverse-crossover setting as one of three modes built from the repeat and
 * silent flags, shows it as a summary line and writes both flags back into AlertData.
 * configureFromAlert derives the mode from an alert and runs the callback, while
 * updateReverseCrossoverOptions sets it from the dialog without a callback.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.stream.Stream;

public class ReversCrossoverOptionPanelModel implements AlertOptionsPanelModel {
    public CrossoverMode getMode() {
        return mode;
    }

    public enum CrossoverMode {
        OFF(false, false, CROSSOVERMODE_OFF), REPEAT(true, false, CROSSOVERMODE_REGULAR), SILENT(true, true, CROSSOVERMODE_SILENT);

        private final boolean repeat;
        private final boolean silent;
        private final String description;

        CrossoverMode(boolean repeat, boolean silent, String description) {
            this.repeat = repeat;
            this.silent = silent;
            this.description = description;
        }

        public boolean isRepeat() {
            return repeat;
        }

        public boolean isSilent() {
            return silent;
        }

        public static CrossoverMode fromAlert(boolean repeat, boolean silent) {
            // No mode is silent without repeat, so that pair is read as OFF. For example,
            // repeat=false with silent=true gives OFF, which then writes back as false/false.
            if (silent && !repeat) {
                return OFF;
            }
            // Each of the three remaining pairs matches exactly one constant, so get() always
            // finds a value; for example, true/true gives SILENT.
            return Stream.of(CrossoverMode.values()).
                          filter((mode) -> (mode.isSilent() == silent && mode.isRepeat() == repeat)).
                          findFirst().
                          get();
        }

        public String getDescription() {
            return description;
        }
    }

    private static final String DESCRIPTION = LocalizerHook.getString_u("userbase.alert.dialog.common.ReversCrossoverOptionPanelModel.Description",
        "Reverse: ");
    
    private static final String CROSSOVERMODE_OFF = LocalizerHook.getString_u("userbase.alert.dialog.common.ReversCrossoverOptionPanelModel.CrossovermodeOff",
        "Off");
    private static final String CROSSOVERMODE_REGULAR = LocalizerHook.getString_u("userbase.alert.dialog.common.ReversCrossoverOptionPanelModel.CrossovermodeRegular",
        "Regular");
    private static final String CROSSOVERMODE_SILENT = LocalizerHook.getString_u("userbase.alert.dialog.common.ReversCrossoverOptionPanelModel.CrossovermodeSilent",
        "Silent");
    
    /**
     * Null until configureFromAlert or updateReverseCrossoverOptions runs; getDescription and
     * updateAlertData dereference it, so one of those must come first.
     */
    private CrossoverMode mode;
    private final Runnable listener;

    public ReversCrossoverOptionPanelModel(Runnable listener) {
        this.listener = listener;
    }

    @Override
    public void configureFromAlert(AlertData alertData) {
        mode = CrossoverMode.fromAlert(alertData.isRepeat(), alertData.isSilent());
        if (listener != null) {
            listener.run();
        }
    }

    public void updateReverseCrossoverOptions(CrossoverMode mode) {
        this.mode = mode;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION + getMode().getDescription();
    }

    @Override
    public void updateAlertData(AlertData alertData) {
        alertData.setRepeat(mode.isRepeat());
        alertData.setSilent(mode.isSilent());
    }

    @Override
    public int getOrder() {
        // Order 1 ranks this model between the submit model (0) and the expiration model (2).
        return 1;
    }

}
