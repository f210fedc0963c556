/*
 * Keeps a pending watchlist id that the user changes through the selector, separate from the model
 * until updateModel copies it in. A change of WATCHLIST_ID in the context overwrites the pending
 * id and reselects it. A change of WATCHLIST_NAME reselects the pending id so the shown name
 * refreshes. updateFrom resets the pending id from a model, as happens when edits are cancelled.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;

import javax.swing.JPanel;

/**
 * Provides panel to choose watchlist
 */
public class WLHeatMapSettings extends JPanel {

    public WLHeatMapSettings(ContextDescriptor cd) {
        super(new SeahorseVerticalLineLayout(1, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));
        //create UI elements
        CustomLabel selectLabel = UIName.set(new CustomLabel(WATCHLIST), "WLHeatMapSettings.2");
        //init layout
        add(selectLabel);
        selector = new WatchListSelector(cd, this, watchlistId -> {
            // Ids of zero or below from the selector are ignored, so the pending id keeps its last
            // positive value.
            if (watchlistId > 0)
                this.watchlistId = watchlistId;
        }, true);
        selector.setEmptyTitle(EMPTY_TITLE);
        selector.setExcludeLocal(true);
        add(UIName.set(selector.getSelectorComponent(), "WLHeatMapSettings.1"));

        //In case watchlist are renamed
        cd.addAndFireListener(WLHeatMapModel.WATCHLIST_NAME, key -> setSelectorWatchlistId(this.watchlistId));
        // In case model is updated
        cd.addAndFireListener(WLHeatMapModel.WATCHLIST_ID, key -> {
            // A null id from the context clears the pending id, but the selector keeps its old
            // selection because setSelectorWatchlistId skips null.
            this.watchlistId = WLHeatMapModel.WATCHLIST_ID.getValue(cd);
            setSelectorWatchlistId(this.watchlistId);
        });
    }

    private static final String EMPTY_TITLE = LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.WLHeatMapSettings.EmptyTitle", "Please select");
    private static final String WATCHLIST = LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.WLHeatMapSettings.Watchlist", "Watchlist:");



    /** Contains watchlist id chosen in the selector */
    private Integer watchlistId;
    private final WatchListSelector selector;

    /**
     * Updates model so it would contain any changes done in panel
     */
    public void updateModel(WLHeatMapModel model) {
        // This may pass null, for example after the selected watchlist was removed and no new one
        // was picked.
        model.setWatchlistId(watchlistId);
    }

    /**
     * Updates panel so it would show the watchlist stored in model
     */
    public void updateFrom(WLHeatMapModel model) {
        watchlistId = model.getWatchlistId();
        setSelectorWatchlistId(watchlistId);
    }

    private void setSelectorWatchlistId(Integer watchlistId) {
        if (watchlistId != null) {
            selector.setWatchListId(watchlistId);
        }
    }
}
