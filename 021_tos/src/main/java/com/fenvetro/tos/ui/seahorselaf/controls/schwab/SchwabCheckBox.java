/*
 * Check box that reports the Schwab check box UI class ID, so the look and feel paints it with
 * that delegate. Each constructor only forwards its arguments to the matching CustomCheckBox
 * constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;

import javax.swing.Action;
import javax.swing.Icon;

public class SchwabCheckBox extends CustomCheckBox {

    private static final String UI_CLASS_ID = "SchwabCheckBoxUI";

    public SchwabCheckBox() {
    }

    public SchwabCheckBox(Icon icon) {
        super(icon);
    }

    public SchwabCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
    }

    @SuppressWarnings("WeakerAccess")
    public SchwabCheckBox(String text) {
        super(text);
    }

    public SchwabCheckBox(Action a) {
        super(a);
    }

    public SchwabCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public SchwabCheckBox(String text, Icon icon) {
        super(text, icon);
    }

    public SchwabCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    /**
     * Swing looks up the UI delegate in UIDefaults by this key, so the returned key decides which
     * delegate installs on updateUI.
     */
    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
