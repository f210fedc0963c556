/*
 * Keeps this central bound to the current live quote connections by listening to six context
 * properties and rebuilding connection adapters when they change. A main adapter wraps the
 * collectors of the context's Connection, and an optional external adapter wraps those of the
 * client-mux connection keeper. propertyFired handles each key in turn: it replaces adapters,
 * pushes the user's quote speed, connects or disconnects the external connection, and asks every
 * agent to resubscribe on the affected connection. The getters delegate to whichever adapter is
 * current at call time. getQuotesDxFeed chooses between the two adapters by the ClientMuxAbility
 * value in the context.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.QDErrorHandler;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.qtp.MessageConnector;
import com.fenvetro.qd.qtp.MessageConnectors;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.qdrmi.QDRMIConnection;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.dxfeed.api.DXFeed;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link QDCentral} for work with live source.
 */
public class QDCentralLiveImpl extends QDCentral implements PropertyListener {
    @NonNls
    private static final Logging log = Logging.getLogging(QDCentralLiveImpl.class);
    static {
        // Debug output is turned off for this class.
        log.configureDebugEnabled(false);
    }

    /**
     * Main connection adapter; it stays null until a non-null Connection fires or the status
     * becomes connected, and it is replaced, not updated, on each such change.
     */
    private QuoteConnectionAdapter connectionAdapter;
    /**
     * External client-mux adapter; it is created when a keeper fires or when a Connection fires
     * while a keeper exists, and it can remain null.
     */
    private ClientMuxConnectionAdapter externalConnection;


    /**
     * Creates new central for work with live source.
     * @param cd context descriptor
     */
    public QDCentralLiveImpl(ContextDescriptor cd) {
        super(cd);
        // Every one of these six keys is routed to propertyFired, which tells them apart by
        // identity comparison.
        cd.addAndFireListener(Connection.KEY, this);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(ConnectionStatus.CLIENT_MUX_KEY, this);
        cd.addAndFireListener(ClientMuxConnectionKeeper.KEY, this);
        cd.addAndFireListener(ClientMuxAbility.KEY, this);
    }

    /**
     * Keys are compared by identity; the result is true only when the fired key is the expected
     * one and its current value in the context is null.
     */
    private static boolean isNullPropertyFired(PropertyKey<?> firedKey, PropertyKey<?> expextedKey,
                                               ContextDescriptor cd) {
        return firedKey == expextedKey && firedKey.getValue(cd) == null;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A Connection or keeper that became null is ignored, so the existing adapters stay in
        // place instead of being rebuilt from an absent source.
        if (isNullPropertyFired(key, Connection.KEY, cd) || isNullPropertyFired(key, ClientMuxConnectionKeeper.KEY, cd))
            return;
        if (key == Connection.KEY) {
            // clean
            if (connectionAdapter != null) {
                connectionAdapter.close();
            }

            connectionAdapter = new QDRMIConnectionAdapter(cd);
            connectionAdapter.setErrorHandler(DEFAULT_ERROR_HANDLER);
            // When the qd.additional.address system property is set, extra message connectors also
            // feed the new adapter's collectors.
            String additionalQD = System.getProperty("qd.additional.address");
            if (additionalQD != null)
                connectionAdapter.setAdditionalQD(additionalQD);

            // updating external connection
            if (ClientMuxConnectionKeeper.lookup(cd) != null)
                externalConnection = new ClientMuxConnectionAdapter(cd);
            // it calls for all central`s agents to recomplete their subscriptions
            for (QDCentralAgent agent : agents) {
                // Agents must subscribe again because the adapter, and so the collectors behind
                // the getters, has just been replaced.
                agent.resubscribe();
            }
        }

        if (key == ConnectionStatus.KEY) {
            // Reconnection rebuilds the main adapter and sends the quote speed, but agents
            // resubscribe only on the main connection; the external side is just reconnected.
            if (ConnectionStatus.isConnected(cd)) {
                // updating connectionAdapter
                if (connectionAdapter != null) {
                    connectionAdapter.close();
                }

                connectionAdapter = new QDRMIConnectionAdapter(cd);
                connectionAdapter.setErrorHandler(DEFAULT_ERROR_HANDLER);
                connectionAdapter.updateQuoteSpeed(UserProperties.get(cd, UserProperty.QUOTE_SPEED));

                // updating external connection
                if (externalConnection != null)
                    externalConnection.connect();

                //it calls for all central`s agents to recomplete their subscriptions
                for (QDCentralAgent agent : agents)
                    agent.resubscribeMainConnection();
            }

            // updating external connection
            if (!ConnectionStatus.isConnected(cd) && (externalConnection != null) && 
                    ConnectionStatus.isClientMuxConnected(cd)) {
                externalConnection.close();
            }
        }

        if (key == ClientMuxConnectionKeeper.KEY) {
            // A new keeper means new external collectors, so the adapter is rebuilt and all agents
            // resubscribe.
            externalConnection = new ClientMuxConnectionAdapter(cd);
            externalConnection.setErrorHandler(DEFAULT_ERROR_HANDLER);
            for (QDCentralAgent agent : agents) {
                agent.resubscribe();
            }
        }

        if (key == ClientMuxAbility.KEY) {
            // The ability decides which adapter getQuotesDxFeed returns, so all agents resubscribe
            // after it changes.
            for (QDCentralAgent agent : agents) {
                agent.resubscribe();
            }
        }

        if (key == ConnectionStatus.CLIENT_MUX_KEY) {
            // When client-mux connects, the quote speed is sent to the external connection and
            // agents resubscribe only that connection.
            if (ConnectionStatus.isClientMuxConnected(cd)) {
                // reset quote speed
                externalConnection.updateQuoteSpeed(UserProperties.get(cd, UserProperty.QUOTE_SPEED));

                // it calls for all central`s agents to recomplete subscription over external connection
                for (QDCentralAgent agent : agents) {
                    agent.resubscribeExternalConnection();
                }
            }
        }

        // A user property change resends the QUOTE_SPEED value to whichever adapters exist; any
        // other property changes are not applied here.
        if (key == UserProperties.KEY) {
            if (connectionAdapter != null) {
                connectionAdapter.updateQuoteSpeed(UserProperties.get(cd, UserProperty.QUOTE_SPEED));
            }
            if (externalConnection != null) {
                externalConnection.updateQuoteSpeed(UserProperties.get(cd, UserProperty.QUOTE_SPEED));
            }
        }
    }

