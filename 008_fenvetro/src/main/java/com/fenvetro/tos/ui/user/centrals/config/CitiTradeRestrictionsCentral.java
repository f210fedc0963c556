/*
 * Keeps a per-context cache of trade restrictions keyed by symbol and tells registered agents when
 * it changes. A full load is requested when the connection comes up and on reload messages, and
 * its result replaces the cache in requestCompleted. Incremental change messages are applied to
 * the cache directly. Other code reads the current map through the provider lookup, which falls
 * back to a default provider when no central is registered for the context.
 */
package com.fenvetro.tos.ui.user.centrals.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
import com.fenvetro.tos.data.restriction.CitiTradeRestrictionsCache;
import com.fenvetro.tos.data.restriction.TradeRestrictionsChanges;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Central to subscribe and maintain actual citi bank trade restrictions.
 */
public class CitiTradeRestrictionsCentral extends BaseCentral<CitiTradeRestrictionsAgent> implements PropertyListener,
    CitiTradeRestrictionsProvider, RequestListener<Request> {
    @NonNls
    private static final Logging log = Logging.getLogging(CitiTradeRestrictionsCentral.class);

    /**
     * The central registers itself under this key, and getCitiTradeRestrictionsProvider looks it
     * up here per context.
     */
    public static final PropertyKey<CitiTradeRestrictionsCentral> KEY = new PropertyKey<>(CitiTradeRestrictionsCentral.class, false);

    private final CitiTradeRestrictionsCache cache = new CitiTradeRestrictionsCache();

    public CitiTradeRestrictionsCentral(ContextDescriptor cd) {
        super(cd, KEY);

        MessageAgent agent = new MessageAgent(cd);
        // The subscription is set before the connection listener is added, so change messages
        // arriving after the first load are not missed.
        agent.setCacheSubscription("CitiTradeRestrictions", this::onCitiTradeRestrictionsChanged);

        // Adding and firing runs propertyFired at once, so a context that is already connected
        // requests the initial load during construction.
        cd.addAndFireListener(ConnectionStatus.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY && ConnectionStatus.isConnected(cd)) {
            requestUpdate();
        }
    }

    private void onCitiTradeRestrictionsChanged(CacheMessage cm) {
        // opcode 1 requests a full reload, opcode 2 carries incremental changes
        if (cm.getOpcode() == 1) {
            requestUpdate();
        } else if (cm.getOpcode() == 2 && cm.getData() != null) {
            // Changes cannot be applied before a first full load has filled the cache, so a full
            // load is requested instead.
            if (cache.getRestrictions() == null) {
                requestUpdate();
            } else if (cache.applyChanges((TradeRestrictionsChanges) cm.getData())) {
                notifyListeners();
            } else {
                requestUpdate();
            }
        }
    }

    @Override
    public void requestCompleted(Request request) {
        // On an error or a non-Map result, the cache keeps its previous contents and agents are
        // not notified.
        if (request.checkError()) {
            log.error("Failed to obtain CITI trade restrictions." +
                " Reason: " + request.getError());
            return;
        }

        if (!(request.getResult() instanceof Map)) {
            log.error("Failed to obtain CITI trade restrictions." +
                " Reason: invalid result [" + request.getResult() + "]");
            return;
        }

        // Unchecked cast: only the instanceof Map check above guards it, so the key and value
        // types are assumed.
        cache.putRestrictions((Map<String, Set<CitiTradeRestriction>>) request.getResult());

        notifyListeners();
    }

    public Map<String, Set<CitiTradeRestriction>> getCitiTradeRestrictionsBySymbol() {
        Map<String, Set<CitiTradeRestriction>> restrictions = cache.getRestrictions();
        // Before the first successful load, callers get an empty map rather than null.
        return restrictions == null ? Collections.emptyMap() : restrictions;
    }

    private void notifyListeners() {
        for (CitiTradeRestrictionsAgent agent : agents) {
            agent.processTradeRestrictionsChanged();
        }
    }

    private void requestUpdate() {
        new Request(this, cd,
            AccountManagementDescriptor.GET_CITI_TRADE_RESTRICTIONS_BY_SYMBOL)
            .setListener(this)
            .send();
    }

    public static CitiTradeRestrictionsProvider getCitiTradeRestrictionsProvider(ContextDescriptor cd) {
        CitiTradeRestrictionsCentral central = KEY.getValue(cd);

        // With no central registered for this context, callers fall back to the default provider
        // and never see null.
        return central == null ?
            CitiTradeRestrictionsProvider.DEFAULT :
            central;
    }
}
