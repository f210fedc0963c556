/*
 * Holds one subgroup's title, the subgroup itself and the position panels shown under it, and
 * exports them as a unit. Export writes a one-column title table when the subgroup is defined,
 * then each panel that reports it can export, in list order. canExport is true as soon as one
 * panel can export, so a section with no panels, or whose panels all refuse, offers nothing.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.util.Collections;
import java.util.List;

public class PositionsSubgroupSection implements Exportable {

    private static final String POSITION_GROUP_SECTION_FILE_NAME = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.sections.PositionsSubgroupSection.PositionGroupSectionFileName",
        "PositionGroupSection"
    );
    private static final String GROUP_S = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.sections.PositionsSubgroupSection.GroupS",
        "Group \"%s\""
    );

    private final String title;
    private final PositionsSubgroup subgroup;
    private final List<PositionAcceptorPanel> dropdowns;

    public PositionsSubgroupSection(
        String title, PositionsSubgroup subgroup, List<PositionAcceptorPanel> dropdowns
    ) {
        this.title = title;
        this.subgroup = subgroup;
        // Read-only view, so callers of getDropDowns cannot add or drop panels. Emptiness here
        // means no panels, not no positions.
        this.dropdowns = Collections.unmodifiableList(dropdowns);
    }

    public PositionsSubgroup getSubgroup() {
        return subgroup;
    }

    public List<PositionAcceptorPanel> getDropDowns() {
        return dropdowns;
    }

    public boolean isEmpty() {
        return dropdowns.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getFileNameSuffix() {
        return POSITION_GROUP_SECTION_FILE_NAME;
    }

    @Override
    public long getFileTimestamp() {
        // Reads the clock at each call, so two calls can return different values.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        exportTitle(exporter);
        // Panels that cannot export are skipped, but the title table has already been written by
        // then, even when no panel exports.
        for (PositionAcceptorPanel panel: dropdowns) {
            if (panel.canExport()) {
                panel.exportTo(exporter);
            }
        }
    }

    private void exportTitle(Exporter exporter) {
        // A subgroup that is not defined gets no title table, so its export starts directly with
        // the panels.
        if (!PositionsSubgroup.isDefined(subgroup)) {
            return;
        }
        exporter.beginTable(TableStyle.NORMAL, "");
        // An invisible header with one left-aligned empty column gives a single-column table with
        // no visible header.
        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();
        // This empty first row separates the title from whatever was exported before it.
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.endRow();
        exporter.beginRow(RowStyle.NORMAL_MARKED);
        // The marked row carries the title. GROUP_S has one %s, which is filled with the
        // subgroup's name, not with the title field.
        exporter.addTextCell(CellStyle.NORMAL, String.format(GROUP_S, subgroup.getName()));
        exporter.endRow();
        exporter.endTable();
    }

    @Override
    public boolean canExport() {
        for (PositionAcceptorPanel panel: dropdowns) {
            if (panel.canExport()) {
                return true;
            }
        }
        return false;
    }

}
