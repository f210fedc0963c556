package com.fenvetro.tos.data.chat;

import java.io.Serializable;

/**
 * Class for storing and exporting information about customer chats in a
 * given {@link ChatInterval}. Gives information about how many chats
 * have been completed and how many were claimed by the support team.
 *
 */
public class ChatCounts implements Serializable {

	private static final long serialVersionUID = 6123016092756471230L;

	// Store number of completed chat sessions
	public int completedCount;

	// Store number of claimed chat sessions
	public int claimedCount;
    
    // Store number of incoming chat sessions
    public int incomingCount;

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getClaimedCount() {
        return claimedCount;
    }

    public void setClaimedCount(int claimedCount) {
        this.claimedCount = claimedCount;
    }

    public int getIncomingCount() {
        return incomingCount;
    }

    public void setIncomingCount(int incomingCount) {
        this.incomingCount = incomingCount;
    }

    /**
     * These are plain unsynchronized ++ operations on public fields. Instances shared across
     * threads need outside locking, and a count that passes Integer.MAX_VALUE wraps to a negative
     * number.
     */
    public void increaseCompletedCount() {
        this.completedCount++;
    }

    public void increaseClaimedCount() {
        this.claimedCount++;
    }

    public void increaseIncomingCount() {
        this.incomingCount++;
    }
}
