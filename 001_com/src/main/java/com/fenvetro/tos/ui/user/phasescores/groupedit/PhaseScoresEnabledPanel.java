/*
 * Holds a single check box in a panel whose one-line flow layout aligns it to the leading edge,
 * and gives callers that box.
 */
package com.fenvetro.tos.ui.user.phasescores.groupedit;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class PhaseScoresEnabledPanel extends JPanel {
    /**
     * Created with the panel; getCheckBox returns this same instance, so every caller shares its
     * state.
     */
    private final JCheckBox checkBox = new CustomCheckBox();

    public PhaseScoresEnabledPanel() {
        layoutContainer();
    }

    private void layoutContainer() {
        setLayout(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEADING, 0, 0));
        add(checkBox);
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }
}
