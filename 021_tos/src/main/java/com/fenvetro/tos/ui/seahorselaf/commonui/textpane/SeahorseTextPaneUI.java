/*
 * Text pane delegate with all editor pane behavior unchanged; only the UI defaults key prefix
 * becomes "TextPane".
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textpane;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

public class SeahorseTextPaneUI extends SeahorseEditorPaneUI {

    public SeahorseTextPaneUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected String getPropertyPrefix() {
        return "TextPane";
    }

}
