// Stand-in for the chart engine (com.fenvetro.toschart): the user's notes on chart trades.
package com.fenvetro.toschart.base;

import java.awt.event.MouseEvent;

public interface UserNoteService {
    /**
     * The id of the user's note on the order, 0 when there is none.
     */
    int findUserNoteId(int accountId, long ticketId, long orderId, String symbol);

    void editUserNote(MouseEvent me, int accountId, int userNoteId);

    void createUserNote(MouseEvent me, int accountId, long ticketId, long orderId, String symbol, String description);
}
