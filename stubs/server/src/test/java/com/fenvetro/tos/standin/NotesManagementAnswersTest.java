package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.SimpleUserNoteIdentifier;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.invoker.beans.NotesManagementDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The trader log as the client keeps it: a journal note and a note on a symbol are saved, found by
 * a word of their text or their symbol, and gone once removed; another user finds none of them.
 */
class NotesManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final UserCalls trader = new UserCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void notesAreSavedFoundAndRemoved() throws Exception {
        UserNote journal = (UserNote) trader.call(NotesManagementDescriptor.UPDATE_OR_CREATE_NOTE,
            new UserNote.Builder().setTitle("Morning plan").setText("Watch the breakout").build());
        UserNote symbol = (UserNote) trader.call(NotesManagementDescriptor.UPDATE_OR_CREATE_NOTE,
            new UserNote.Builder().setTitle("ABC").setText("Support near 48").setSymbol("ABC").build());

        List<UserNote> found = (List<UserNote>) trader.call(NotesManagementDescriptor.SEARCH,
            new UserNotesFilter().setCriteria("BREAKOUT"));
        assertEquals(List.of(journal), found);
        found = (List<UserNote>) trader.call(NotesManagementDescriptor.SEARCH, new UserNotesFilter().setCriteria("abc"));
        assertEquals("Support near 48", found.get(0).getText());
        assertEquals(2, ((List<?>) trader.call(NotesManagementDescriptor.SEARCH, new UserNotesFilter())).size());
        assertTrue(((List<?>) new UserCalls(server, "partner").call(NotesManagementDescriptor.SEARCH,
            new UserNotesFilter())).isEmpty());

        trader.call(NotesManagementDescriptor.REMOVE, symbol.getUserNoteId());
        assertNull(trader.call(NotesManagementDescriptor.GET_USER_NOTE, new SimpleUserNoteIdentifier(symbol)));
        assertEquals(List.of(journal), trader.call(NotesManagementDescriptor.SEARCH, new UserNotesFilter()));
    }
}
