/*
 * Holds the heat map widget's selected watchlist in three context keys: id, name and record count.
 * setWatchlistId subscribes the watchlist agent and publishes the id. Agent callbacks refresh the
 * name and, when a watchlist is created, the id. A REMOVE message for the current watchlist clears
 * the id to null. Only the id is saved to and loaded from preferences.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import org.jetbrains.annotations.NonNls;

/**
 * Data model for heat map widget, both for {@linkplain WLHeatMapSettings} and {@linkplain WLHeatMapWrapperComponent}
 */
public class WLHeatMapModel implements Configurable {

    public static final PropertyKey<Integer> WATCHLIST_ID = new PropertyKey<>();
    /**
     * Unlike the other two keys, this one is an AlwaysFirePropertyKey. The heat map component
     * writes its value on every records update.
     */
    public static final PropertyKey<Integer> WATCHLIST_SIZE = new AlwaysFirePropertyKey<>(false);
    public static final PropertyKey<String> WATCHLIST_NAME = new PropertyKey<>();

    @NonNls
    private final static Node<Integer> WATCHLIST_ID_NODE = Node.ofInteger("WATCHLIST_ID", null);

    private final ContextDescriptor cd;
    private final WatchListAgent watchListAgent;

    public WLHeatMapModel(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(WATCHLIST_ID);
        cd.bind(WATCHLIST_SIZE);
        cd.bind(WATCHLIST_NAME);
        watchListAgent = new WatchListAgent(cd);
        watchListAgent.setListener(this::watchListChanged);

        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this::messageReceived);
    }

    public Integer getWatchlistId() {
        return WATCHLIST_ID.getValue(cd);
    }

    public void setWatchlistId(Integer watchlistId) {
        if (watchlistId != null)
            watchListAgent.setSubscription(watchlistId);
        WATCHLIST_ID.setValue(cd, watchlistId);
    }

    private void watchListChanged(boolean created) {
        if (created) {
            // Only a creation callback changes the id, but every callback refreshes the published
            // name.
            WATCHLIST_ID.setValue(cd, watchListAgent.getWatchListId());
        }
        WATCHLIST_NAME.setValue(cd, watchListAgent.getWatchListName());
    }

    public String getWatchlistName() {
        // Reads the name from the agent rather than from the WATCHLIST_NAME key, though both come
        // from the same agent.
        return watchListAgent.getWatchListName();
    }

    public Integer getWatchlistSize() {
        return WATCHLIST_SIZE.getValue(cd);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        setWatchlistId(node.get(WATCHLIST_ID_NODE));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(WATCHLIST_ID_NODE, getWatchlistId());
    }

    public void messageReceived(MessageBase message) {
        if (!((Object) message instanceof WatchListMessage)) {
            return;
        }

        WatchListMessage watchListMessage = (WatchListMessage) (Object) message;

        // Example: with id 42 selected, a REMOVE for watchlist 42 sets the id to null. A REMOVE
        // for watchlist 7, or any message while no id is set, changes nothing.
        if (watchListMessage.getOperation() == Operation.REMOVE &&
                getWatchlistId() != null && watchListMessage.getWatchList().getWatchListId() == (getWatchlistId())) {
            setWatchlistId(null);
        }
    }
}
