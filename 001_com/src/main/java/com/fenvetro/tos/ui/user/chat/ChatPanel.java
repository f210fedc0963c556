/*
 * Base class for chat panels. Subclasses provide the tabbed pane and its controller, and
 * setSelectedTab switches tabs by title.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;

import javax.swing.JTabbedPane;

public abstract class ChatPanel extends CustomPanel {
    public abstract ChatTabsController getChatTabsController();
    public abstract CustomTabbedPane getTabbedPane();

    /**
     * An empty hook that subclasses may override.
     */
    public void closeOperationPerformed() {
    }
    
    public void setSelectedTab(String tabTitle) {
        final JTabbedPane tabsPane = getTabbedPane();
        // indexOfTab returns -1 when no tab has this title, so an unknown title leaves the
        // selection unchanged.
        int selectedTabIndex = tabsPane.indexOfTab(tabTitle);
        if (selectedTabIndex >= 0) {
            tabsPane.setSelectedIndex(selectedTabIndex);
        }
    }
}
