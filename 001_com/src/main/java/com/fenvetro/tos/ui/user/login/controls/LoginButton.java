/*
 * Green login button whose caption switches between localized texts. reset(), which every
 * look-and-feel update calls, puts back "Log in". The deprecated changeToLoggingIn and
 * changeToApproval methods show the in-progress captions instead.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;

public class LoginButton extends GreenButton implements LAFAware {

    public static final LocalizableString APPROVAL_TEXT = new LocalizableString("userbase.controls.LoginButton.ApprovalText", "Approving…");
    public static final LocalizableString LOGGING_TEXT = new LocalizableString("userbase.controls.LoginButton.LoggingText", "Logging in…");
    public static final LocalizableString LOG_IN = new LocalizableString("userbase.controls.LoginButton.LogIn", "Log in");
    public static final LocalizableString RESTART = new LocalizableString("userbase.controls.LoginButton.Restart", "Restart");


    protected void init() {
        setColorSchemeGetter(LoginColorScheme.GREEN_COLOR_SCHEME_GETTER);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A look-and-feel update resets the caption to "Log in" in the current localization and
        // replaces any in-progress text.
        reset();
    }

    public void reset() {
        setText(LOG_IN.getLocalized());
    }

    @Deprecated
    public void changeToLoggingIn() {
        setText(LOGGING_TEXT.getLocalized());

    }

    @Deprecated
    public void changeToApproval() {
        setText(APPROVAL_TEXT.getLocalized());
    }

}
