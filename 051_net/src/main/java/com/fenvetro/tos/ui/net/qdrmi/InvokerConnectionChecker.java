/*
 * Checks an RMI endpoint by sending a blocking server-info request through a fresh Invoker and
 * returns the reply as text. Any failure of the call is thrown to the caller.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ConnectionChecker;

/**
 * The extended {@link ConnectionChecker} which uses {@link Invoker} to send a check command.
 */
public class InvokerConnectionChecker extends ConnectionChecker {

    /**
     * One shared empty argument array, because the server-info request takes no parameters.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public String check(RMIEndpoint endpoint) throws Exception {
        Invoker invoker = new Invoker(endpoint);
        ServerInfo serverInfo = invoker.sendRequestBlocking(ConfigurationDescriptor.GET_SERVER_INFO,
                EMPTY_ARRAY, ServerInfo.class);
        return serverInfo.toString();
    }
}
