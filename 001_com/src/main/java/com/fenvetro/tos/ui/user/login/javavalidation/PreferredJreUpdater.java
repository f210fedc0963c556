/*
 * Repairs the preferred JRE setting on Windows when the running Java has an unsuitable version or
 * vendor. updateIfNeeded returns early on other systems or when EnvironmentCheckerModel finds no
 * problem. Otherwise it picks a bundled JRE folder with getDesiredJreLocation and passes it to
 * PrefJreCfgUpdater. The result's status and exception messages are logged and sent as an
 * analytics report. Any exception during the fix is caught, logged and reported too, so nothing
 * reaches the caller.
 */
package com.fenvetro.tos.ui.user.login.javavalidation;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.command.PrefJreCfgUpdater;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.clientbase.util.EnvironmentCheckerModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PreferredJreUpdater {
    private static final Logging log = Logging.getLogging(PreferredJreUpdater.class);
    private static final String PAGE_NAME = "PreferredJreUpdater";
    private static final String UNCAUGHT_EXCEPTION_WHILE_FIXING_JRE = "Uncaught exception while updating";

    private final ContextDescriptor cd;

    public PreferredJreUpdater(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Every failure, including a missing index.xml or parse errors, ends in the catch below rather
     * than propagating.
     */
    public void updateIfNeeded() {
        try {
            if (OsTypeProvider.INSTANCE.getCurrentOsType() != OsType.WINDOWS) {
                log.info("OS is not Windows, nothing to do");
                return;
            }

            // A null result means version and vendor pass; the message itself is used here only as
            // a flag.
            Object jreErrorMessage = EnvironmentCheckerModel.checkVersionAndVendor(System.getProperties());
            if (jreErrorMessage == null) {
                log.info("Java version and vendor is appropriate, nothing to do");
                return;
            }

            log.info("Fix is needed");
            String desiredJreLocation = getDesiredJreLocation(PlatformAppInfo.getApplicationRoot());
            PrefJreCfgUpdater.Result result = PrefJreCfgUpdater.fixPreferredJre(desiredJreLocation, true);
            log.info(result.toString());
            reportToClickStream(convertResult(result));
            log.info("Fix finished");
        } catch (Exception e) {
            log.error(UNCAUGHT_EXCEPTION_WHILE_FIXING_JRE, e);
            reportToClickStream(Arrays.asList(UNCAUGHT_EXCEPTION_WHILE_FIXING_JRE, e.getMessage()));
        }
    }

    /**
     * Reads the JRE Updater module's current version from its index.xml and prefers the folder
     * jre_<version>. Example: version 1.2 with an existing jre_1.2 returns that folder's absolute
     * path; otherwise it falls back to the plain jre folder. Parse and IO errors are thrown to the
     * caller.
     */
    static String getDesiredJreLocation(File applicationRoot)
        throws ParserConfigurationException, SAXException, IOException
    {
        File jreUpdaterRoot = new File(applicationRoot, UIModule.JREUPDATER.getName());
        File indexXml = new File(jreUpdaterRoot, "index.xml");
        String currentJreUpdaterVersion = Utils.getVersionInfo(indexXml).getCurrentVersion();
        log.info(String.format("Application root: %1$s , index.xml: %2$s, exists: %3$s , its JRE Updater version: %4$s",
            applicationRoot, indexXml, indexXml.exists(), currentJreUpdaterVersion));

        File versionedJreFolder = new File(applicationRoot, "jre_" + currentJreUpdaterVersion);
        boolean versionedJreFolderExists = versionedJreFolder.exists();
        log.info(String.format("Versioned JRE folder %1$s exists: %2$s", versionedJreFolder, versionedJreFolderExists));
        if (versionedJreFolderExists) {
            return versionedJreFolder.getAbsolutePath();
        } else {
            return new File(applicationRoot, "jre").getAbsolutePath();
        }
    }

    /**
     * Catches Throwable so a reporting failure cannot escape updateIfNeeded's own error handling;
     * the cause is not logged.
     */
    private void reportToClickStream(List<String> data) {
        try {
            AnalyticsService service = AnalyticsService.KEY.getValue(cd);
            // Nothing is sent when the service says reports should not be stored.
            if (service.shouldStoreReports()) {
                AnalyticsReport report = service.createReport();
                report.setReporterName(this.getClass().getSimpleName());
                report.setEvent(AnalyticEvent.GENERAL);
                report.setPageName(PAGE_NAME);
                report.addReportData(data);
                boolean success = service.offerReport(report);
                // On success only the fixed text is logged, without the report data.
                log.info(success ? "Report sent: " : "Cannot send report");
            } else {
                log.warn("Service should not store reports");
            }
        } catch (Throwable t) {
            log.error("Cannot report");
        }
    }

    /**
     * The status name comes first, followed by the exception messages; a status with two messages
     * gives a list of three, hence the capacity of size + 1.
     */
    private static List<String> convertResult(PrefJreCfgUpdater.Result result) {
        List<String> exceptionMessages = result.getExceptionMessages();
        List<String> data = new ArrayList<>(exceptionMessages.size() + 1);
        data.add(result.getStatus().name());
        data.addAll(exceptionMessages);
        return data;
    }
}
