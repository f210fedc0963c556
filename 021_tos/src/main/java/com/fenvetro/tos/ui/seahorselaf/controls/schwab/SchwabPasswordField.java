/*
 * Password field that only changes its UI class ID, so the look and feel draws it with the Schwab
 * delegate.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;

public class SchwabPasswordField extends CustomPasswordField {

    private static final String UI_CLASS_ID = "SchwabPasswordFieldUI";

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
