package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

class ForexReportTosDataView extends JPanel {

    private final Map<ReportDef.Type, ForexReportViewConstructor<?>> viewConstructors;

    ForexReportTosDataView() {
        super.setLayout(new MigLayout(
                new LC()
                        .wrapAfter(1)
                        .fill(),
                new AC()
                        .align("center"),
                new AC()));
        viewConstructors = new EnumMap<ReportDef.Type, ForexReportViewConstructor<?>>(ReportDef.Type.class);
    }

    public <T extends ForexReportData> void
    renderReportContent(ContextDescriptor cd, ReportDef reportDef, T reportData)
    {
        clear();
        // The constructor is picked by the data's own report type, which is what makes the
        // unchecked cast to T hold.
        ForexReportViewConstructor<T> viewConstructor = getViewConstructor(reportData.getReportType());
        this.add(viewConstructor.getHeader(reportDef));
        if (viewConstructor.shouldDisplayAccountInfo()) {
            this.add(viewConstructor.getAccountInfo(cd, reportData.getAccountIdentity()));
        }
        if (viewConstructor.shouldDisplayUserInfo()) {
            this.add(viewConstructor.getUserInfo(reportData.getUser()));
        }
        this.add(viewConstructor.getReportInterval(reportData.getReportStart(), reportData.getReportEnd()));
        // "grow" lets the main data take any extra space, while the other sections keep their
        // preferred size.
        this.add(viewConstructor.getMainData(reportData), "grow");
        this.add(viewConstructor.getTdaLink());
        this.add(viewConstructor.getDisclaimer());
        this.add(viewConstructor.getCopyrightInfo());
        // The panel may already be showing, so the new sections are laid out and drawn at once.
        revalidate();
        repaint();
    }

    private <T extends ForexReportData>
    ForexReportViewConstructor<T>
    getViewConstructor(ReportDef.Type reportType)
    {
        ForexReportViewConstructor<?> viewConstructor = viewConstructors.get(reportType);
        // The first use of a type fills the cache. An unknown type makes newInstance throw
        // IllegalArgumentException, and nothing is stored.
        if (viewConstructor == null) {
            viewConstructor = ForexReportViewConstructor.newInstance(reportType);
            viewConstructors.put(reportType, viewConstructor);
        }
        // no checks are performed since viewConstructors map should be kept rightly
        //noinspection unchecked
        return (ForexReportViewConstructor<T>) viewConstructor;
    }


    private void clear() {
        this.removeAll();
    }

}
