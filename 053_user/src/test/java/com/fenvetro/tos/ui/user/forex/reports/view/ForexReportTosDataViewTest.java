/*
 * Checks that rendering a report into a ForexReportTosDataView that already shows one revalidates
 * and repaints the view. The first render runs normally; for the second, a RepaintManager that
 * records invalidated components and dirty regions is installed, and both records must include the
 * view. Everything runs on the event dispatch thread, and the original manager is restored
 * afterwards.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A report rendered over the one already shown is laid out and drawn anew.
 */
class ForexReportTosDataViewTest {
    @Test
    void secondReportIsLaidOutAndDrawn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ForexReportTosDataView view = new ForexReportTosDataView();
            // Gives the view a parent; JComponent.revalidate returns early for a component without
            // one, so nothing would reach the repaint manager.
            new JPanel().add(view);
            ReportDef reportDef = new ReportDef();
            reportDef.setType(ReportDef.Type.ACCOUNT_SUMMARY);
            AccountIdentity identity = new AccountIdentity.Builder()
                .setAccountKey(AccountKey.create(1, "100200301", "FX100200301", "")).build();
            ForexReportData data = FxAccountSummaryReportData.Builder.newInstance()
                .setAccountIdentity(identity)
                .setReportStart(new ReportDateParam(2026, 12, 1))
                .setReportEnd(new ReportDateParam(2026, 12, 17))
                .build();
            ContextDescriptor cd = new ContextDescriptor();
            // The first render is the report already shown; it is not recorded.
            view.renderReportContent(cd, reportDef, data);

            Set<JComponent> invalidated = new HashSet<>();
            Set<JComponent> dirty = new HashSet<>();
            // Kept so the global manager can be put back afterwards.
            RepaintManager manager = RepaintManager.currentManager(view);
            // setCurrentManager replaces the manager for the whole application; the overrides only
            // record components and pass nothing on.
            RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addInvalidComponent(JComponent component) {
                    invalidated.add(component);
                }

                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    dirty.add(c);
                }
            });
            try {
                // Same definition and data as before, so only the re-render itself can cause the
                // recorded calls.
                view.renderReportContent(cd, reportDef, data);
            } finally {
                // Restored in finally so a failing render does not leave the recording manager
                // installed.
                RepaintManager.setCurrentManager(manager);
            }

            assertTrue(invalidated.contains(view));
            assertTrue(dirty.contains(view));
        });
    }
}
