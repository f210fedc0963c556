package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface TosEditingStrategy<T> extends EditingStrategy<T> {

    /**
     * Deprecated because it carries no context descriptor; the overload below takes one.
     */
    @Override
    @Deprecated
    Object setValueAt(EntityColumn<T> column, T entity, int index, Object value);

    /**
     * Response of entity handler for set called.
     * Returned entity does not have to be the same as passed in entity parameter.
     *
     * @param cd      The context descriptor
     * @param column  Column to set value at
     * @param entity  Entity representing modified value
     * @param index   Data table specific optional subindex
     * @param value   modified value
     * @return Response
     */
    Object setValueAt(ContextDescriptor cd, EntityColumn<T> column, T entity, int index, Object value);

}
