package com.fenvetro.tos.ui.user.util.rtd;

import com.fenvetro.logging.Logging;
import com.fenvetro.rtd.impl.RtdTcpServer;
import com.fenvetro.tos.threads.Threads;

import org.jetbrains.annotations.NonNls;

/**
 * Generic TCP-based RTD server configured for the TOS user interface application,
 * exposed through the {@link AbstractTosRtdServer} interface.
 */
@NonNls
public class TosRtdServer extends RtdTcpServer implements AbstractTosRtdServer {
    /**
     * The only port passed to RtdTcpServer.
     */
    static final int RTD_TCP_PORT = 12001;
    /**
     * Server name that RTDLinkExcelExporter writes into every exported formula.
     */
    static final String RTD_COM_SERVER_NAME = "Tos.RTD";
    static final String RTD_COM_SERVER_GUID = "{1B415BA9-E543-41BD-8EB1-CB12A5B7678F}";
    static final String RTD_COM_TYPELIB_GUID = "{BA792DC8-807E-43E3-B484-47465D82C4D1}";
    static final String RTD_SERVICE_DLL_NAME = "RTDService.dll";

    static {
        // set no debug logging mode by default
        Logging.getLogging(RtdTcpServer.class).configureDebugEnabled(false);
    }

    /**
     * Listens on RTD_TCP_PORT only.
     */
    public TosRtdServer() {
        super(new int[] { RTD_TCP_PORT });
    }

    // runs the task via Threads.invokeLater
    @Override
    public void invokeLater(Runnable task) {
        Threads.invokeLater(task);
    }
}
