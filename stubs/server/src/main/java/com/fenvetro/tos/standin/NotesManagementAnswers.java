/*
 * Part of the trading server stand-in (stubs/server): NotesManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteIdentifier;
import com.fenvetro.tos.data.UserNotesFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Keeps the notes users write (trader log entries and notes on symbols, orders and alerts) while
 * the server runs: a new note gets its id and its user, a note with an id replaces the one it was;
 * a new note written on an order of the user's accounts is tied to it (the order names the note).
 * The search finds the notes of the user of the call, of the filter's accounts (a note of no
 * account is of all), in its time span, whose title, text or symbol holds the criteria (in any
 * case), newest first, at most the filter's limit.
 */
public class NotesManagementAnswers {
    private final TradingServerStandIn server;
    private final AtomicInteger ids = new AtomicInteger();
    /** The notes of the trading system (not of the other order system), by id. */
    private final Map<Integer, UserNote> notes = new ConcurrentHashMap<>();

    public NotesManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public UserNote updateOrCreateNote(UserNote note) {
        StandInData.User user = server.getSessions().current().user;
        UserNote.Builder builder = new UserNote.Builder(note).setUserId(user.id);
        if (note.getUserNoteId() == UserNote.ID_UNDEFINED) {
            builder.setUserNoteId(ids.incrementAndGet());
            if (note.getCreateTime() == 0)
                builder.setCreateTime(System.currentTimeMillis());
        } else {
            UserNote old = notes.get(note.getUserNoteId());
            if (old == null || old.getUserId() != user.id)
                throw new IllegalArgumentException("No note " + note.getUserNoteId());
        }
        UserNote saved = builder.build();
        notes.put(saved.getUserNoteId(), saved);
        if (note.getUserNoteId() == UserNote.ID_UNDEFINED && saved.getOrderId() != 0)
            server.getAccounts().noteOrder(user, saved.getAccountId(), saved.getOrderId(), saved.getUserNoteId());
        return saved;
    }

    /**
     * The user's note on an order placed with a note: the order's symbol and account, its
     * description as the title; its id.
     */
    int createOrderNote(StandInData.User user, OrderData order, String text) {
        UserNote note = new UserNote.Builder().setUserNoteId(ids.incrementAndGet()).setUserId(user.id)
            .setAccountId(order.getAccountId()).setOrderId(order.getOrderId()).setTicketId(order.getTicketId())
            .setSymbol(order.getUnderlyingSymbol()).setBaseSymbol(order.getUnderlyingSymbol())
            .setTitle(order.toString()).setText(text).setCreateTime(System.currentTimeMillis()).build();
        notes.put(note.getUserNoteId(), note);
        return note.getUserNoteId();
    }

    public UserNote getUserNote(UserNoteIdentifier identifier) {
        UserNote note = notes.get(identifier.getUserNoteId());
        return note != null && note.getUserId() == server.getSessions().current().user.id ? note : null;
    }

    public void remove(int noteId) {
        int user = server.getSessions().current().user.id;
        notes.computeIfPresent(noteId, (id, note) -> note.getUserId() == user ? null : note);
    }

    public List<UserNote> search(UserNotesFilter filter) {
        int user = server.getSessions().current().user.id;
        String criteria = filter.isCriteriaSet() ? filter.getCriteria().toLowerCase(Locale.ROOT) : null;
        List<Integer> accounts = filter.isAccountKeysSet() ?
            filter.getAccountKeys().stream().map(AccountKey::getAccountId).collect(Collectors.toList()) : null;
        return notes.values().stream()
            .filter(note -> note.getUserId() == user)
            .filter(note -> accounts == null || note.getAccountId() == 0 || accounts.contains(note.getAccountId()))
            .filter(note -> !filter.isSinceTimeSet() || note.getCreateTime() >= filter.getSinceTime())
            .filter(note -> !filter.isTillTimeSet() || note.getCreateTime() < filter.getTillTime())
            .filter(note -> !filter.isOrderIdsPresent() || filter.getOrderIds().contains(note.getOrderId()))
            .filter(note -> criteria == null || contains(note.getTitle(), criteria) || contains(note.getText(), criteria)
                || contains(note.getSymbol(), criteria))
            .sorted(Comparator.comparingLong(UserNote::getCreateTime).reversed())
            .limit(filter.getLimit())
            .collect(Collectors.toList());
    }

    /**
     * The notes of the other order system: the stand-in has no such system, so none.
     */
    public List<UserNote> searchNgOms(UserNotesFilter filter) {
        return new ArrayList<>();
    }

    private static boolean contains(String text, String criteria) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(criteria);
    }
}
