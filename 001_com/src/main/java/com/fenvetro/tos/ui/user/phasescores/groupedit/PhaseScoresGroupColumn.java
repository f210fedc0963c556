/*
 * Defines the three columns of a table of second-level phase-score groups: an editable name, a
 * check box for the scores-enabled flag, and a fixed-width gear icon. Each column is one shared
 * instance, and every method chooses its behavior by comparing this with those constants, so the
 * constructor must stay private. The static map lists the columns by name for table setup.
 * lookAndFeelUpdated sets the pixel widths and setupTableColumn reads them, so a width fixed
 * before the first update is zero.
 */
package com.fenvetro.tos.ui.user.phasescores.groupedit;

import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSecondLevelGroup;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

class PhaseScoresGroupColumn extends TosAbstractEntityColumn<PhaseScoresSecondLevelGroup> implements LAFAware {
    private static final String GROUP_NAME_HEADER = LocalizerHook.getString_u(
        "userbase.centrals.phasescores.groupedit.PhaseScoresGroupColumn.GroupNameHeader", "Name");

    private static final String SCORES_ENABLED_HEADER = LocalizerHook.getString_u(
        "userbase.centrals.phasescores.groupedit.PhaseScoresGroupColumn.ScoresEnabledHeader", "Enable ratio");

    /**
     * Shared instance that the methods below compare by reference; the header is localized and the
     * name is the map key.
     */
    private static final PhaseScoresGroupColumn GROUP_NAME_COLUMN = new PhaseScoresGroupColumn(GROUP_NAME_HEADER,
        "GROUP_NAME", 2, false);

    private static final PhaseScoresGroupColumn SCORES_ENABLED_COLUMN = new PhaseScoresGroupColumn(
        SCORES_ENABLED_HEADER, "SCORES_ENABLED", 2, false);

    private static final PhaseScoresGroupColumn EDIT_CATEGORY_COLUMN = new PhaseScoresGroupColumn("",
        "EDIT_CATEGORY", 0, false);

    /**
     * Filled once by the static block; getColumns exposes it read-only.
     */
    private static final Map<String, TosEntityColumn<PhaseScoresSecondLevelGroup>> COLUMNS = new HashMap<>();

    static {
        // Static initializers run in textual order, so the three constants and the map already
        // exist here.
        addColumn(GROUP_NAME_COLUMN);
        addColumn(SCORES_ENABLED_COLUMN);
        addColumn(EDIT_CATEGORY_COLUMN);
    }

    private static void addColumn(TosEntityColumn<PhaseScoresSecondLevelGroup> column) {
        COLUMNS.put(column.getName(), column);
    }

    public static Map<String, TosEntityColumn<PhaseScoresSecondLevelGroup>> getColumns() {
        // A live read-only view: callers cannot modify it, but it reflects the map's contents.
        return Collections.unmodifiableMap(COLUMNS);
    }

    private int editCategoryColumnWidth;
    private int scoresEnabledColumnWidth;

    private PhaseScoresGroupColumn(String header, @NonNls String name, int align, boolean resizable) {
        super(header, name, ColumnCategory.BASIC, resizable, align, true, null);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<PhaseScoresSecondLevelGroup> table) {
        super.setupTableColumn(column, table);

        NodeTableModel<?> nodeTableModel = table.getModel();

        @SuppressWarnings("unchecked")
        DefaultEditingStrategy<PhaseScoresSecondLevelGroup> editingStrategy =
                (DefaultEditingStrategy<PhaseScoresSecondLevelGroup>) nodeTableModel.getEditingStrategy();
        // Marks the whole column editable in the model's strategy, and isCellEditableAt still
        // decides for each row. The cast assumes the model uses DefaultEditingStrategy.
        editingStrategy.setEditableColumn(getName(), true);

        if (this == GROUP_NAME_COLUMN) {
            JTextField textField = new CustomTextField();
            textField.setBorder(null);
            DefaultCellEditor editor = new DefaultCellEditor(textField);
            column.setCellEditor(editor);
        } else if (this == SCORES_ENABLED_COLUMN) {
            column.setCellRenderer(new PhaseScoresEnabledRenderer());
            column.setCellEditor(new PhaseScoresEnabledEditor());
            // The width comes from the last lookAndFeelUpdated call and is zero if there has been
            // none.
            ColumnHelper.fixColumnWidth(column, scoresEnabledColumnWidth);
        } else if (this == EDIT_CATEGORY_COLUMN) {
            ColumnHelper.fixColumnWidth(column, editCategoryColumnWidth);
        }
    }

    @Override
    public boolean isCellEditableAt(PhaseScoresSecondLevelGroup entity, int offset) {
        if (this == GROUP_NAME_COLUMN) {
            // Built-in groups cannot be renamed, and every other row can.
            return !entity.isBuiltIn();
        } else if (this == SCORES_ENABLED_COLUMN) {
            return true;
        }

        // Only the gear column reaches here, so its cells are never editable.
        return false;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, PhaseScoresSecondLevelGroup entity, int offset) {
        if (this == GROUP_NAME_COLUMN) {
            return entity.getName();
        } else if (this == SCORES_ENABLED_COLUMN) {
            return entity.isScoresEnabled();
        } else if (this == EDIT_CATEGORY_COLUMN) {
            return new SeahorseCharacterIcon(IconFontCharacter.GEAR);
        }

        // Reached only by an instance that matches none of the three constants.
        throw new IllegalArgumentException("Invalid column " + getName());
    }

    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        PhaseScoresSecondLevelGroup group = (PhaseScoresSecondLevelGroup) entity;

        // Only the name and check box columns store values; the gear column ignores writes.
        if (this == GROUP_NAME_COLUMN) {
            String stringValue = (String) value;
            // Surrounding spaces are dropped, so "  Core " is stored as "Core"; a value that is
            // not a String fails the cast.
            stringValue = stringValue.trim();

            group.setName(stringValue);
        } else if (this == SCORES_ENABLED_COLUMN) {
            Boolean boolValue = (Boolean) value;
            group.setScoresEnabled(boolValue);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Converts the font-size values 2 and 8 to pixels with the current look and feel, so both
        // fixed widths scale with it.
        editCategoryColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(2);
        scoresEnabledColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(8);
    }
}
