/*
 * Binds a server info property to a context descriptor and passes updates of that value to
 * Threads.invokeLater.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.threads.Threads;

/**
 * Holds ServerInfo PContext key.
 */
public class ServerInfoHolder {
    /** Holds the server info of the context */
    public static final PropertyKey<ServerInfo> SERVER_INFO_KEY =
            new PropertyKey<>(ServerInfo.class);

    private ServerInfoHolder() {
    }

    /**
     * Binds the server info key on the given descriptor.
     */
    public static void init(ContextDescriptor aicd) {
        aicd.bind(SERVER_INFO_KEY);
    }

    /**
     * The value is not set here but in a task handed to Threads.invokeLater.
     */
    public static void notifyServerInfo(ContextDescriptor aicd, ServerInfo serverInfo) {
        Threads.invokeLater(() -> SERVER_INFO_KEY.setValue(aicd, serverInfo));
    }

}
