/*
 * Holds the state of one chat, whether a public room or a support chat, as a serializable value:
 * its identity and version, owner and invitee ids, timestamps, status, optional history, and
 * support details such as channel and device type. New chats are built with ID_UNDEFINED and the
 * current trading time, and the id, version and other fields are set later through setters. The
 * kind of chat is derived rather than stored. A chat id matching a ChatRoom ordinal marks a public
 * room, a non-null channel marks a support chat, and the invitee id SUPPORT_CHAT_ROLE_ID marks an
 * unassigned chat.
 */
package com.fenvetro.tos.data.chat;

import com.fenvetro.tos.enums.ChatBroadcastingActivity;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;

public class ChatState implements Serializable {

	private static final long serialVersionUID = -4865228202485582721L;

	/**
	 * isUnassigned returns true exactly when inviteeId equals this value, so a chat whose invitee
	 * is this id counts as unassigned.
	 */
	public static final int SUPPORT_CHAT_ROLE_ID = 21;
	/**
	 * The public constructors give new chats this id. No ChatRoom in the list has ordinal 0, so
	 * isPublicChat is false until a real id is set.
	 */
	public static final int ID_UNDEFINED = 0;
	public static final int MAX_NAME_LENGTH = 1000;

	public static final String REPRESENTATIVE = "REPRESENTATIVE";
	public static final String CLIENT = "CLIENT";
	private int chatId;
	private int version;
	private String name;
	private int ownerId;
	private int inviteeId;
	private long time;
	private long closeTime;
	private String inviteeNickName;
	private ChatChannel channel;
	private ChatStatus status;
	private ChatHistory history;
	/**
	 * Starts at NONE rather than null, so a new chat reports no broadcast without any setter call.
	 */
	private ChatBroadcastingActivity broadcastingActivity = ChatBroadcastingActivity.NONE;
	private int userCount;
	private SessionDeviceType deviceType;
	private String chatClosedBy;
	private long claimedTime;

	public ChatState() {
	}

	public ChatState(String name, int ownerId, int inviteeId, ChatChannel channel, ChatStatus status) {
		// Stamps the creation time with TradingTime.getMillis(). closeTime and claimedTime start
		// at 0, and history is null.
		this(ID_UNDEFINED, name, ownerId, inviteeId, channel, TradingTime.getMillis(), 0L, status, null, 0L);
	}

	public ChatState(String name, int ownerId, int inviteeId, ChatChannel channel, ChatStatus status, ChatHistory history) {
		this(ID_UNDEFINED, name, ownerId, inviteeId, channel, TradingTime.getMillis(), 0L, status, history, 0L);
	}

	/**
	 * Shared by both public constructors. version and userCount stay 0.
	 */
	private ChatState(int chatId, String name, int ownerId, int inviteeId, ChatChannel channel, long time, long closeTime, ChatStatus status, ChatHistory history, long claimedTime) {
		this.chatId = chatId;
		this.name = name;
		this.ownerId = ownerId;
		this.inviteeId = inviteeId;
		this.channel = channel;
		this.time = time;
		this.closeTime = closeTime;
		this.status = status;
		this.history = history;
		this.claimedTime = claimedTime;
	}

	/**
	 * Copies field values one by one. history is copied as a reference, so both instances share
	 * the same ChatHistory object.
	 */
	public ChatState(ChatState chatState) {
		this.chatId = chatState.chatId;
		this.version = chatState.version;
		this.name = chatState.name;
		this.ownerId = chatState.ownerId;
		this.inviteeId = chatState.inviteeId;
		this.time = chatState.time;
		this.closeTime = chatState.closeTime;
		this.channel = chatState.channel;
		this.status = chatState.status;
		this.userCount = chatState.userCount;
		this.history = chatState.history;
		this.broadcastingActivity = chatState.broadcastingActivity;
		this.chatClosedBy = chatState.chatClosedBy;
		this.claimedTime = chatState.claimedTime;
	}

	/**
	 * Looks up chatId among the ChatRoom ordinals with null as the fallback. An id with no room,
	 * such as 0 or 12, gives false, while 28 finds Global News and gives true.
	 */
	public boolean isPublicChat() {
		return ChatRoom.findByOrdinal(chatId, null) != null;
	}

	/**
	 * Depends only on channel, not on the id, so setting a channel makes a chat a support chat.
	 */
	public boolean isSupportChat() {
		return this.channel != null;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public ChatHistory getHistory() {
		return history;
	}

	public void setHistory(ChatHistory history) {
		this.history = history;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public int getInviteeId() {
		return inviteeId;
	}

	public void setInviteeId(int inviteeId) {
		this.inviteeId = inviteeId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}

	public ChatChannel getChannel() {
		return channel;
	}

	public void setChannel(ChatChannel channel) {
		this.channel = channel;
	}

	public ChatStatus getStatus() {
		return status;
	}

	public void setStatus(ChatStatus status) {
		this.status = status;
	}

	public ChatBroadcastingActivity getBroadcastingActivity() {
		return broadcastingActivity;
	}

	public void setBroadcastingActivity(ChatBroadcastingActivity broadcastingActivity) {
		this.broadcastingActivity = broadcastingActivity;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public boolean isUnassigned() {
		return inviteeId == SUPPORT_CHAT_ROLE_ID;
	}

	public String getInviteeNickName() {
		return inviteeNickName;
	}

	public void setInviteeNickName(String inviteeNickName) {
		this.inviteeNickName = inviteeNickName;
	}

	public SessionDeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(SessionDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getChatClosedBy() {
		return chatClosedBy;
	}

	public void setChatClosedBy(String chatClosedBy) {
		this.chatClosedBy = chatClosedBy;
	}

	public long getClaimedTime() {
		return claimedTime;
	}

	public void setClaimedTime(long claimedTime) {
		this.claimedTime = claimedTime;
	}

	@Override
	public String toString() {
		// Produces, for example, "#28<3> OPEN Global News" for id 28, version 3 and status OPEN.
		return "#" + chatId + "<" + version + "> " + status + " " + name;
	}
}
