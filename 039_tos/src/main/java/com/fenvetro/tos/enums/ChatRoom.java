/*
 * Defines the fixed public chat rooms as Enumerable constants. Each room has an ordinal, a display
 * name and a default ChatAccess, which getDefaultAccessRule wraps into a ChatRule. Ordinals are
 * assigned by hand with gaps, and lookups go by ordinal: ChatState treats a chat id as public when
 * findByOrdinal finds a room for it.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatRule;

public final class ChatRoom extends Enumerable<ChatRoom> {
	private static final long serialVersionUID = 1;

	public static final String NEWS_BOT_NICKNAME = "News Bot";

	public static final String NEWS_TITLE_OPEN_TAG = "<newstitle>";
	public static final String NEWS_TITLE_CLOSE_TAG = "</newstitle>";
	public static final String NEWS_DESCRIPTION_OPEN_TAG = "<newsdescription>";
	public static final String NEWS_DESCRIPTION_CLOSE_TAG = "</newsdescription>";

	/**
	 * Rooms built with three arguments get TYPE or SPEAK as default access. The rest go through
	 * the two-argument constructor and get NONE.
	 */
	public static final ChatRoom TRADER_LOUNGE = new ChatRoom(10, "Trader Lounge", ChatAccess.TYPE);
	public static final ChatRoom SWIMMING_POOL = new ChatRoom(11, "Swim Lessons", ChatAccess.SPEAK);

	public static final ChatRoom SHADOW_TRADER = new ChatRoom(20, "Shadow Trader", ChatAccess.TYPE);
	public static final ChatRoom VIRTUAL_TRADER = new ChatRoom(21, "thinkScript Lounge");
	public static final ChatRoom OPTIONS_UNIVERSITY = new ChatRoom(22, "Options University");
	public static final ChatRoom COMMAND_CENTER = new ChatRoom(23, "Command Center");
	public static final ChatRoom VIRTUAL_COACHING = new ChatRoom(24, "Swim Coach");
	public static final ChatRoom MARKET_CAST = new ChatRoom(26, "Futures Cast", ChatAccess.TYPE);
	public static final ChatRoom GLOBAL_FX_CHAT = new ChatRoom(27, "Global FX Chat", ChatAccess.TYPE);
	public static final ChatRoom GLOBAL_NEWS = new ChatRoom(28, "Global News", ChatAccess.TYPE);

	public static final ChatRoom TOSDEV_LOBBY = new ChatRoom(30, "TosDev Lobby");
	public static final ChatRoom TOSSUP_LOBBY = new ChatRoom(31, "TosSup Lobby");

	public static final ChatRoom SINGAPORE = new ChatRoom(32, "Singapore");
	public static final ChatRoom BENZINGA_SQUAWK = new ChatRoom(33, "Benzinga Squawk");
	public static final ChatRoom COMMODITY_CAST = new ChatRoom(34, "Commodity Cast");
	public static final ChatRoom FIXED_INCOME_CAST = new ChatRoom(35, "Fixed Income Cast");
	public static final ChatRoom TDA_UNIVERSITY = new ChatRoom(36, "TD Ameritrade U");
	public static final ChatRoom ENERGY_CAST = new ChatRoom(37, "Energy Cast");
	public static final ChatRoom HOTPOT = new ChatRoom(38, "Hotpot");
	public static final ChatRoom TDA_TV = new ChatRoom(39, "TD Ameritrade Network");

	public static final ChatRoom TRADING_COMMUNITY = new ChatRoom(40, "Trading Community");

	/**
	 * Declared after every room constant, so static initialization has created all of them before
	 * the set is built.
	 */
	public static final EnumerableSet<ChatRoom> VALUES =
		new FinalEnumerableSet64<>(values(ChatRoom.class));

	/**
	 * Transient, so it is left out of the serialized form of a room.
	 */
	private final transient ChatAccess defaultAccess;

	private ChatRoom(int ordinal, String name) {
		this(ordinal, name, ChatAccess.NONE);
	}

	private ChatRoom(int ordinal, String name, ChatAccess defaultAccess) {
		super(ordinal, name);
		this.defaultAccess = defaultAccess;
	}

	public static ChatRoom findByOrdinal(int ordinal) {
		return (ChatRoom) values(ChatRoom.class).findByOrdinal(ordinal);
	}

	/**
	 * Returns defValue when no room has the ordinal. ChatState passes null here to test
	 * membership.
	 */
	public static ChatRoom findByOrdinal(int ordinal, ChatRoom defValue) {
		return (ChatRoom) values(ChatRoom.class).findByOrdinal(ordinal, defValue);
	}

	public ChatRule getDefaultAccessRule() {
		// Builds a new rule on each call. For example, TRADER_LOUNGE gives a rule for ordinal 10
		// with ChatAccess.TYPE.
		return new ChatRule(ordinal(), defaultAccess);
	}

	/**
	 * Returns false only for ordinal 39. Any other number, including one with no room, gives true.
	 */
	public static boolean isVoiceControlAvailable(int ordinal) {
		// voice control is disabled in TD Ameritrade Network room
		return ordinal != TDA_TV.ordinal();
	}

}
