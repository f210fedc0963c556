/*
 * Makes a button that remembers which localizable text it shows, so every lookAndFeelUpdated
 * re-localizes the current label. reset and changeToRestart switch that stored text, and the
 * switch is shown at once.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.login.controls.LoginButton;

public class SchwabLoginButton extends SchwabButton implements LAFAware {

    /**
     * Starts as the log-in text; the label appears only once lookAndFeelUpdated or one of the
     * switch methods runs.
     */
    private LocalizableString localizableString = LoginButton.LOG_IN;

    public SchwabLoginButton(SchwabButton.Type type) {
        super(type);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
    }

    private void updateLocalizableText() {
        // Calls the inherited String setText, not the private overload below, so it does not
        // recurse.
        setText(localizableString.getLocalized());
    }

    /**
     * Stores the new text first so later look-and-feel updates keep showing it, then applies it.
     */
    private void setText(LocalizableString localizableString) {
        this.localizableString = localizableString;
        updateLocalizableText();
    }

    public void reset() {
        setText(LoginButton.LOG_IN);
    }

    public void changeToRestart() {
        setText(LoginButton.RESTART);
    }

    @Deprecated
    public void changeToLoggingIn() {
        // This passes a plain String to the inherited setText and leaves localizableString
        // unchanged, so the next look-and-feel update restores the stored text.
        setText(LoginButton.LOGGING_TEXT.getLocalized());
    }

    @Deprecated
    public void changeToApproval() {
        setText(LoginButton.APPROVAL_TEXT.getLocalized());
    }
}
