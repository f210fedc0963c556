/*
 * A CustomMenuItem whose only change is its UI class ID. Swing looks up "SchwabMenuItemUI" in the
 * look and feel's defaults and installs that delegate. Every constructor forwards its arguments to
 * the parent unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;

import javax.swing.Action;
import javax.swing.Icon;

public class SchwabMenuItem extends CustomMenuItem {
    private static final String UI_CLASS_ID = "SchwabMenuItemUI";

    public SchwabMenuItem() {
        super();
    }

    public SchwabMenuItem(Icon icon) {
        super(icon);
    }

    public SchwabMenuItem(String text) {
        super(text);
    }

    public SchwabMenuItem(Action action) {
        super(action);
    }

    public SchwabMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public SchwabMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
