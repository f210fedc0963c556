/*
 * Adds Mark Value and Close Value columns to the position header columns. A static block builds
 * one instance for each and stores it in COLUMN_MAP under its internal name. getColumns merges the
 * base columns with these into a new unmodifiable map. Both column codes read and export their
 * cell through the inherited getMarkAndCloseValue.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

/**
 * Represents Mark and Close values columns.
 */
public class PLPositionHeaderEntityColumn extends PositionHeaderEntityColumn {
    /**
     * Picks the branch in getValueAt and export; the base Code is passed separately to the
     * superclass.
     */
    private final PLCode plColumnCode;

    private enum PLCode {
        MARK_VALUE, CLOSE_VALUE
    }

    /**
     * Filled only by the static initializer and afterwards only read, through getColumns.
     */
    private static final Map<String, PLPositionHeaderEntityColumn> COLUMN_MAP = new HashMap<>();

    private static final String MARK_GUI_NAME = LocalizerHook.getString_u(
        "usermonitor.pstate.PLPositionHeaderEntityColumn.MarkGuiName", "Mark Value");
    private static final String CLOSE_GUI_NAME = LocalizerHook.getString_u(
        "usermonitor.pstate.PLPositionHeaderEntityColumn.CloseGuiName", "Close Value");

    @NonNls
    private static final String MARK_COLUMN_NAME = "MARK_VALUE";
    @NonNls
    private static final String CLOSE_COLUMN_NAME = "CLOSE_VALUE";

    static {
        // Header and GUI name use the same localized text; the column is comparable and
        // right-aligned.
        addColumn(MARK_GUI_NAME, MARK_GUI_NAME, MARK_COLUMN_NAME, PLCode.MARK_VALUE, Code.MARK_VALUE, true,
                SwingConstants.RIGHT);

        addColumn(CLOSE_GUI_NAME, CLOSE_GUI_NAME, CLOSE_COLUMN_NAME, PLCode.CLOSE_VALUE, Code.CLOSE_VALUE, true,
                SwingConstants.RIGHT);
    }

    private static void addColumn(String header, String guiName, String name, PLCode plColumnCode, Code columnCode,
        boolean isComparable, int alignment) {
        PLPositionHeaderEntityColumn column = new PLPositionHeaderEntityColumn(header, guiName, name, plColumnCode,
                columnCode, isComparable, alignment);
        COLUMN_MAP.put(name, column);
    }

    public static Map<String, TosEntityColumn<PositionHeaderEntity>> getColumns() {
        Map<String, TosEntityColumn<PositionHeaderEntity>> result =
                new HashMap<>();
        result.putAll(PositionHeaderEntityColumn.getColumns());
        // Added after the base columns, so on a duplicate key these entries replace the base ones.
        result.putAll(COLUMN_MAP);

        // A new map on each call, wrapped as unmodifiable so callers cannot change the column set.
        return Collections.unmodifiableMap(result);
    }

    protected PLPositionHeaderEntityColumn(String header, String guiName, String name, PLCode plColumnCode,
        Code columnCode, boolean isComparable, int alignment) {
        super(header, guiName, name, columnCode, isComparable, alignment);
        this.plColumnCode = plColumnCode;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, PositionHeaderEntity phe, int offset) {
        // Both codes share one value path; the default throws if a code without a case reaches it.
        switch (plColumnCode) {
            case MARK_VALUE:
            case CLOSE_VALUE:
                return getMarkAndCloseValue(cd, phe);
            default:
                throw new IllegalArgumentException("Invalid code for PLPositionHeaderEntityColumn:" + plColumnCode);
        }
    }

    @Override
    public void export(ContextDescriptor cd, PositionHeaderEntity phe, int offset, Exporter exporter) {
        // Exported as a normal-style text cell; a code without a case here writes no cell.
        switch (plColumnCode) {
            case MARK_VALUE:
            case CLOSE_VALUE:
                exporter.addTextCell(CellStyle.NORMAL, getMarkAndCloseValue(cd, phe));
                break;
        }
    }
}
