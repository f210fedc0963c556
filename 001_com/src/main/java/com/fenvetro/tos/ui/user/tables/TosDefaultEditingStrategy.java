/*
 * Editing strategy whose constructors pass the editable columns to the base strategy, and whose
 * value writes go through the column's context-aware setValueAt.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;

public class TosDefaultEditingStrategy<T> extends DefaultEditingStrategy<T> implements TosEditingStrategy<T> {

    public TosDefaultEditingStrategy(Enum<?> ... editableColumns) {
        super(editableColumns);
    }

    public TosDefaultEditingStrategy(@NonNls String columnList) {
        super(columnList);
    }

    public TosDefaultEditingStrategy(Collection<EntityColumn<?>> columns) {
        super(columns);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object setValueAt(ContextDescriptor cd, EntityColumn<T> column, T row, int index, Object value) {
        // Columns must implement TosEntityColumn, or the cast throws ClassCastException; the row
        // passed in is always the one returned.
        TosEntityColumn<T> c = (TosEntityColumn<T>) column;
        c.setValueAt(cd, row, index, value);
        return row;
    }
}
