/*
 * Keeps at most one ClientMux keep-alive connection for a context, driven by global parameters.
 * The constructor publishes the keeper under KEY and seeds the context with a DISCONNECTED
 * ClientMux status and an UNDEFINED ability. initConfigListener then feeds each new
 * GlobalParameters into connect, where tryConnection decides whether to keep, replace, open or
 * drop the connector and publishes the resulting ClientMuxAbility. The ticker, stream and history
 * collectors are built once and handed to every new connection, so their getters return the same
 * instances across reconnects.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.clientmux.ClientMuxConnection;
import com.fenvetro.tos.ui.net.clientmux.ClientMuxKeepAliveConnector;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import org.jetbrains.annotations.NonNls;

public class ClientMuxConnectionKeeper {
    private static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();
    public static final PropertyKey<ClientMuxConnectionKeeper> KEY =
        new PropertyKey<>(ClientMuxConnectionKeeper.class);

    @NonNls
    public static final String FORCE_CLIENTMUX_STATUS_PROP = "force.clientmux.status";

    private static final String CLIENT_MUX_CONNECTION = LocalizerHook.getString_u(
        "clientbase.centrals.qd.ClientMuxConnectionKeeper.ClientMuxConnection",
        "Client Mux Connection");
    private static final String CLIENT_MUX_CONNECTION_ADDRESS_EMPTY = LocalizerHook.getString_u(
        "clientbase.centrals.qd.ClientMuxConnectionKeeper.ClientMuxConnectionAddressEmpty",
        "Client Mux connection address is empty");

    private final ContextDescriptor cd;
    /**
     * Null means no override; otherwise this value wins over GlobalParameters.isClientMuxOn.
     */
    private final Boolean forceClientMux;
    private ClientMuxKeepAliveConnector connector;

    /**
     * Written by the config listener and read in connect; it stays null until the first parameters
     * arrive, and connect does nothing until then.
     */
    private volatile GlobalParameters globalParameters;

    private final QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder().withScheme(SCHEME).build();

    private final QDStream stream = QDFactory.getDefaultFactory().streamBuilder().withScheme(SCHEME).build();

    private final QDHistory history = QDFactory.getDefaultFactory().historyBuilder().withScheme(SCHEME).build();

    public static ClientMuxConnectionKeeper lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public ClientMuxConnectionKeeper(final ContextDescriptor cd) {
        this(cd, null);
    }

    public ClientMuxConnectionKeeper(final ContextDescriptor cd,
        final String forceClientMux) {
        this.cd = cd;
        // Boolean.valueOf treats "true" in any letter case as true and any other non-empty text as
        // false, so "yes" forces ClientMux off.
        this.forceClientMux = isForceClientMux(forceClientMux);
        // Each key is bound before its value is set, and publishing the keeper here is what lets
        // lookup(cd) find it.
        cd.bind(KEY);
        KEY.setValue(cd, this);
        cd.bind(ConnectionStatus.CLIENT_MUX_KEY);
        ConnectionStatus.CLIENT_MUX_KEY.setValue(cd, ConnectionStatus.DISCONNECTED);
        cd.bind(ClientMuxAbility.KEY);
        ClientMuxAbility.KEY.setValue(cd, ClientMuxAbility.UNDEFINED);
    }

    public void initConfigListener(final ContextDescriptor configCD) {
        // Only GlobalParametersProperty.KEY events are acted on; each one replaces the stored
        // parameters and reruns connect.
        configCD.addAndFireListener(GlobalParametersProperty.KEY, key -> {
            if (key == GlobalParametersProperty.KEY) {
                globalParameters = GlobalParametersProperty.getGlobalParameters(configCD);
                connect();
            }
        });
    }

    protected void tryConnection(final Boolean isClientMuxOn,
        final String address) {
        // When on/off is unknown, the ability goes back to UNDEFINED but an existing connector is
        // left running.
        if (isClientMuxOn == null) {
            ClientMuxAbility.KEY.setValue(cd, ClientMuxAbility.UNDEFINED);
            return;
        }
        if (connector != null) {
            // ClientMux still on with the same address keeps the current connector and leaves the
            // ability value as it was.
            if (isSameConfig(isClientMuxOn, address)) {
                return;
            }
            // Any other change, including a switch to off, tears the old connector down before
            // anything new is built.
            connector.disconnect();
            connector = null;
        }

        if (isClientMuxOn) {
            // An empty address shows an error dialog and returns before the ability is updated,
            // leaving no connector.
            if (address == null || address.isEmpty()) {
                Dialogs.showError(null, CLIENT_MUX_CONNECTION_ADDRESS_EMPTY, CLIENT_MUX_CONNECTION);
                return;
            }
            final ClientMuxConnection externalConnection =
                new ClientMuxConnection(cd, ticker, stream, history, address);
            connector = new ClientMuxKeepAliveConnector(cd, externalConnection);
            connector.connect();
        }
        ClientMuxAbility.KEY.setValue(cd, isClientMuxOn ? ClientMuxAbility.ON : ClientMuxAbility.OFF);
    }

    public void connect() {
        if (globalParameters != null) {
            tryConnection(isClientMuxOn(globalParameters), globalParameters.getClientMuxAddress());
        }
    }

    public void disconnect() {
        if (connector != null) {
            connector.disconnect();
        }
        connector = null;
    }

    public boolean isSameConfig(final Boolean isClientMuxOn,
        final String address) {
        // Short-circuits to false when ClientMux is off, so a switch to off never counts as the
        // same config; otherwise it compares the live connector's address.
        return isClientMuxOn && connector.getAddress().equals(address);
    }

    public QDHistory getQDHistory() {
        return history;
    }

    public QDStream getQDStream() {
        return stream;
    }

    public QDTicker getQDTicker() {
        return ticker;
    }

    public void setUserQuoteSpeed(final int userQuoteSpeed) {
        // Without a connector the speed is dropped, not kept for a later connection.
        if (connector != null) {
            connector.getConnection().setUserQuoteSpeed(userQuoteSpeed);
        }
    }

    public String getAddress() {
        return connector != null ? connector.getAddress() : null;
    }

    private Boolean isClientMuxOn(GlobalParameters gp) {
        // Forced value first, then the parameters' flag, else null, which sends tryConnection into
        // its UNDEFINED branch.
        return forceClientMux != null ? forceClientMux : (gp != null ? gp.isClientMuxOn() : null);
    }

    private static Boolean isForceClientMux(final String value) {
        return value == null || value.isEmpty() ? null : Boolean.valueOf(value);
    }
}
