/*
 * A table model that transposes an entity list: each configured column becomes a row, each entity
 * becomes a table column, and column 0 shows the parameter's header. It listens to its entity list
 * and fires a structure change on every change, because the number of columns follows the number
 * of entities.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NonNls;

public class TranspositionTableModel extends AbstractTableModel implements EntityListListener {

    private final ColumnList columns;
    private EntityList entities;

    public TranspositionTableModel(ColumnList columns, EntityList entities) {
        this.columns = columns;
        setValues(entities);
    }

    @Override
    public int getRowCount() {
        return columns.size();
    }

    @Override
    public int getColumnCount() {
        // One column per entity plus the parameter column; for example, 2 entities give 3 columns.
        return entities.size() + 1;
    }

    @NonNls
    @Override
    public String getColumnName(int column) {
        return column == 0 ? "PARAMETER" : "VALUE";
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0)
            return columns.getConfiguredColumn(row).getHeaderValue();
        // Table column c reads entity c - 1, so the first entity appears in column 1.
        return columns.get(row).getValueAt(entities.get(column - 1), 0);
    }

    /**
     * Detaches from the old list before attaching to the new one, so only the current list can
     * notify this model. It fires no table event itself.
     */
    public void setValues(EntityList entities) {
        if (this.entities != null)
            this.entities.removeEntityListListener(this);
        this.entities = entities;
        if (this.entities != null)
            entities.addEntityListListener(this);
    }

    /**
     * A structure change, not a data change, because adding or removing entities changes the
     * column count.
     */
    @Override
    public void entityListChanged(EntityList list, List changedEntities) {
        fireTableStructureChanged();
    }
}
