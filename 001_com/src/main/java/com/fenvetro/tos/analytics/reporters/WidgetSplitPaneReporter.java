/*
 * Reports collapsing and expanding the home screen split pane as general events. The divider
 * support class fires the action and also tells whether the pane is collapsed. fillReport records
 * the state it reads at the moment the report is filled.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat.FatSplitPaneDividerSupport;

import java.awt.event.ActionEvent;

import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

public class WidgetSplitPaneReporter extends AbstractReporter<JSplitPane, ActionEvent> {
    public WidgetSplitPaneReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.GENERAL);
    }

    @Override
    void fillReport(@NonNls AnalyticsReport report, ActionEvent event, JSplitPane splitPane) {
        report.setPageName("tos:homescreen");
        // The state is read from the pane when fillReport runs, not taken from the event.
        boolean collapsed = FatSplitPaneDividerSupport.isCollapsed(splitPane);
        report.addReportData("general", "home screen", collapsed ? "collapsed" : "expanded");
    }

    @Override
    public void listen(JSplitPane splitPane) {
        // The listener is registered through the divider support class rather than directly on the
        // split pane.
        FatSplitPaneDividerSupport.addActionListener(splitPane, this::report);
    }
}
