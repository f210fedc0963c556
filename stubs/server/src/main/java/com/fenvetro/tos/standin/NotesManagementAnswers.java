/*
 * Part of the trading server stand-in (stubs/server): NotesManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the search of a user's notes: a user of the data file has written none yet.
 */
public class NotesManagementAnswers {
    private final TradingServerStandIn server;

    public NotesManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<UserNote> search(UserNotesFilter filter) {
        return new ArrayList<>();
    }

    public List<UserNote> searchNgOms(UserNotesFilter filter) {
        return new ArrayList<>();
    }
}
