/*
 * Detached window layout that hosts a CombinedNewsPanel built with DetachedNewsViewStrategy and
 * saves that panel's settings under the NEWS_PANEL node.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.AbstractDetachedLayout;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.Component;

public class DetachedCombinedNewsLayout extends AbstractDetachedLayout {

    private static final String TITLE = LocalizerHook.getString_u("userbase.news.DetachedCombinedNewsLayout.Title", "News");

    private CombinedNewsPanel mainPanel;

    public DetachedCombinedNewsLayout(ContextDescriptor parentCd) {
        super(parentCd, "COMBINED_NEWS", TITLE);
    }

    @Override
    protected Component createMainComponent() {
        // mainPanel is assigned only here, so getMainComponent and both configuration methods need
        // this call to have run first.
        mainPanel = new CombinedNewsPanel(cd, DetachedNewsViewStrategy::new);
        return mainPanel;
    }

    public CombinedNewsPanel getMainComponent() {
        return mainPanel;
    }

    public void loadConfiguration(Preferences prefs) {
        // Uses the same node name as storeConfiguration, so saved settings are found again on
        // load.
        Preferences panelPrefs = prefs.node(CombinedNewsPanel.CONFIG_NODE_NAME);
        mainPanel.loadConfiguration(panelPrefs);
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        Preferences panelPrefs = prefs.node(CombinedNewsPanel.CONFIG_NODE_NAME);
        mainPanel.storeConfiguration(panelPrefs);
    }

}
