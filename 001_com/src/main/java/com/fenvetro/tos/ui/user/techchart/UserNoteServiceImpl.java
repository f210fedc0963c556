/*
 * Connects chart trade markers to user notes. It finds the id of a note matching a trade, reopens
 * an existing note by id, or opens the editor on a new note prefilled from the trade. The account
 * looked up through AccountAgent decides the NgOms flag and the account code stamped on the notes.
 * An unknown account id yields a null account, which is treated as not NgOms.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.toschart.base.UserNoteService;

import java.awt.event.MouseEvent;
import java.util.Collection;

public class UserNoteServiceImpl implements UserNoteService {

	private ContextDescriptor cd;
	private AccountAgent accountAgent;

	public UserNoteServiceImpl(ContextDescriptor cd) {
		this.cd = cd;
		accountAgent = new AccountAgent(cd);
	}

	@Override
	public int findUserNoteId(int accountId, long ticketId, long orderId, String symbol) {
		// Only notes of the current account under this exact symbol are searched; no entry for the
		// symbol means 0, the same value returned when no note matches.
		Collection<UserNote> notesForSymbol = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd).get(symbol);
		if (notesForSymbol == null)
			return 0;
		Account account = accountAgent.getAccount(accountId);
		boolean isNgOmsAccount = isNgOms(account);
		// The first matching note in the collection's iteration order wins.
		return notesForSymbol.stream()
				   .filter(note -> acceptUserNote(accountId, ticketId, orderId, isNgOmsAccount, note))
				   .mapToInt(UserNote::getUserNoteId)
				   .findFirst()
				   .orElse(0);
	}

	/**
	 * A note must have the same NgOms flag as the account. NgOms notes match on order id and
	 * account id, while other notes match on ticket id alone. For example, a non-NgOms account
	 * with ticket 42 matches a note with ticket 42 whatever its order id.
	 */
	private static boolean acceptUserNote(int accountId, long ticketId, long orderId, boolean isNgOmsAccount, UserNote note) {
		if (isNgOmsAccount != note.isNgOms()) return false;
		if (note.isNgOms())
			return note.getOrderId() == orderId &&
					   note.getAccountId() == accountId;
		else
			return note.getTicketId() == ticketId;
	}

	@Override
	public void editUserNote(MouseEvent me, int accountId, int userNoteId) {
		Account account = accountAgent.getAccount(accountId);
		// A reference note carrying only account, code, flag and note id, used as the lookup key
		// for the stored note.
		UserNote referencer = new UserNote.Builder()
				.setAccountId(accountId)
				.setTdaAccountCode(getTdaAccountCode(account))
				.setNgOms(isNgOms(account))
				.setUserNoteId(userNoteId)
				.build();
		UserNote userNote = UserNoteAgent.getNoteByReference(cd, referencer);
		// If no stored note matches the reference, nothing opens.
		if (userNote == null) return;
		UserNoteEditor.createAndOpenEditor(cd, me, userNote);
	}

	@Override
	public void createUserNote(MouseEvent me, int accountId, long ticketId, long orderId, String symbol, String description) {
		Account account = accountAgent.getAccount(accountId);

		// The note is only built here and handed to the editor; this method stores nothing itself.
		UserNote userNote = new UserNote.Builder()
				.setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
				.setTicketId(ticketId)
				.setOrderId(orderId)
				.setBaseSymbol(InstrumentAgent.getBaseSymbol(cd, symbol))
				.setSymbol(symbol)
				.setAccountId(accountId)
				.setTdaAccountCode(getTdaAccountCode(account))
				.setNgOms(isNgOms(account))
				.setTitle(description)
				.build();
		UserNoteEditor.createAndOpenEditor(cd, me, userNote);
	}

	private static boolean isNgOms(Account account) {
		return account != null && account.isNgOmsAccount();
	}

	/**
	 * An account code is supplied only for NgOms accounts; all other cases, including a null
	 * account, give null.
	 */
	private static String getTdaAccountCode(Account account) {
		return account != null && account.isNgOmsAccount()
					   ? account.getTDAAccountCode()
					   : null;
	}
}
