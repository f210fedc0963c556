/*
 * Preferences form for the orders widget: a label and a two-position toggle that chooses between
 * chart and details views. The toggle's left position stands for CHART and its right position for
 * DETAILS; setView and getView translate between OrdersView and that position in both directions.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OrdersPreferencesPanel extends JPanel {

    public OrdersPreferencesPanel() {
        super(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));
        this.add(UIName.set(new JLabel(VIEW_AS), "OrdersPreferencesPanel.1"));
        viewToggle = UIName.set(new Toggle(CHART, DETAILS), "OrdersPreferencesPanel.2");
        this.add(viewToggle);
    }

    public void setView(OrdersView view) {
        // Any value other than CHART, including null, selects the right (DETAILS) position.
        viewToggle.setPosition(view == OrdersView.CHART ? TogglePosition.LEFT : TogglePosition.RIGHT);
    }

    public OrdersView getView() {
        // Any position other than LEFT reads back as DETAILS.
        return viewToggle.getPosition() == TogglePosition.LEFT ? OrdersView.CHART : OrdersView.DETAILS;
    }

    /**
     * These labels reuse the portfolio preferences panel's localization keys, so they share its
     * translations.
     */
    private static final String VIEW_AS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.ViewAs", "View as:");
    private static final String CHART = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Chart", "Chart");
    private static final String DETAILS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioPreferencesPanel.Details", "Details");

    private final Toggle viewToggle;
}
