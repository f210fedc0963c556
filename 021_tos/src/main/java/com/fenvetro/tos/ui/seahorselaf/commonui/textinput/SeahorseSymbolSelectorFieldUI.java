package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The UI of the symbol fields of symbol selectors: a text field of the look and feel.
 */
public class SeahorseSymbolSelectorFieldUI extends SeahorseTextFieldUI {

    public SeahorseSymbolSelectorFieldUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        return new SeahorseSymbolSelectorFieldUI(LAFUtil.getCurrent(c));
    }
}
