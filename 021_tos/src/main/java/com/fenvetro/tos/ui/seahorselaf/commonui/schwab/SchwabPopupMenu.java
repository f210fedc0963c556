/*
 * A CustomPopupMenu that only changes its UI class ID to "SchwabPopupMenuUI", and that key selects
 * its delegate.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;

public class SchwabPopupMenu extends CustomPopupMenu {
    private static final String UI_CLASS_ID = "SchwabPopupMenuUI";

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
