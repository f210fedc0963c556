/*
 * Empty border whose left inset is reset to the radio-button text indentation from UIUtil on each
 * look-and-feel update; until then, and on the other three sides, the insets are 0.
 */
package com.fenvetro.tos.ui.controls.border;

import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import javax.swing.border.EmptyBorder;

public class RadioButtonTextIntendationBorder extends EmptyBorder implements LAFAware {
    public RadioButtonTextIntendationBorder() {
        super(0, 0, 0, 0);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        left = UIUtil.getRadioButtonTextIntendation();
    }
}
