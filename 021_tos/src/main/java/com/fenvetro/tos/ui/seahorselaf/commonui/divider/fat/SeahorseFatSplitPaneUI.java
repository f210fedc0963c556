/*
 * Installs the fat divider on a split pane. The divider support state is set up before the
 * standard defaults and removed after them on uninstall. One-touch expansion is always forced on.
 * createDefaultDivider collapses to the left only for a FatSplitPane that reports
 * isCollapseToLeft, and to the right otherwise.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneUI;
import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

public class SeahorseFatSplitPaneUI extends SeahorseSplitPaneUI {

    public SeahorseFatSplitPaneUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent component) {
        // The look and feel is looked up from the component, so each pane gets a UI bound to its
        // own look and feel.
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseFatSplitPaneUI(laf);
    }

    @Override
    protected void installDefaults() {
        // Runs before super.installDefaults, which in the Basic UI creates the divider, so the
        // divider constructor can already query the collapsed state.
        FatSplitPaneDividerSupport.installFatDivider(splitPane);
        super.installDefaults();
        // Turning one-touch on makes the divider swap its arrows for the toggle button.
        splitPane.setOneTouchExpandable(true);
    }

    @Override
    protected void uninstallDefaults() {
        super.uninstallDefaults();
        // Support is removed only after the superclass has uninstalled the divider.
        FatSplitPaneDividerSupport.uninstallFatDivider(splitPane);
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        boolean collapseToLeft = splitPane instanceof FatSplitPane && ((FatSplitPane) splitPane).isCollapseToLeft();
        return new SeahorseFatSplitPaneDivider(this, collapseToLeft, laf.getColorScheme().getSplitPaneColorScheme(),
            laf.getFontSizeResolver(), laf.getFontResolver());
    }

}
