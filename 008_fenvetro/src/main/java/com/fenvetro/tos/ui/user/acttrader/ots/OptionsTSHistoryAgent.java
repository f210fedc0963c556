package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The <b>OptionsTSHistoryAgent</b> is a user entity responsible for viewing/using OptionsTSHistory.
 */
public class OptionsTSHistoryAgent extends BaseAgent<OptionsTSHistoryCentral> {

    private OptionsTSHistoryListener listener;
    private String symbol;

    /**
     * Constructs new agent based on the supplied context descriptor.
     *
     * @param cd the related context descriptor
     */
    public OptionsTSHistoryAgent(ContextDescriptor cd) {
        super(cd, OptionsTSHistoryCentral.KEY);
    }

    /**
     * Does nothing until a listener is set.
     */
    void fireDataUpdated(List<OptionsTSHistoryData> data) {
        if (listener != null) {
            listener.historyTSDataUpdated(data);
        }
    }

    public void setListener(OptionsTSHistoryListener listener) {
        this.listener = listener;
    }

    public String getSubscription() {
        return symbol;
    }

    public void setSubscription(@Nullable String newSymbol) {
        // The reference check covers both-null. Setting the same symbol again neither resubscribes
        // nor fires an update.
        if (symbol == newSymbol || (symbol != null && symbol.equals(newSymbol))) {
            return;
        }
        symbol = newSymbol;
        if (central != null) {
            central.resubscribeLater();
        }
        // The listener immediately gets cached data for the new symbol. It gets an empty list when
        // the symbol is null or there is no central.
        fireDataUpdated(getCurrentData());
    }

    /**
     * Resubscribes to the same symbol and resends the current data list to the listener.
     */
    public void resubscribeSameSymbol() {
        // Unlike setSubscription, this always resubscribes and fires, even though the symbol is
        // unchanged.
        if (central != null) {
            central.resubscribeLater();
        }
        fireDataUpdated(getCurrentData());
    }

    public List<OptionsTSHistoryData> getCurrentData() {
        if (central != null && symbol != null) {
            return central.getCurrentData(symbol);
        } else {
            return Collections.emptyList();
        }
    }
}
