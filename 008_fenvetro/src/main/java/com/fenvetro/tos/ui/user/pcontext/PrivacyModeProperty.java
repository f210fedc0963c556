/*
 * Boolean flag for a context's privacy mode, with a helper that swaps a value for a fixed mask
 * string while privacy is on.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class PrivacyModeProperty extends BooleanKey {
    public static final PrivacyModeProperty KEY = new PrivacyModeProperty();
    public static final String PRIVATE_STRING = "**************";

    public void setPrivacy(ContextDescriptor cd, boolean privacy) {
        setValue(cd, privacy);
    }

    public boolean isPrivacy(ContextDescriptor cd) {
        return getValue(cd);
    }

    public boolean isPrivacy(ContextDescriptor cd, AlertData alert) {
        // An alert counts as private only when it is a portfolio alert and privacy is on; a null
        // alert is never private.
        return alert != null && alert.isPortfolio() && isPrivacy(cd);
    }

    public static String maskPrivateValue(ContextDescriptor cd, String value) {
        return KEY.isPrivacy(cd) ? PRIVATE_STRING : value;
    }
}
