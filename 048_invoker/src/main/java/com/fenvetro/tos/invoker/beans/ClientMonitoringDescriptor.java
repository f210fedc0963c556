/*
 * Describes the client statistics reporting service through a shared descriptor and three
 * BeanMethod constants that cover error and timing reports.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.statisticsreporter.ClientEventType;
import com.fenvetro.tos.statisticsreporter.ClientStatisticService;
import com.fenvetro.tos.statisticsreporter.TimeMonitoringType;

public class ClientMonitoringDescriptor extends BeanDescriptor {
    public static final ClientMonitoringDescriptor INSTANCE = new ClientMonitoringDescriptor();

    public static final BeanMethod REPORT_ERROR = INSTANCE.addMethod("reportError", ClientEventType.class, Throwable.class);
    /**
     * This is a second handle for reportError, and it differs from REPORT_ERROR only by the
     * missing Throwable parameter.
     */
    public static final BeanMethod STATISTICS_ERROR_REPORT = INSTANCE.addMethod("reportError", ClientEventType.class);
    /**
     * The second parameter is declared as the primitive long.class, not as Long.
     */
    public static final BeanMethod STATISTICS_EVENT_REPORT_TIME = INSTANCE.addMethod("reportTime", TimeMonitoringType.class, long.class);

    private ClientMonitoringDescriptor() {
        super(38, "com.fenvetro.tos.statisticsreporter.ClientStatisticService", ClientStatisticService.class);
    }
}
