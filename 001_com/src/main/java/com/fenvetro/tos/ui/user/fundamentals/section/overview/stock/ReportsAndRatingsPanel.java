/*
 * Builds one ReportsAndRatingsRow for each entry of a component list chosen by platform type, and
 * keeps the rows fed with research for the current symbol. setSymbol resets every row, stores the
 * symbol and resubscribes the ReportsAndRatingsAgent. The agent reports back through
 * researchUpdated, with this panel as its listener, and updates for any other symbol are dropped.
 * exportTo writes the same rows as a two-column table.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reports.Research;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.centrals.reportsandratings.ReportsAndRatingsAgent;
import com.fenvetro.tos.ui.user.centrals.reportsandratings.ResearchUpdateListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

public class ReportsAndRatingsPanel extends JPanel implements ResearchUpdateListener {

    private static final String REPORTS_AND_RATINGS = LocalizerHook.getString_u("userbase.fundamentals.section.overview.ReportsAndRatingsPanel.ReportsAndRatings",
            "Reports And Ratings");
    private static final String REPORT_PROVIDER = LocalizerHook.getString_u("userbase.fundamentals.section.overview.ReportsAndRatingsPanel.ReportProvider",
            "Report Provider");
    private static final String RATING = LocalizerHook.getString_u("userbase.fundamentals.section.overview.ReportsAndRatingsPanel.Rating",
            "Rating");

    private final ReportsAndRatingsAgent reportsAndRatingsAgent;
    private String symbol;

    /**
     * The initial capacity is the number of RatingComponentsProducer constants. Rows are added
     * only during construction, in display-list order.
     */
    private final List<ReportsAndRatingsRow> rows = new ArrayList<>(RatingComponentsProducer.values().length);

    public ReportsAndRatingsPanel(ContextDescriptor cd) {
        super(new SeahorseVerticalLineLayout(0.1f));
        setBorder(new SeahorseEmptyBorder(0.5f, 0.8f, 0.5f, 0.8f));

        for (RatingComponentsProducer ratingVisualisation : getDisplayList(cd)) {
            // Each row gets a supplier instead of a value, so it reads whatever symbol is current
            // when asked, not the null held during construction.
            addRow(UIName.set(new ReportsAndRatingsRow(cd, ratingVisualisation, () -> symbol),
                    "ReportsAndRatingsPanel.1"));
        }

        // The agent takes this panel as its listener and is created last, so the rows list is
        // already filled by then.
        reportsAndRatingsAgent = new ReportsAndRatingsAgent(cd, this);
    }

    private void addRow(ReportsAndRatingsRow row) {
        rows.add(row);
        add(row);
    }

    public void setSymbol(String symbol) {
        // Rows are cleared before the new subscription, so ratings from the previous symbol don't
        // stay visible while the new one loads.
        rows.forEach(ReportsAndRatingsRow::disableCells);
        this.symbol = symbol;
        reportsAndRatingsAgent.setSubscription(symbol);
    }

    @Override
    public void researchUpdated(Research research) {
        // Research is applied only when its symbol equals the current one. Objects.equals lets
        // either value be null without throwing.
        if (!Objects.equals(research.getSymbol(), symbol)) {
            return;
        }

        for (ReportsAndRatingsRow row : rows) {
            row.updateRow(research);
        }
    }

    public void exportTo(Exporter exporter) {
        EntityExporter.exportTextLine(" ", exporter);

        exporter.beginTable(TableStyle.NORMAL, REPORTS_AND_RATINGS);

        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addTextColumn(ColumnStyle.LEFT, REPORT_PROVIDER, ColumnHint.DEFAULT_HINT);
        exporter.addTextColumn(ColumnStyle.LEFT, RATING, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();

        // A blank two-cell row separates the invisible header from the provider rows.
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.endRow();

        for (ReportsAndRatingsRow row : rows) {
            row.exportTo(exporter);
        }

        exporter.endTable();
    }

    /**
     * Returns SCHW_REPORT_COMPONENTS_LIST when the platform type is SCHW or when the
     * ARGUS_OVERRIDE system property is set at all, whatever its value. Otherwise it returns
     * TDA_REPORT_COMPONENTS_LIST.
     */
    private static List<RatingComponentsProducer> getDisplayList(ContextDescriptor cd) {
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        PlatformDcType pType = gp.getPlatformDc();
        String argusOverride = System.getProperty("ARGUS_OVERRIDE");
        if (PlatformDcType.SCHW == pType || argusOverride != null) {
            return RatingComponentsProducer.SCHW_REPORT_COMPONENTS_LIST;
        }

        return RatingComponentsProducer.TDA_REPORT_COMPONENTS_LIST;
    }
}
