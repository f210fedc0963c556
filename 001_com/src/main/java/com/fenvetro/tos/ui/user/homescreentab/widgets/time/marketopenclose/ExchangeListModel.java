/*
 * Holds the list of exchanges, the selected exchange, and its open/close state with a target time
 * for the market open/close widget. The ExchangePanel and PreferencePanel must be attached first,
 * because setting the list, loading configuration and recomputing state all update them. The state
 * is first derived from the calendar, then advanced one step at a time by countdown timer events
 * and recomputed at the end of each event. The selection is saved and restored as an exchange id
 * under the "OpenClose" preferences node.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose;

import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer.EventNotifyListener;
import com.fenvetro.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Model for Market Open Close widget
 */
public class ExchangeListModel implements Configurable, EventNotifyListener {

    @NonNls
    private static final String OPEN_CLOSE_NODE_KEY = "OpenClose";
    /**
     * Sentinel id that matches no exchange, so findExchange falls through to the default or the
     * first entry.
     */
    private static final int NO_EXCHANGE_ID = -1;
    private static final Node<Integer> CURRENT_EXCHANGE_KEY = Node.ofInteger("ExchangeId", NO_EXCHANGE_ID);
    @NonNls
    private static final String DEFAULT_EXCHANGE = "NYSE";

    private final ContextDescriptor cd;
    private List<ExchangeSummary> exchangeList = new ArrayList<>();
    /**
     * First entry named "NYSE" in the current list, or null; findExchange uses it as the fallback.
     */
    private ExchangeSummary defaultExchange;
    private ExchangeSummary current;
    private ExchangePanel exchangePanel;
    private PreferencePanel preferencePanel;
    /**
     * Epoch milliseconds of either the next open/close or the one just passed, depending on
     * exchangeState.
     */
    private long openCloseTime;
    private ExchangeState exchangeState;

    public ExchangeListModel(ContextDescriptor cd) {
        this.cd = cd;
    }

    List<ExchangeSummary> getExchangeList() {
        return exchangeList;
    }

    @Nullable
    public ExchangeSummary getCurrentExchange() {
        return current;
    }

    /**
     * Empty until both an exchange and a state exist; otherwise the name plus the state's phrase,
     * e.g. "NYSE" + " opens in ".
     */
    public String getDisplayText() {
        return current == null || exchangeState == null ? "" :
            current.getName() + exchangeState.getDisplayText();
    }

    public long getOpenCloseTime() {
        return openCloseTime;
    }

    @NotNull
    public ExchangeState getExchangeState() {
        // Before the first state computation this reports WAITING_TO_OPEN instead of null.
        return exchangeState == null ? ExchangeState.WAITING_TO_OPEN : exchangeState;
    }

    /**
     * The default exchange is looked up again for every new list. The current selection is
     * re-resolved by its id, so it survives a refresh if that id is still present.
     */
    public void setExchangeList(List<ExchangeSummary> exchangeList) {
        this.exchangeList = exchangeList;
        defaultExchange = null;
        for (ExchangeSummary summary : exchangeList) {
            if (summary.getName().equals(DEFAULT_EXCHANGE)) {
                defaultExchange = summary;
                break;
            }
        }
        // An empty list leaves current as it was and does not touch the preference panel.
        if (!exchangeList.isEmpty()) {
            current = findExchange(current != null ? current.getId() : NO_EXCHANGE_ID);
            preferencePanel.updateModel(this);
            preferencePanel.setSelected(current);
        }
        updateDisplay();
    }

    public void setExchangePanel(ExchangePanel exchangePanel) {
        this.exchangePanel = exchangePanel;
        exchangePanel.setModel(this);
    }

    public void setPreferencePanel(PreferencePanel preferencePanel) {
        this.preferencePanel = preferencePanel;
    }

    public void setCurrentExchange(ExchangeSummary selected) {
        // The selection is resolved by id against exchangeList, so a summary missing from the list
        // falls back like any unknown id.
        current = findExchange(selected.getId());
        updateDisplay();
    }

    /**
     * Nothing is computed or shown until an exchange is selected.
     */
    private void updateDisplay() {
        if (current == null) {
            return;
        }
        setExchangeStateAndTargetTime();
        exchangePanel.updateDisplay();
    }

    /**
     * Each timer notification advances the state only from the matching group: waiting to
     * ABOUT_TO_*, edge to OPENED/CLOSED, event to WAITING_TO_*. A repeated notification leaves the
     * state alone.
     */
    @Override
    public void notifyEdgeEvent() {
        if (exchangeState.isWaiting()) {
            exchangeState = exchangeState.getNextState();
        }
        exchangePanel.updateDisplay();
    }

