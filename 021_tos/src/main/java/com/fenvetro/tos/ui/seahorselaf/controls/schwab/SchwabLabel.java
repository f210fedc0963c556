package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

/**
 * Implementation of {@link javax.swing.JLabel} in the Schwab-style
 */
public class SchwabLabel extends CustomLabel implements ErrorProne {

    private static final String UI_CLASS_ID = "SchwabLabelUI";

    private boolean errorState;

    /**
     * Creates empty {@link SchwabLabel}
     */
    public SchwabLabel() {
    }

    /**
     * Creates {@link SchwabLabel} with the given text
     *
     * @param text text that is set to label
     */
    public SchwabLabel(String text) {
        super(text);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    public boolean isErrorState() {
        return errorState;
    }

    /**
     * Listeners must subscribe to the exact name "textFieldTextValid". No event fires when the
     * state is unchanged, because Swing skips equal boolean values.
     */
    @Override
    public void setErrorState(boolean errorOccurred) {
        final boolean oldState = errorState;
        errorState = errorOccurred;
        firePropertyChange("textFieldTextValid", oldState, errorState);
    }
}
