package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

/**
 * <tt>ConstructibleEntityColumn</tt> is a proxy between {@link EntityColumnFactory}
 * and {@link com.fenvetro.tos.ui.user.tables.TosEntityColumn}.
 *
 * @param <E> the entity type
 */
public class ConstructibleEntityColumn<E> extends TosAbstractEntityColumn<E> {

    private final EntityColumnFactory<E> factory;

    public ConstructibleEntityColumn(EntityColumnFactory<E> factory) {
        // Names and category are read from the factory once, at construction.
        super(factory.getGuiName(), factory.getName(), factory.getCategory(),
                true, 4, true, null);
        this.factory = factory;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, E entity, int offset) {
        // values are provided by the column returned from the factory
        return null;
    }

    /**
     * Returns new version column.
     * @return new version column.
     */
    @Override
    public EntityColumn<E> getColumnForTable() {
        // The table gets the factory's column rather than this proxy, which is why this proxy's
        // getValueAt has nothing to return.
        return factory.getColumn();
    }

    /**
     * Returns new version column with a given parameter.
     */
    @Override
    public EntityColumn<E> getColumnForTable(String configuration) {
        // The configuration string is passed to the factory unchanged.
        return factory.getColumn(configuration);
    }
}
