/*
 * Wraps a constructible full-quote column for position tables; whenever a concrete column is
 * requested, with or without custom data, the wrapped column builds its full-quote column and that
 * result is wrapped again through create, so what the table gets also reads position rows.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

/**
 * Position-related decorator for {@link ConstructibleEntityColumn} columns
 *
 */
class PositionConstructibleColumnDecorator extends PositionFullQuoteColumnDecorator {
    protected PositionConstructibleColumnDecorator(ConstructibleEntityColumn<FullQuoteEntity> parent) {
        super(parent);
    }

    @Override
    protected ConstructibleEntityColumn<FullQuoteEntity> getParent() {
        // The cast holds because the only constructor takes a ConstructibleEntityColumn and stores
        // it as the parent.
        return (ConstructibleEntityColumn<FullQuoteEntity>) super.getParent();
    }

    public EntityColumn<PositionStatementEntity> getColumnForTable() {
        EntityColumn<FullQuoteEntity> column = getParent().getColumnForTable();
        // create picks the decorator subclass from the built column's runtime type, so the result
        // can itself be a thinkscript, fundamental or constructible decorator; a built column that
        // is not a TosEntityColumn fails this cast.
        return create((TosEntityColumn<FullQuoteEntity>) column);
    }

    public EntityColumn<PositionStatementEntity> getColumnForTable(String customData) {
        EntityColumn<FullQuoteEntity> column = getParent().getColumnForTable(customData);
        return create((TosEntityColumn<FullQuoteEntity>) column);
    }
}
