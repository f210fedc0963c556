/*
 * Defines the contract SnapQuotePanel relies on: a table model to show, whether manual polling
 * exists, and, only when it does, sending a request and reading when the last reply was applied.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;

import java.time.ZonedDateTime;

import org.jetbrains.annotations.NonNls;

public interface SnapQuotePanelModel {

    @NonNls
    String SNAP_QUOTE_COLUMNS = "I.SYMBOL_AND_DESCRIPTION:60,LASTX,LAST_SIZE,BIDX,BID_SIZE,ASKX,ASK_SIZE,VOLUME";

    NodeTableModel<FullQuoteEntity> getTableModel();

    boolean isRequestQuotesAvailable();

    void requestQuotes();

    ZonedDateTime getLastRequestQuotesTime();

}