    /**
     * Returns {@link QDTicker} instance used by this central.
     * @return quote ticker data
     */
    @Override
    public QDTicker getTicker() {
        // This getter and the others below read the adapter at call time, so an object obtained
        // before an adapter was replaced stays bound to the old connection.
        return connectionAdapter.getTicker();
    }

    /**
     * Returns {@link QDStream} instance used by this central.
     * @return quote stream data
     */
    @Override
    public QDStream getStream() {
        return connectionAdapter.getStream();
    }

    /**
     * Returns {@link QDHistory} instance used by this central.
     * @return quote history data
     */
    @Override
    public QDHistory getHistory() {
        return connectionAdapter.getHistory();
    }

    /**
     * Returns {@link DXFeed} instance used by this central.
     * @return quote feed
     */
    @Override
    public DXFeed getDxFeed() {
        return connectionAdapter.getDxFeed();
    }

    /**
     * Returns {@link QDTicker} instance used by this central for external quotes.
     * @return external quote ticker
     */
    @Override
    public QDTicker getExternalTicker() {
        // This getter and the two below read from the external adapter in the same way.
        return externalConnection.getTicker();
    }

    /**
     * Returns {@link QDStream} instance used by this central for external quotes.
     * @return external quote stream
     */
    @Override
    public QDStream getExternalStream() {
        return externalConnection.getStream();
    }

    /**
     * Returns {@link QDHistory} instance used by this central for external quotes.
     * @return external quote history
     */
    @Override
    public QDHistory getExternalHistory() {
        return externalConnection.getHistory();
    }

    /**
     * Returns quotes {@link DXFeed} instance used by this central.
     * @return quote feed
     */
    @Override
    public DXFeed getQuotesDxFeed() {
        // The result is null when the selected adapter is absent or the ability is neither ON nor
        // OFF.
        QuoteConnectionAdapter quoteConnection = getQuoteConnection();
        return quoteConnection != null ? quoteConnection.getDxFeed() : null;
    }

    /**
     * Returns {@link ClientMuxAbility} of connection for the current user.
     * @return client mux ability of connection for the current user.
     */
    @Override
    public ClientMuxAbility getClientMuxAbility() {
        // The value is read from the context each time and can be null if it was never set.
        return ClientMuxAbility.KEY.getValue(cd);
    }

