/*
 * Writes the fundamentals sections into one export. Each section that has an exportable is written
 * in list order, after a header table holding its upper-cased button text. The title embeds the
 * trading clock's time as a formatted date and time, while the file timestamp comes from the
 * system clock. The section list is kept as passed in and only read when exportTo runs.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.util.List;

class SectionsExporter implements Exportable {

    private static final String FUNDAMENTALS_ON = LocalizerHook.getString_u(
        "userbase.fundamentals.FundamentalsTabExporter.FundamentalsOn",
        "Fundamentals on %s");

    private static final String FUNDAMENTALS = LocalizerHook.getString_u(
        "userbase.fundamentals.FundamentalsTabExporter.Fundamentals",
        "Fundamentals");

    private final List<AbstractSectionPanel> sections;

    SectionsExporter(List<AbstractSectionPanel> sections) {
        this.sections = sections;
    }

    @Override
    public boolean canExport() {
        // Reports true even when no section has an exportable; the export then contains no section
        // tables.
        return true;
    }

    @Override
    public String getTitle() {
        // FUNDAMENTALS_ON has one %s slot, filled with the formatted trading time.
        return String.format(FUNDAMENTALS_ON, CommonFormatters.formatDateTime(TradingTime.getMillis()));
    }

    @Override
    public String getFileNameSuffix() {
        return FUNDAMENTALS;
    }

    @Override
    public long getFileTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        for (AbstractSectionPanel sectionPanel : sections) {
            Exportable exportable = sectionPanel.getExportable();

            // A section with no exportable is skipped entirely, header included.
            if (exportable == null) {
                continue;
            }

            // toUpperCase uses the default locale.
            exportSectionHeader(sectionPanel.getButtonText().toUpperCase(), exporter);

            exportable.exportTo(exporter);
        }
    }

    /**
     * Writes a blank line, then a one-column table whose invisible-style header carries the text
     * and whose single row is one empty cell.
     */
    private static void exportSectionHeader(String text, Exporter exporter) {
        EntityExporter.exportTextLine(" ", exporter);

        exporter.beginTable(TableStyle.NORMAL, "");
        {
            exporter.beginHeader(HeaderStyle.INVISIBLE);
            {
                exporter.addTextColumn(ColumnStyle.LEFT, text, ColumnHint.DEFAULT_HINT);
            }
            exporter.endHeader();
            exporter.beginRow(RowStyle.NORMAL);
            {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            exporter.endRow();
        }
        exporter.endTable();
    }
}
