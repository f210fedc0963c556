/*
 * Left top-bar container that lays its children on one left-aligned line with no gaps; disabling
 * it also disables every nested child.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.JPanel;

public class TopBarLeftPanel extends JPanel {

    public TopBarLeftPanel() {
        super(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Util.setChildrenEnabledRecursively(this, enabled);
    }
}
