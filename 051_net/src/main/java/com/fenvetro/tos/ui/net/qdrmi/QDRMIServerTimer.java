/*
 * Specialises ServerTimer for QD-RMI with fixed ping periods. It pings with GET_SERVER_TIME and
 * sends the last successful reconnect time and the disconnected duration through
 * REPORT_CONNECTION_STATISTICS.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.ServerTimer;

/**
 * Server timer for QD-RMI connections: pings the server every 30 seconds,
 * or every 10 seconds while errors occur.
 */
public class QDRMIServerTimer extends ServerTimer {
    /**
     * Shared by every instance; its fields are filled once, in the static block below.
     */
    private static final ServerTimer.PingTimes QDRMI_PING_TIMES = new ServerTimer.PingTimes();

    static {
        QDRMI_PING_TIMES.normalPingPeriod = 30 * 1000;
        QDRMI_PING_TIMES.errorPingPeriod = 10 * 1000;
    }

    public QDRMIServerTimer(ContextDescriptor cd) {
        // The one-argument form binds server time.
        this(cd, true);
    }

    public QDRMIServerTimer(ContextDescriptor cd, boolean bindServerTime) {
        super(cd, QDRMI_PING_TIMES, bindServerTime);
    }

    @Override
    protected boolean isPingRequestCompleted(Request request) {
        // A request completes the ping only if its method is the same GET_SERVER_TIME constant,
        // compared by identity.
        return ConfigurationDescriptor.GET_SERVER_TIME == request.getMethod();
    }

    @Override
    protected Request createPingRequest() {
        // The timer's ping statistics go along as the only argument.
        return new Request(this, cd, ConfigurationDescriptor.GET_SERVER_TIME,
                new Object[] {super.pingStatistics });
    }

    @Override
    protected Request createConnectionStatisticsRequest() {
        // Both values are read from fields inherited from ServerTimer.
        return new Request(this, cd, ConfigurationDescriptor.REPORT_CONNECTION_STATISTICS,
                new Object[] { Long.valueOf(lastSuccessfullReconnectTime), Long.valueOf(millisDisconnected) });
    }
}