    @Override
    public void notifyStartEvent() {
        if (exchangeState.isEdge()) {
            exchangeState = exchangeState.getNextState();
        }
        exchangePanel.updateDisplay();
    }

    @Override
    public void notifyEndEvent() {
        if (exchangeState.isEvent()) {
            exchangeState = exchangeState.getNextState();
        }
        // After an event ends the state and target time are recomputed from the clock, which can
        // replace the state just advanced to.
        setExchangeStateAndTargetTime();
        exchangePanel.updateDisplay();
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences openCloseNode = node.node(OPEN_CLOSE_NODE_KEY);
        int exchangeId = openCloseNode.get(CURRENT_EXCHANGE_KEY);
        // With no exchanges loaded yet, a child context and agent wait for the list. The list is
        // then installed and the saved id applied, and the child context is detached once a usable
        // list has arrived.
        if (Utilities.isEmpty(exchangeList)) {
            ContextDescriptor childCd = new ContextDescriptor(cd);
            HomeScreenWidgetsAgent agent = new HomeScreenWidgetsAgent(childCd);
            agent.setListener(new HomeScreenWidgetsListener() {
                @Override
                public void processUpdateExchanges() {
                    List<ExchangeSummary> exchangeList = agent.getAllExchanges();
                    // The stale marker is recognised by identity; a marker list is ignored and the
                    // listener keeps waiting.
                    if (exchangeList != HomeScreenWidgetsCentral.UNKNOWN_OR_STALE_EXCHANGELIST) {
                        setExchangeList(exchangeList);
                        setExchangeFromConfig(exchangeId);
                        childCd.detachFromParent();
                    }
                }
            });
        } else {
            setExchangeFromConfig(exchangeId);
        }
    }

    private void setExchangeFromConfig(int exchangeId) {
        current = findExchange(exchangeId);
        preferencePanel.setSelected(current);
        updateDisplay();
    }

    /**
     * Nothing is written while no exchange is selected, so the stored selection stays as it was.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        if (current != null) {
            Preferences openCloseNode = node.node(OPEN_CLOSE_NODE_KEY);
            node.clear();
            openCloseNode.put(CURRENT_EXCHANGE_KEY, current.getId());
        }
    }

    /**
     * Lookup order is exact id, then the NYSE entry, then the first entry. For example, id 7
     * absent from a list that contains NYSE gives NYSE. The result is null only when the list is
     * empty.
     */
    @Nullable
    private ExchangeSummary findExchange(int exchangeId) {
        for (ExchangeSummary summary : exchangeList) {
            if (summary.getId() == exchangeId) {
                return summary;
            }
        }
        if (defaultExchange != null) {
            return defaultExchange;
        }
        return exchangeList.isEmpty() ? null : exchangeList.get(0);
    }

    /**
     * Compares whether the exchange is open now with whether it was open a minute earlier. A
     * change within that minute gives OPENED or CLOSED with the time just passed; otherwise the
     * next close (if open) or open (if closed) becomes the target.
     */
    private void setExchangeStateAndTargetTime() {
        Calendar cal = Calendar.getInstance();
        boolean currentStatusOpen = current.isExchangeOpen(cal);
        boolean minuteOldStatusOpen = current.wasExchangeOpenMinuteBack(cal);
        if (currentStatusOpen && !minuteOldStatusOpen) {
            openCloseTime = current.getJustPassedExchangeOpenTime();
            exchangeState = ExchangeState.OPENED;
        } else if (!currentStatusOpen && minuteOldStatusOpen) {
            openCloseTime = current.getJustPassedExchangeCloseTime();
            exchangeState = ExchangeState.CLOSED;
        } else {
            openCloseTime = currentStatusOpen ? current.getNextExchangeCloseTime() : current.getNextExchangeOpenTime();
            // Example: open now, close in 30000 ms gives ABOUT_TO_CLOSE; close in 2 hours gives
            // WAITING_TO_CLOSE. A wait of exactly 60000 ms or none left matches neither branch and
            // keeps the previous state.
            final long waitTime = openCloseTime - System.currentTimeMillis();
            if (waitTime > 60000L) {
                exchangeState = currentStatusOpen ? ExchangeState.WAITING_TO_CLOSE : ExchangeState.WAITING_TO_OPEN;
            } else if (waitTime < 60000L && waitTime > 0) {
                exchangeState = currentStatusOpen ? ExchangeState.ABOUT_TO_CLOSE : ExchangeState.ABOUT_TO_OPEN;
            }
        }
    }
}
