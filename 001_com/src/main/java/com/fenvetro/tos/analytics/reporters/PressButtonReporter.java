/*
 * Reports each action of a Swing button with a fixed page name and fixed data items given at
 * construction. Every press therefore produces the same report content, under the analytic event
 * the caller chooses.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.NonNls;

public class PressButtonReporter extends AbstractReporter<AbstractButton, ActionEvent> {
    private final String pageName;
    /**
     * The varargs array is kept as given and added to every report unchanged.
     */
    private final String[] dataItems;

    public PressButtonReporter(ContextDescriptor cd, AnalyticEvent analyticEvent, @NonNls String pageName,
                               @NonNls String... dataItems)
    {
        super(cd, analyticEvent);
        this.pageName = pageName;
        this.dataItems = dataItems;
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, AbstractButton component) {
        report.setPageName(pageName);
        report.addReportData(dataItems);
    }

    @Override
    public void listen(AbstractButton button) {
        button.addActionListener(this::report);
    }
}
