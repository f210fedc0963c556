/*
 * Offers a watchlist selector and a button that stays disabled until a positive watchlist id is
 * chosen. Pressing the button writes the chosen id into the shared WATCHLIST_ID key of the
 * context. That write is the panel's only output, and the panel keeps no other state.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Lets the user pick a watchlist to display in the heat map
 */
class NoWatchlistPanel extends CustomPanel {
    public NoWatchlistPanel(ContextDescriptor cd) {
        super(new GridBagLayout());
        this.cd = cd;
        //create UI elements
        CustomLabel selectLabel = UIName.set(new CustomLabel(SELECT_WATCHLIST_BELOW), "NoWatchlistPanel.1");
        WatchListSelector selector = new WatchListSelector(cd, this, null, true);
        // Local watchlists are left out of the choices, as in the settings panel.
        selector.setExcludeLocal(true);
        selector.setEmptyTitle(EMPTY_TITLE);
        JButton acceptButton = (JButton) UIName.set(new GreenButton(DISPLAY_HEAT_MAP), "NoWatchlistPanel.2");
        // The button starts disabled because nothing is selected yet, and the selector listener
        // below is what enables it.
        acceptButton.setEnabled(false);

        //wire UI
        selector.setWatchListSelectorListener(watchListId -> acceptButton.setEnabled(watchListId > 0));
        // The listener above enables the button only for ids greater than zero. On press the
        // button reads the selector's current id again rather than the one the listener saw.
        acceptButton.addActionListener(e -> setSelectWatchlist(selector.getWatchListId()));

        //init layout
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        add(selectLabel, gbc);
        // From this point components stretch to the column width, while the label above keeps its
        // own width.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        JComponent gap = new JPanel(new BorderLayout());
        // These empty panels act as vertical spacers through their bottom border. The second
        // spacer uses 1 instead of 0.5, which gives a larger gap before the button.
        gap.setBorder(new SeahorseEmptyBorder(0, 0, 0.5F, 0));
        add(gap, gbc);
        add(UIName.set(selector.getSelectorComponent(), "NoWatchlistPanel.3"), gbc);
        JComponent gap2 = new JPanel(new BorderLayout());
        gap2.setBorder(new SeahorseEmptyBorder(0, 0, 1, 0));
        add(gap2, gbc);
        // The button goes back to its preferred size and is centered by the anchor set earlier.
        gbc.fill = GridBagConstraints.NONE;
        add(acceptButton, gbc);
    }

    private static final String SELECT_WATCHLIST_BELOW =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.NoWatchlistPanel.SelectWatchlistBelow", "Select watchlist below:");
    private static final String DISPLAY_HEAT_MAP =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.NoWatchlistPanel.DisplayHeatMap", "Display heat map");
    private static final String EMPTY_TITLE =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.NoWatchlistPanel.EmptyTitle", "Please select");

    private final ContextDescriptor cd;

    private void setSelectWatchlist(int watchlistId) {
        WLHeatMapModel.WATCHLIST_ID.setValue(cd, watchlistId);
    }
}
