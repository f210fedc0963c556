/*
 * Declares the analytics service that is published under a context key: it creates reports, says
 * whether reports may be stored, and accepts reports offered to it.
 */
package com.fenvetro.tos.analytics;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;

public interface AnalyticsService {

    Logging log = Logging.getLogging(AnalyticsService.class);

    PropertyKey<AnalyticsService> KEY = new PropertyKey<>();

    AnalyticsReport createReport();

    boolean shouldStoreReports();

    boolean offerReport(AnalyticsReport report);
}