    @Nullable
    private QuoteConnectionAdapter getQuoteConnection() {
        ClientMuxAbility clientMuxAbility = getClientMuxAbility();
        // An unset ability fails here with a NullPointerException carrying the message
        // clientMuxAbility, instead of in the switch.
        Objects.requireNonNull(clientMuxAbility, "clientMuxAbility");
        // ON selects the external adapter, OFF the main adapter, and any other value gives null.
        switch (clientMuxAbility) {
            case ON: return externalConnection;
            case OFF: return connectionAdapter;
            default: return null;
        }
    }

    /**
     * Base for both adapters: subclasses fill the four protected handles in their constructors,
     * and the shared methods act on whatever was filled in.
     */
    private static abstract class QuoteConnectionAdapter {
        protected QDTicker ticker;
        protected QDStream stream;
        protected QDHistory history;
        protected DXFeed dxFeed;

        public QDTicker getTicker() {
            return ticker;
        }

        public QDStream getStream() {
            return stream;
        }

        public QDHistory getHistory() {
            return history;
        }

        public DXFeed getDxFeed() {
            return dxFeed;
        }

        /**
         * This must run after the constructor has set all three collectors, since each receives
         * the same handler.
         */
        public void setErrorHandler(QDErrorHandler handler) {
            ticker.setErrorHandler(handler);
            stream.setErrorHandler(handler);
            history.setErrorHandler(handler);
        }

        /**
         * The address string is parsed into connectors whose incoming data is distributed into
         * this adapter's ticker, stream and history, and they are started at once without
         * statistics.
         */
        public void setAdditionalQD(String additionalQD) {
            List<MessageConnector> connectors;
            connectors = MessageConnectors.createMessageConnectors(
                new DistributorAdapter.Factory(ticker, stream, history, null),
                additionalQD, QDStats.VOID);
            MessageConnectors.startMessageConnectors(connectors);
        }

        public abstract void close();
        public abstract void updateQuoteSpeed(int quoteSpeed);
    }

    // --------------- internal classes ---------------

    private static class QDRMIConnectionAdapter extends QuoteConnectionAdapter {
        private final ContextDescriptor cd;

        /**
         * When the context has no Connection, all four handles remain null.
         */
        public QDRMIConnectionAdapter(ContextDescriptor cd) {
            this.cd = cd;
            Connection connection = Connection.lookup(cd);
            if (connection == null) {
                return;
            }

            // Main QD interface
            ticker = connection.getQDTicker();
            stream = connection.getQDStream();
            history = connection.getQDHistory();
            
            // Pseudo-DXFeed interface
            dxFeed = connection.getDXFeed();
        }

        /**
         * The Connection is looked up again on every call and cast to QDRMIConnection, so the
         * speed goes to the current connection, not the one the adapter was built from.
         */
        @Override
        public void updateQuoteSpeed(int quoteSpeed) {
            ((QDRMIConnection) Connection.lookup(cd)).setUserQuoteSpeed(quoteSpeed);
        }

        /**
         * Closing this adapter does nothing, so the underlying Connection is not touched when the
         * adapter is replaced.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Takes its collectors from the client-mux keeper; dxFeed is never assigned here, so getDxFeed
     * returns null for this adapter.
     */
    private static class ClientMuxConnectionAdapter extends QuoteConnectionAdapter {
        private final ContextDescriptor cd;

        public ClientMuxConnectionAdapter(ContextDescriptor cd) {
            this.cd = cd;
            ClientMuxConnectionKeeper keeper = ClientMuxConnectionKeeper.lookup(cd);
           // no validation!!!

            ticker = keeper.getQDTicker();
            stream = keeper.getQDStream();
            history = keeper.getQDHistory();
        }

        @Override
        public void updateQuoteSpeed(int quoteSpeed) {
            // Like connect and close below, this looks up the keeper from the context at call
            // time, so it acts on the current keeper.
            ClientMuxConnectionKeeper keeper = ClientMuxConnectionKeeper.lookup(cd);
            keeper.setUserQuoteSpeed(quoteSpeed);
        }

        public void connect() {
            ClientMuxConnectionKeeper.lookup(cd).connect();
        }

        public void close() {
            ClientMuxConnectionKeeper.lookup(cd).disconnect();
        }
    }

}
