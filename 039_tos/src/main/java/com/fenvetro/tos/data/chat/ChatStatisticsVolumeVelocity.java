/*
 * Carries a snapshot of chat queue load as a serializable bean filled through setters. The
 * snapshot holds a list of ChatInterval entries, the waiting count, the oldest and average wait,
 * and chats per minute.
 */
package com.fenvetro.tos.data.chat;

import java.io.Serializable;
import java.util.List;

public class ChatStatisticsVolumeVelocity implements Serializable {

	private static final long serialVersionUID = 6128016032753073280L;
	public static final int CHAT_INTERVAL_IN_MINS = 30;

	/**
	 * Stays null until setChatInterval is called. The getter returns the stored list itself, so
	 * changes made through it affect this object.
	 */
	private List<ChatInterval> chatInterval;
	private int noOfChatsAwaiting;
	private long oldestAwaitTime;
	private long averageWaitTime;
	private int chatsPerMin;

	public List<ChatInterval> getChatInterval() {
		return chatInterval;
	}

	public void setChatInterval(List<ChatInterval> chatInterval) {
		this.chatInterval = chatInterval;
	}

	public int getNoOfChatsAwaiting() {
		return noOfChatsAwaiting;
	}

	public void setNoOfChatsAwaiting(int noOfChatsAwaiting) {
		this.noOfChatsAwaiting = noOfChatsAwaiting;
	}

	public long getOldestAwaitTime() {
		return oldestAwaitTime;
	}

	public void setOldestAwaitTime(long oldestAwaitTime) {
		this.oldestAwaitTime = oldestAwaitTime;
	}

	public long getAverageWaitTime() {
		return averageWaitTime;
	}

	public void setAverageWaitTime(long averageWaitTime) {
		this.averageWaitTime = averageWaitTime;
	}

	public int getChatsPerMin() {
		return chatsPerMin;
	}

	public void setChatsPerMin(int chatsPerMin) {
		this.chatsPerMin = chatsPerMin;
	}

	@Override
	public String toString() {
		// Renders the list through its own toString, so the output grows with the number of
		// intervals.
		return "ChatStatisticsVolumeVelocity{" +
				"chatInterval=" + chatInterval +
				", noOfChatsAwaiting=" + noOfChatsAwaiting +
				", oldestAwaitTime=" + oldestAwaitTime +
				", averageWaitTime=" + averageWaitTime +
				", chatsPerMin=" + chatsPerMin +
				'}';
	}
}
