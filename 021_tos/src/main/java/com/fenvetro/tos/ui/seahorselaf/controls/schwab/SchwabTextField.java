/*
 * Text field whose only change is the Schwab UI class ID that selects its delegate.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;

public class SchwabTextField extends CustomTextField {

    private static final String UI_CLASS_ID = "SchwabTextFieldUI";

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
