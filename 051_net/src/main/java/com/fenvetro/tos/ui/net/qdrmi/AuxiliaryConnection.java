/*
 * Builds a separate RMI endpoint, configured with the same attributes as the main connection and
 * given its own invoker. The endpoint is handed to the supplied connector together with an
 * executor and a checker that asks the server for its info. The constructor does all of this
 * setup. connect() then asks the connector to connect, and close() closes the endpoint.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionFactory;
import com.fenvetro.tos.ui.net.MaintainExecutor;
import com.fenvetro.tos.ui.net.QdRmiConnector;

/**
 * Represents an auxiliary connection to tos-server with its own {@link RMIEndpoint}.
 * A client sends <code>GET_SERVER_INFO</code> as a connection check.
 * In case of failure a <code>ConnectionException</code> is thrown.
 */
public class AuxiliaryConnection implements AutoCloseable {

    protected final Logging log = Logging.getLogging(getClass());

    private final QdRmiConnector qdRmiConnector;
    private final RMIEndpoint endpoint;
    private final Invoker invoker;


    public AuxiliaryConnection(QdRmiConnector qdRmiConnector) {
        this.qdRmiConnector = qdRmiConnector;
        endpoint = RMIEndpoint.createEndpoint();
        // Attributes are applied before the invoker and the connector receive the endpoint.
        ConnectionFactory.setupRmiAttributes(endpoint);
        invoker = new Invoker(endpoint);
        qdRmiConnector.init(endpoint, new MaintainExecutor(), new InvokerConnectionChecker());
        // Secured mode comes from the shared ConnectionFactory setting, not from the caller.
        qdRmiConnector.setSecured(ConnectionFactory.isSecuredConnection());
    }

    public void connect() throws ConnectionException {
        log.info("trying to connect to the server " + qdRmiConnector.getServiceName());
        qdRmiConnector.connect();
    }

    public Invoker getInvoker() {
        return invoker;
    }

    @Override
    public void close() {
        endpoint.close();
    }

}
