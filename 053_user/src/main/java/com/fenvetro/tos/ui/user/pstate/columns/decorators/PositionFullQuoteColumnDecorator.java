/*
 * Lets a column written for full-quote rows appear in a position statement table: each position
 * row is turned into its full-quote entity for a given offset, and the wrapped column computes the
 * cell from that. The static create factory is the way in; it picks the most specific subclass for
 * the wrapped column so that type-specific interfaces such as thinkscript or fundamental settings
 * stay reachable through the wrapper. The prefix goes to the base decorator and is also used by
 * getDecoratedName.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalEntityColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalHistoryColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalInfoColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

/**
 * Position-related decorator that makes {@link FullQuoteEntity} column operate in {@link PositionStatementEntity} table
 *
 */
@SuppressWarnings("unchecked")
public class PositionFullQuoteColumnDecorator extends TosEntityColumnDecorator<PositionStatementEntity> {

    @NonNls
    private static final String PREFIX = "P";

    protected PositionFullQuoteColumnDecorator(TosEntityColumn<FullQuoteEntity> parent) {
        super(parent, PREFIX);
    }

    /**
     * The history and info checks must come before the FundamentalEntityColumn check because their
     * decorators accept those types as FundamentalEntityColumn; reversing the order would give
     * them the generic fundamental decorator and hide their field and period accessors.
     */
    public static PositionFullQuoteColumnDecorator create(TosEntityColumn<FullQuoteEntity> parent) {
        if (parent instanceof ConstructibleEntityColumn)
            return new PositionConstructibleColumnDecorator((ConstructibleEntityColumn<FullQuoteEntity>) parent);
        if (parent instanceof ThinkscriptEntityColumn)
            return new PositionThinkscriptColumnDecorator((ThinkscriptEntityColumn) parent);
        if (parent instanceof FundamentalHistoryColumn)
            return new PositionFundamentalHistoryColumnDecorator((FundamentalHistoryColumn) parent);
        if (parent instanceof FundamentalInfoColumn)
            return new PositionFundamentalInfoColumnDecorator((FundamentalInfoColumn) parent);
        if (parent instanceof FundamentalEntityColumn)
            return new PositionFundamentalEntityColumnDecorator((FundamentalEntityColumn) parent);

        // Any other column type gets this plain decorator, which adds only entity translation,
        // category and width setup.
        return new PositionFullQuoteColumnDecorator(parent);
    }

    public static String getDecoratedName(String parentName) {
        // Uses the same prefix the constructor hands to the base decorator, so a caller can get
        // the decorated form of a name without building a decorator.
        return decorateName(parentName, PREFIX);
    }

    @Override
    protected FullQuoteEntity translateEntity(PositionStatementEntity entity, int offset) {
        return entity.getFullQuoteEntity(offset);
    }

    /**
     * Subclasses override this with a narrower return type by casting; each cast holds because
     * create builds a subclass only for a parent of the matching type.
     */
    protected EntityColumn<FullQuoteEntity> getParent() {
        return parent;
    }

    @Override
    public ColumnCategory getColumnCategory() {
        // The category comes from the wrapped column, so the decorated column is grouped with its
        // original.
        return parent.getColumnCategory();
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<PositionStatementEntity> table) {
        super.setupTableColumn(column, table);
        // Runs after the base setup, so any fixed width it set is replaced: the column may shrink
        // to 0, grow without limit and be resized by the user.
        column.setMinWidth(0);
        column.setMaxWidth(Integer.MAX_VALUE);
        column.setResizable(true);
    }
}
