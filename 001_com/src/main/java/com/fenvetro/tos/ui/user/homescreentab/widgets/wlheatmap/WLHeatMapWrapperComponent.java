/*
 * Shows one of four cards in a CardLayout: the heat map, a no-watchlist panel, an empty-watchlist
 * panel or an error panel. The choice is driven by listeners on the ContextDescriptor for the
 * watchlist id, the watchlist size and the connection status. Each listener goes through
 * setWatchlist or updateWatchlistComponent, and both return at once until setModel has supplied a
 * model. So events that arrive before configuration are dropped, and the first card added (no
 * watchlist) stays visible.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;

import java.awt.CardLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * A card component switching between {@link HeatMapComponent} and the panels shown
 * for a missing watchlist, an empty watchlist and an error state.
 */
public class WLHeatMapWrapperComponent extends JPanel {

    private static final String COULDNT_LOAD_DATA = LocalizerHook.getString_u("userbase.homescreentab.widgets.wlheatmap.WLHeatMapWrapperComponent.CouldntLoadData", "Couldn't load data");
    /**
     * Stays null until setModel is called. Both update methods check for null and return early.
     */
    private WLHeatMapModel model;
    private final ContextDescriptor cd;
    private final CardLayout card = new CardLayout();
    @NonNls
    public static final String NO_WATCHLIST = "NO_WATCHLIST";
    @NonNls
    public static final String EMPTY_WATCHLIST = "EMPTY_WATCHLIST";
    @NonNls
    public static final String NORMAL_WATCHLIST = "NORMAL_WATCHLIST";
    @NonNls
    public static final String ERROR = "ERROR";
    private final HeatMapComponent heatmapPanel;

    public WLHeatMapWrapperComponent(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(card);

        NoWatchlistPanel noPanel = UIName.set(new NoWatchlistPanel(cd), "WLHeatMapWrapperComponent.4");
        add(noPanel, NO_WATCHLIST);

        // The empty panel gets a callback that switches this wrapper to the no-watchlist card.
        EmptyWatchlistPanel emptyPanel = UIName.set(new EmptyWatchlistPanel(() -> card.show(this, NO_WATCHLIST)), "WLHeatMapWrapperComponent.2");
        add(emptyPanel, EMPTY_WATCHLIST);

        heatmapPanel = UIName.set(new HeatMapComponent(cd), "WLHeatMapWrapperComponent.1");
        add(heatmapPanel, NORMAL_WATCHLIST);

        WidgetErrorPanel errorPanel = UIName.set(new WidgetErrorPanel(COULDNT_LOAD_DATA), "WLHeatMapWrapperComponent.3");
        add(errorPanel, ERROR);
        // The id is read back from the descriptor instead of from the event key, so the model
        // always gets the current value.
        cd.addListener(WLHeatMapModel.WATCHLIST_ID, key -> setWatchlist(WLHeatMapModel.WATCHLIST_ID.getValue(cd)));
        cd.addListener(WLHeatMapModel.WATCHLIST_SIZE, key -> updateWatchlistComponent());
        cd.addListener(ConnectionStatus.KEY, key -> updateWatchlistComponent());
    }

    /**
     * The model is updated before updateWatchlistComponent so that the card decision sees the new
     * id. A null id only changes the card and leaves the heat map's last watchlist in place.
     */
    private void setWatchlist(Integer watchlistId) {
        if (model == null) { // component is not yet configured
            return;
        }
        model.setWatchlistId(watchlistId);
        updateWatchlistComponent();
        if (watchlistId != null) {
            heatmapPanel.setWatchlist(watchlistId, model.getWatchlistName());
        }
    }

    private void updateWatchlistComponent() {
        if (model == null) { // component is not yet configured
            return;
        }
        // Checks run in a fixed priority: connection first, then watchlist id, then size. For
        // example, a disconnected state with a size of 5 still shows ERROR.
        if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) {
            card.show(this, ERROR);
            return;
        }
        if (model.getWatchlistId() == null) {
            card.show(this, NO_WATCHLIST);
            return;
        }
        Integer size = model.getWatchlistSize();
        // An unknown (null) size is treated the same as zero and shows the empty card.
        if (size == null || size == 0) {
            card.show(this, EMPTY_WATCHLIST);
        } else {
            card.show(this, NORMAL_WATCHLIST);
        }
    }

    /**
     * Only stores the model and does not refresh the card, so the display changes on the next
     * listener event.
     */
    public void setModel(WLHeatMapModel model) {
        this.model = model;
    }
}
