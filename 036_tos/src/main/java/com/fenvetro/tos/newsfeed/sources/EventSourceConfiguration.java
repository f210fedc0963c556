/*
 * Holds the configuration of an event-type news feed source: the common source settings plus a
 * custom calendar event id, two posting timing values, the event title, the calendar's id and
 * name, and the last event start. It reports itself as updated in real time. isSimilar adds only
 * the event id and the two timing values to the parent's comparison. A Builder, reached through
 * toBuilder or built fresh with defaults from CustomCalendarEvent.NULL, produces new instances.
 */
package com.fenvetro.tos.newsfeed.sources;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.enums.Segment;

import java.util.Set;

/**
 * Custom configuration for News feed source of type Events
 */
public class EventSourceConfiguration extends NewsFeedSourceConfiguration {

    /**
     * These are sentinel defaults. A new Builder uses -1 for lastEventStart and 0 for the custom
     * calendar event id until setters replace them.
     */
    public static final long UNKNOWN_EVENT_TIME = -1L;
    public static final int UNKNOWN_EVENT_ID = 0;

    private static final long serialVersionUID = 6873257005770114400L;

    private final int customCalendarEventId;
    
    private final long eventPostingStartBefore;
    private final long eventPostingInterval;
    private final String eventTitle;
    private final int calendarId;
    private final String calendarName;
    private final long lastEventStart;

    public EventSourceConfiguration(int sourceId, long lastUpdateTime, long lastConfUpdateTime, boolean isActive,
                                    int thumbnailId,
                                    Set<Segment> segments, Set<IRoleInfo> userRoles, boolean previewRestricted,
                                    int customCalendarEventId, long eventPostingStartBefore, long eventPostingInterval,
                                    String eventTitle, int calendarId, String calendarName,
                                    long lastEventStart) {
        super(sourceId, lastUpdateTime, lastConfUpdateTime, NewsFeedType.EVENT, isActive, thumbnailId, segments, userRoles,
                previewRestricted);
        this.customCalendarEventId = customCalendarEventId;
        this.eventPostingStartBefore = eventPostingStartBefore;
        this.eventPostingInterval = eventPostingInterval;
        this.calendarId = calendarId;
        this.calendarName = calendarName;
        this.eventTitle = eventTitle;
        this.lastEventStart = lastEventStart;
    }


    /**
     * Returns true for every event source, whatever its fields hold.
     */
    @Override
    public boolean isUpdatedInRealTime() {
        return true;
    }

    public int getCustomCalendarEventId() {
        return customCalendarEventId;
    }

    public long getEventPostingStartBefore() {
        return eventPostingStartBefore;
    }

    public long getEventPostingInterval() {
        return eventPostingInterval;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public long getLastEventStart() {
        return lastEventStart;
    }

    /**
     * The cast relies on super.isSimilar having rejected other types first. The event title,
     * calendar id, calendar name and last event start are not compared, so two configurations that
     * differ only in those fields count as similar.
     */
    @Override
    public boolean isSimilar(Object other) {
        if (!super.isSimilar(other)) {
            return false;
        }

        EventSourceConfiguration that = (EventSourceConfiguration) other;
        return customCalendarEventId == that.customCalendarEventId &&
                eventPostingStartBefore == that.eventPostingStartBefore &&
                eventPostingInterval == that.eventPostingInterval;
    }

    @Override
    public <T> T accept(NewsSourceConfigurationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Prints only the event id and the two posting values of this class, followed by the common
     * fields; the title, calendar fields and last event start are left out.
     */
    @Override
    public String toString() {
        return "EventSourceConfiguration{" +
                "customCalendarEventId=" + customCalendarEventId +
                ", eventPostingStartBefore=" + eventPostingStartBefore +
                ", eventPostingInterval=" + eventPostingInterval +
                ", " + super.toString();
    }

    public static class Builder extends BaseBuilder<Builder> {
        private int customCalendarEventId = UNKNOWN_EVENT_ID;
        /**
         * This builder field feeds the eventPostingStartBefore constructor argument. Like the
         * interval, it stays 0 in a fresh builder until a setter is called.
         */
        private long eventPostingStart;
        private long eventPostingInterval;
        private String eventTitle;
        private int calendarId;
        private String calendarName;
        private long lastEventStart;

        /**
         * The defaults are the event thumbnail, the title and calendar id of
         * CustomCalendarEvent.NULL, an empty calendar name and UNKNOWN_EVENT_TIME for the last
         * start. The copying constructor takes all of these from the source instead.
         */
        public Builder() {
            this.sourceThumbnailId = NewsFeedType.EVENT.getDefaultThumbnailId();
            this.eventTitle = CustomCalendarEvent.NULL.getNotNullName();
            this.calendarId = CustomCalendarEvent.NULL.getCalendarId();
            this.calendarName = "";
            this.lastEventStart = UNKNOWN_EVENT_TIME;
        }

        public Builder(EventSourceConfiguration value) {
            super(value);
            this.customCalendarEventId = value.customCalendarEventId;
            this.eventPostingStart = value.eventPostingStartBefore;
            this.eventPostingInterval = value.eventPostingInterval;
            this.eventTitle = value.eventTitle;
            this.calendarId = value.calendarId;
            this.calendarName = value.calendarName;
            this.lastEventStart = value.lastEventStart;
        }

        public Builder setCustomCalendarEventId(int customCalendarEventId) {
            this.customCalendarEventId = customCalendarEventId;
            return this;
        }

        /**
         * Sets the value that build passes as eventPostingStartBefore, which is the name the built
         * configuration and its getter use.
         */
        public Builder setEventPostingStart(long eventPostingStart) {
            this.eventPostingStart = eventPostingStart;
            return this;
        }

        public Builder setEventPostingInterval(long eventPostingInterval) {
            this.eventPostingInterval = eventPostingInterval;
            return this;
        }

        public Builder setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
            return this;
        }

        public Builder setCalendarName(String calendarName) {
            this.calendarName = calendarName;
            return this;
        }

        public Builder setCalendarId(int calendarId) {
            this.calendarId = calendarId;
            return this;
        }

        /**
         * A value passed here replaces the UNKNOWN_EVENT_TIME default of -1 that a fresh builder
         * holds.
         */
        public Builder setLastEventStart(long eventStart) {
            this.lastEventStart = eventStart;
            return this;
        }

        /**
         * Arguments must follow the constructor's order. Several long and int parameters sit next
         * to each other there, so a swap would still compile but would store values in the wrong
         * fields.
         */
        @Override
        public EventSourceConfiguration build() {
            return new EventSourceConfiguration(sourceId, lastNewsUpdateTime, lastConfigurationUpdateTime, isActive,
                    sourceThumbnailId, associatedSegments, associatedRoles, isPreview, customCalendarEventId,
                    eventPostingStart, eventPostingInterval, eventTitle,
                    calendarId, calendarName, lastEventStart);
        }
    }
}
