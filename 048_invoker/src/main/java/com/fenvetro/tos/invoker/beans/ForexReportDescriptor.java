/*
 * Declares a singleton descriptor for the forex report service with two method handles. One takes
 * an AccountKey, and the other takes an AccountKey and a ReportCall.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.fx.ForexReportService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

/**
 * Forex report service parameters
 */
public class ForexReportDescriptor extends BeanDescriptor {
    public static final ForexReportDescriptor INSTANCE = new ForexReportDescriptor();
    public static final BeanMethod GET_OR_CREATE_FOREX_ACCOUNT = INSTANCE.addMethod("getOrCreateForexAccount",
            new Class[]{AccountKey.class});
    public static final BeanMethod GET_FOREX_REPORT_DATA = INSTANCE.addMethod("getForexReportData", new Class[]{AccountKey.class,
            ReportCall.class});

    private ForexReportDescriptor() {
        // Uses the two-argument constructor with no class-name string, unlike
        // ExternalServicesDescriptor.
        super(61, ForexReportService.class);
    }
}
