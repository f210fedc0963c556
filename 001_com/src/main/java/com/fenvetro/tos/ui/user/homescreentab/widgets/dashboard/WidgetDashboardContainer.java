/*
 * Holds the home-screen dashboard as cards and shows exactly one: the trial card for trial users,
 * else the OnDemand card while that mode is on, else the real widget dashboard. Each card panel is
 * built lazily on its first showing and then kept. Configuration loaded before the widget
 * dashboard exists is parked and applied when that panel is first built.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenColors;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.TrialUserSupport;

import java.awt.CardLayout;

public class WidgetDashboardContainer extends CustomPanel {
    private final ContextDescriptor cd;

    private WidgetDashboardPanel widgetDashboardPanel;
    /**
     * Pending configuration for a widget panel not yet built; cleared once applied.
     */
    private Preferences delayedWidgetDashboardConfig;

    private TrialWidgetDashboardPanel trialWidgetDashboardPanel;
    private OnDemandWidgetDashboardPanel onDemandWidgetDashboardPanel;

    private CardLayout cardLayout = new CardLayout();

    private static final String CARD_WIDGETS = "widgets";
    private static final String CARD_TRIAL = "trial";
    private static final String CARD_ON_DEMAND = "OnDemand";

    public WidgetDashboardContainer(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(cardLayout);
        setColorSchemeGetter(HomeScreenColors.BACKGROUND_COLOR);

        // Re-evaluates which card to show whenever the OnDemand property changes. The initial call
        // picks the first card straight away.
        cd.addListener((PropertyKey) OnDemandModeProperty.KEY, key -> switchCard());
        switchCard();
    }

    private void switchCard() {
        // The trial check comes first, so a trial user sees the trial card whatever the OnDemand
        // setting is.
        if (TrialUserSupport.isTrial(cd)) {
            switchToTrialPanel();
        } else if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
            switchToOnDemandPanel();
        } else {
            switchToWidgetDashboardPanel();
        }
    }

    private void switchToWidgetDashboardPanel() {
        if (widgetDashboardPanel == null) {
            widgetDashboardPanel = UIName.set(new WidgetDashboardPanel(cd), "WidgetDashboardContainer.2");
            // The pending node is applied before the panel is added, then dropped so it is never
            // loaded twice.
            if (delayedWidgetDashboardConfig != null) {
                widgetDashboardPanel.loadConfiguration(delayedWidgetDashboardConfig);
                delayedWidgetDashboardConfig = null;
            }
            add(widgetDashboardPanel, CARD_WIDGETS);
        }
        cardLayout.show(this, CARD_WIDGETS);
    }

    private void switchToTrialPanel() {
        if (trialWidgetDashboardPanel == null) {
            trialWidgetDashboardPanel = new TrialWidgetDashboardPanel(cd);
            add(trialWidgetDashboardPanel, CARD_TRIAL);
        }
        cardLayout.show(this, CARD_TRIAL);
    }

    private void switchToOnDemandPanel() {
        if (onDemandWidgetDashboardPanel == null) {
            onDemandWidgetDashboardPanel = new OnDemandWidgetDashboardPanel(cd);
            add(onDemandWidgetDashboardPanel, CARD_ON_DEMAND);
        }
        cardLayout.show(this, CARD_ON_DEMAND);
    }

    /**
     * When the widget panel does not exist yet, only the latest node is kept; each call replaces
     * the one before.
     */
    public void loadConfiguration(Preferences node) {
        if (widgetDashboardPanel != null) {
            widgetDashboardPanel.loadConfiguration(node);
        } else {
            delayedWidgetDashboardConfig = node;
        }
    }

    /**
     * Writes nothing when the widget panel was never built, even if a pending configuration is
     * being held.
     */
    public void storeConfiguration(Preferences node) {
        if (widgetDashboardPanel != null) {
            widgetDashboardPanel.storeConfiguration(node);
        }
    }

}
