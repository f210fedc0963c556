/*
 * Security preferences panel made of two optional sections, an authentication-method section and
 * an auto-lock control, each switched on by a flag given at construction. The authentication
 * section is handled by AuthenticationSettingsManager, which exists only when changing the method
 * is allowed. Without it, isNewParamsDefined returns false and no change request is produced.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultComboBoxPropertyManager;

import java.util.Collections;

public class SecuritySettingsPanel extends SimpleUserPropertyPanel<PreferenceItem> implements AuthParametersProvider {
    private final DefaultComboBoxPropertyManager autoLockManager;
    private final boolean changeAuthMethodAllowed;
    private final boolean autoLockEnabled;
    private AuthenticationSettingsManager authManager;

    public SecuritySettingsPanel(ContextDescriptor cd, UserPassport preferenceOwner,
                                 DefaultComboBoxPropertyManager autoLockManager,
                                 boolean changeAuthMethodAllowed, boolean autoLockEnabled)
    {
        // Passes no preference items; all content is added through addContent.
        super(Collections.emptyList());
        this.autoLockManager = autoLockManager;
        this.changeAuthMethodAllowed = changeAuthMethodAllowed;
        this.autoLockEnabled = autoLockEnabled;

        if (changeAuthMethodAllowed)
            authManager = new AuthenticationSettingsManager(cd, preferenceOwner, this::update, null);
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        if (changeAuthMethodAllowed)
            authManager.addContent(fillHelper);

        if (autoLockEnabled) {
            // The gap is added only when both sections are present, so it sits between them.
            if (changeAuthMethodAllowed)
                fillHelper.addVerticalGap();
            autoLockManager.addControlsToPanel(fillHelper);
        }
    }

    @Override
    public boolean isNewParamsDefined() {
        return authManager != null && authManager.isNewParamsDefined();
    }

    @Override
    public ChangeAuthenticationMethodRequest getChangeAuthenticationMethodRequest(String oldPin) {
        return authManager == null ? null : authManager.getChangeAuthenticationMethodRequest(oldPin);
    }
}
