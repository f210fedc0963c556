package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

/**
 * Interface of objects capable to form decorated full quote columns.
 */
public interface DecoratedFullQuoteColumnAcceptor {
    /**
     * Receives one decorated column that works on full quote entities.
     */
    void addDecoratedFullQuoteColumn(TosEntityColumn<FullQuoteEntity> column);
}
