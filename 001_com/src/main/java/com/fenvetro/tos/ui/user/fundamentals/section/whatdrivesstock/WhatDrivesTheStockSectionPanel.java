/*
 * Wraps the chart panel in a switchable fundamentals section, with the section and the chart
 * sharing one model. The section listens to the model's state to know when data is ready, and this
 * only affects whether the share action in its menu is enabled. Loading and storing configuration
 * pass the same preferences node to the base section, then the model, then the chart panel. The
 * section counts as available only when symbol list data exists for the current symbol.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.TrefisSharedConfigBuilder;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSwitchableSectionPanel;
import com.fenvetro.tos.ui.user.trefis.TrefisMainPanel;
import com.fenvetro.tos.ui.user.trefis.TrefisPanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModelStateListener;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import org.jetbrains.annotations.NonNls;

public class WhatDrivesTheStockSectionPanel extends AbstractSwitchableSectionPanel implements TrefisModelStateListener {
    private static final String TITLE = LocalizerHook.getString_u(
            "userbase.fundamentals.section.whatdrivesstock.WhatDrivesTheStockSectionPanel.Title",
            "What Drives the Stock");

    private final TrefisModel trefisModel;
    private final TrefisPanel trefisPanel;

    /**
     * Set by stateChanged and read only when menu actions are built, so the share action reflects
     * the state at that moment and does not change later.
     */
    private boolean trefisReady;

    @NonNls
    public String getLayoutName() {
        return "WHAT_DRIVES_THE_STOCK";
    }

    protected void symbolChanged() { }

    public WhatDrivesTheStockSectionPanel(ContextDescriptor cd, TrefisModel trefisModel) {
        super(cd, TITLE);
        this.trefisModel = trefisModel;
        trefisModel.addStateListener(this);
        trefisPanel = UIName.set(new WDTSTrefisPanel(trefisModel), "WhatDrivesTheStockSectionPanel.1");
        setContent(trefisPanel);
        updatePrefSize();
    }

    public void updateUI() {
        super.updateUI();
        // trefisPanel is final, so it can only be null when updateUI runs before the constructor
        // assigns it; that call is skipped, and the constructor then sets the size itself.
        if (trefisPanel != null)
            updatePrefSize();
    }

    private void updatePrefSize() {
        trefisPanel.setPreferredSize(
                new Dimension(0, (int) (TrefisMainPanel.getInitialHeight(this) * 1.2)));
    }

    public void reset() {
        super.reset();
        trefisPanel.resetSanketChart();
    }

    protected boolean isSectionAvailable() {
        TrefisSymbolListCentral central = TrefisSymbolListCentral.lookup(cd);
        // If this context has no central, the section is unavailable rather than throwing.
        return central != null && central.isTrefisDataAvailable(symbol);
    }

    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        trefisModel.loadConfiguration(node);
        trefisPanel.loadConfiguration(node);
    }

    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        trefisModel.storeConfiguration(node);
        trefisPanel.storeConfiguration(node);
    }

    public void stateChanged(TrefisModel.State newState) {
        trefisReady = newState == TrefisModel.State.READY;
    }

    protected List<Action> getMenuActions() {
        List<Action> baseActions = super.getMenuActions();
        Action shareAction = ShareConfigMenuItemBuilder.buildMenuAction(cd, new TrefisSharedConfigBuilder(trefisModel));
        // If the builder returns null, the base actions are returned unchanged; otherwise the
        // share action comes first, ahead of the base actions in their original order.
        if (shareAction != null) {
            shareAction.setEnabled(trefisReady);
            List<Action> actions = new ArrayList<>(baseActions.size() + 1);
            actions.add(shareAction);
            actions.addAll(baseActions);
            return actions;
        }
        return baseActions;
    }
}
