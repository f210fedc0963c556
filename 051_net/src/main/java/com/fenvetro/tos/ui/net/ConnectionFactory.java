package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.ui.net.auth.DefaultLoginController;
import com.fenvetro.tos.ui.net.auth.LoginController;
import com.fenvetro.tos.ui.net.auth.impl.BasicAuthStrategy;
import com.fenvetro.tos.ui.net.connector.DnsQdRmiConnector;
import com.fenvetro.tos.ui.net.qdrmi.QDRMIConnection;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The {@code ConnectionFactory} is responsible for creating connections to server
 * with required parameters.
 */
public class ConnectionFactory {

    private static final Logging log = Logging.getLogging(ConnectionFactory.class);

    /**
     * This is read once, at class initialization. Boolean.getBoolean is true only when the
     * property text equals "true", ignoring case. Changing the property later has no effect.
     */
    private static final Boolean USE_OPEN_CONNECTION = Boolean.getBoolean("qd.use.open.connection");
    public static final String ADDITIONAL_QD_PROPERTY = "qd.additional.address";
    public static final String QD_FILTER_PROPERY = "qd.server.filter";
    private static final String SENDING_TIMEOUT_PROPERTY_NAME = "qdrmi.sending.timeout";
    private static final long DEFAULT_SENDING_TIMEOUT_MS = 10_000;

    /**
     * Runs each task on the calling thread. It is used as the RMI client's default executor.
     */
    private static final Executor SAME_THREAD_EXECUTOR = Runnable::run;

    private static final ConnectionFactory INSTANCE = new ConnectionFactory();

    private ConnectionFactory() {
    }

    public static ConnectionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and connects to the specified QDRMI connector according to contextDesciptor
     * using attributes in a provided map.
     *
     * @param qdRmiConnector         qdRMI connector.
     * @param loginController        login data controller.
     * @param asyncOrdered           Determines whether the connection is asynchronously ordered
     * @param attributes             Custom connection attributes to specify to server.
     * @param customActionBeforeAuth Custom connection action to execute before authentication is called
     *                               Method parameter is the connection object created in this method
     *                               Method body should only execute custom actions on the connection. It shouldn't
     *                               hold a reference on connection.
     * @return created connection
     * @throws Exception Different type of exceptions connection specific, while Exception
     *                   is for any other possible exceptions
     */
    public QDRMIConnection createConnection(@NotNull QdRmiConnector qdRmiConnector,
                                            LoginController loginController, boolean asyncOrdered,
                                            Map<String, String> attributes,
                                            Consumer<Connection> customActionBeforeAuth,
                                            String clientId) throws Exception {
        // The steps run in a fixed order. The login controller is bound to the connection's
        // context before connect, and the custom action runs after connect but before
        // authenticate. loginController and customActionBeforeAuth must not be null, since both
        // are used unconditionally.
        QDRMIConnection con = new QDRMIConnection(qdRmiConnector, attributes, getQdFilter(), new MaintainExecutor());
        loginController.bind(con.getContextDescriptor());
        try {
            con.connect(asyncOrdered);
            customActionBeforeAuth.accept(con);
            loginController.authenticate(clientId);
            log.info("Connection successful");
            return con;
        } catch (ConnectionException e) {
            // Only a ConnectionException closes the connection here before it is rethrown.
            log.info("Failed to connect", e);
            con.close();
            throw e;
        }
    }

    /**
     * Creates and connects to the specified QDRMI connector according to contextDesciptor.
     *
     * @param qdRmiConnector   qdRMI connector.
     * @param loginController  login data controller.
     * @param asyncOrdered Determines whether the connection is asynchronously ordered
     * @return created connection
     * @throws Exception Different type of exceptions connection specific, while Exception
     *                   is for any other possible exceptions
     */
    public Connection createConnection(QdRmiConnector qdRmiConnector,
                                       LoginController loginController, boolean asyncOrdered) throws Exception {
        // Uses defaults: no attributes, a no-op pre-authentication action and a null client id.
        return createConnection(qdRmiConnector, loginController, asyncOrdered, Collections.emptyMap(), c -> {}, null);
    }

    /**
     * Creates and connects to the specified QDRMI connector using specified
     * service configuration.
     */
    public Connection createConnection(String address, String login, String password, boolean asyncOrdered)
                                                    throws Exception {
        DnsQdRmiConnector discovery = new DnsQdRmiConnector(address);
        LoginController loginController = new DefaultLoginController(new BasicAuthStrategy(login, password));
        return createConnection(discovery, loginController, asyncOrdered);
    }

    /**
     * Utility method to safely retrieve qd.server.filter system property
     *
     * @return the qd.server.filter system property or empty string if it's not set
     */
    @NotNull
    private static String getQdFilter() {
        return System.getProperty(QD_FILTER_PROPERY, "");
    }

    /**
     * Sets up http and https proxies.
     * Pass null host or 0 port to unset proxies.
     *
     * @param host proxy server host
     * @param port proxy server port
     */
    public static void setProxy(String host, int port) {
        // Uses the Connection logger, so these messages appear under that class's category, not
        // this one.
        Logging log = Logging.getLogging(Connection.class);
        log.info("Setting proxy, host=" + host + ", port=" + port);
        try {
            // A null or empty host, or a port of zero or below, clears all six proxy properties.
            // Otherwise the same host and port are applied to http, https and ssl alike.
            if (host == null || host.isEmpty() || port <= 0) {
                // remove all properties
                System.getProperties().remove("http.proxyHost");
                System.getProperties().remove("http.proxyPort");
                System.getProperties().remove("https.proxyHost");
                System.getProperties().remove("https.proxyPort");
                System.getProperties().remove("ssl.proxyHost");
                System.getProperties().remove("ssl.proxyPort");
            } else {
                System.setProperty("http.proxyHost", host);
                System.setProperty("http.proxyPort", Integer.toString(port));
                System.setProperty("https.proxyHost", host);
                System.setProperty("https.proxyPort", Integer.toString(port));
                System.setProperty("ssl.proxyHost", host);
                System.setProperty("ssl.proxyPort", Integer.toString(port));
            }
        } catch (Throwable t) {
            // Failures, such as a SecurityException from setting system properties, are logged and
            // not rethrown. Properties set before the failure stay set.
            log.warn("Failed to set system properties for proxy: " + t);
        }
    }

    /**
     * Configures the endpoint's RMI client. Callbacks run on the calling thread, running requests
     * never time out (Long.MAX_VALUE), and sending times out after qdrmi.sending.timeout
     * milliseconds.
     */
    public static void setupRmiAttributes(RMIEndpoint endpoint) {
        RMIClient client = endpoint.getClient();
        client.setDefaultExecutor(SAME_THREAD_EXECUTOR);
        client.setRequestRunningTimeout(Long.MAX_VALUE);
        client.setRequestSendingTimeout(getSendingTimeout());
    }

    private static long getSendingTimeout() {
        // Falls back to 10 000 ms when the property is unset or is not a valid long.
        return Long.getLong(SENDING_TIMEOUT_PROPERTY_NAME, DEFAULT_SENDING_TIMEOUT_MS);
    }

    public static boolean isSecuredConnection() {
        // The connection is secured unless qd.use.open.connection was true when this class loaded.
        return !USE_OPEN_CONNECTION;
    }
}
