package com.fenvetro.tos.data.chat;

import java.io.Serializable;
import java.time.Instant;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Time slot holding per-channel chat counts; start and end are epoch milliseconds.
 */
public class ChatInterval implements Serializable {

	private static final long serialVersionUID = 6123016092756471230L;

	// Store the start time of an interval
	public long start;

	// Store the end time of an interval
	public long end;

	// Store the start Date of an interval
	public Date startSlot;

	// Store the end Date of an interval
	public Date endSlot;

	// Store the start time of an interval
	public OffsetTime startOffset;

	// Store the end time of an interval
	public OffsetTime endOffset;

	// Store the channels and chat counts of the interval
	public Map<ChatChannel, ChatCounts> channelChatCountsMap;

	public Map<ChatChannel, ChatCounts> getChannelChatCountsMap() {
		return channelChatCountsMap;
	}

	/**
	 * Sets the channel <-> counts map for this time slot 
	 * to the channelChatCounts argument
	 * @param channelChatCountsMap chat counts per channel
	 */
	public void setChannelChatCountsMap(Map<ChatChannel, ChatCounts> channelChatCountsMap) {
		this.channelChatCountsMap = channelChatCountsMap;
	}

	/**
	 * Set the values of the interval times and initializes the map 
	 * @param start initial time of the interval
	 * @param end final time of the interval
	 */
	public ChatInterval(long start, long end) {
		this.start = start;
		this.end = end;

		this.startSlot = new Date(start);
		this.endSlot = new Date(end);

		// The offsets hold the time of day in the JVM default zone, and isWithinSlot compares only
		// these.
		startOffset = OffsetTime.ofInstant(Instant.ofEpochMilli(start), ZoneId.systemDefault()); 
		endOffset = OffsetTime.ofInstant(Instant.ofEpochMilli(end), ZoneId.systemDefault());

		// getChannelChatCountsMap returns this live map, so callers fill in counts in place.
		channelChatCountsMap = new HashMap<ChatChannel, ChatCounts>();
	}
	
	/**
	 * Checks if an offset is within the interval
	 * @param offset time to check
	 * @return true if the offset lies strictly between the start and end offsets
	 */
	public boolean isWithinSlot(OffsetTime offset){
		if (offset==null) return false;
		// Both ends are excluded and dates are ignored. A slot whose start time of day is after
		// its end, such as one spanning midnight, matches nothing.
		return offset.isAfter(this.startOffset) && offset.isBefore(endOffset);
	}
	
	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public Date getStartSlot() {
		return new Date(this.start);
	}

	public void setStartSlot(Date startSlot) {
		this.startSlot = startSlot;
	}

	public Date getEndSlot() {
		return new Date(this.end);
	}

	public void setEndSlot(Date endSlot) {
		this.endSlot = endSlot;
	}

	public OffsetTime getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(OffsetTime startOffset) {
		this.startOffset = startOffset;
	}

	public OffsetTime getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(OffsetTime endOffset) {
		this.endOffset = endOffset;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if either offset was set to null. Map entries print in
		// unspecified HashMap order.
		return "Interval [startOffset=" + startOffset.format(DateTimeFormatter.ofPattern("HH:mm")) + ", endOffset=" + endOffset.format(DateTimeFormatter.ofPattern("HH:mm"))
				+ ", channelChatCounts=" + channelChatCountsMap	+ "]";
	}

}
