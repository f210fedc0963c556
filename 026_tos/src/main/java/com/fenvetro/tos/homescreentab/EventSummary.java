/*
 * Holds one scheduled event's settings: id, name, event time, newsfeed posting values, target
 * segments and roles, an optional URL and a holiday flag. It also derives countdown values by
 * comparing the event time with the clock from TradingTime. Instances come from
 * createDefaultEvent, the full constructor, the copy constructor, or copyFrom and the setters. The
 * copy paths and the setters copy the segment and role sets, but the full constructor keeps the
 * sets it is given. Equality and hash code cover every serialized field and leave out the
 * transient role link.
 */
package com.fenvetro.tos.homescreentab;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NonNls;

@NonNls
public class EventSummary implements Serializable {
    private static final long serialVersionUID = -1242113591008732365L;
    /**
     * Id that createDefaultEvent gives every event it builds.
     */
    public static final int EVENT_ID_NEW = 0;
    public static final int EVENT_ID_NEW_AND_EDITED = -1;

    private int id;
    private String name;

    /**
     * Epoch milliseconds; getEventDate wraps it in a Date, and every countdown method subtracts
     * TradingTime.getMillis() from it.
     */
    private long eventTime;

    private boolean showInNewsfeed;
    /**
     * createDefaultEvent fills this and postFrequency with durations in milliseconds: one day here
     * and one hour there.
     */
    private long beginPosting;
    private long postFrequency;

    private EnumSet<Segment> segments;
    private Set<IRoleInfo> roles;

    private String eventURL;
    private boolean isNYSEHoliday;

    @SuppressWarnings("FieldCanBeLocal")
    private transient Collection<IRoleInfo> roleInfoList; // just link, actual maintenance needed elsewhere!

    public static EventSummary createDefaultEvent() {
        // The time is cut to the whole minute and then moved one hour ahead, so 10:17:42.500
        // becomes 11:17:00.000.
        long startTime = DateUtils.truncate(new Date(), Calendar.MINUTE).getTime() + TimeUnit.HOURS.toMillis(1);
        return new EventSummary(EVENT_ID_NEW, "", startTime, false, TimeUnit.DAYS.toMillis(1),
                TimeUnit.HOURS.toMillis(1), EnumSet.allOf(Segment.class), Collections.emptySet(), null, false);
    }

    public EventSummary() {
    }

    public EventSummary(int id, String name, long eventTime,
                        boolean showInNewsfeed, long beginPosting, long postFrequency,
                        EnumSet<Segment> segments, Set<IRoleInfo> roles, String eventURL, boolean isNYSEHoliday) {
        this.id = id;
        this.name = name;

        this.eventTime = eventTime;

        this.showInNewsfeed = showInNewsfeed;
        this.beginPosting = beginPosting;
        this.postFrequency = postFrequency;

        this.segments = segments;
        this.roles = roles;

        this.eventURL = eventURL;
        this.isNYSEHoliday = isNYSEHoliday;
    }

    // NOTE: linked cache is not copied
    public EventSummary(EventSummary copy) {
        // Segments and roles go into new sets, so later edits to either object's sets do not reach
        // the other.
        this(copy.id, copy.name, copy.eventTime,
                copy.showInNewsfeed, copy.beginPosting, copy.postFrequency,
                EnumSet.copyOf(copy.segments), new HashSet<>(copy.roles), copy.eventURL, copy.isNYSEHoliday);
    }

    public void copyFrom(EventSummary original) {
        this.id = original.id;
        this.name = original.name;

        this.eventTime = original.eventTime;

        this.showInNewsfeed = original.showInNewsfeed;
        this.beginPosting = original.beginPosting;
        this.postFrequency = original.postFrequency;

        // Going through setSegments means a null or empty source set gives an empty EnumSet
        // instead of failing in EnumSet.copyOf.
        setSegments(original.segments);
        this.roles = new HashSet<>(original.roles);

        this.eventURL = original.eventURL;
        this.isNYSEHoliday = original.isNYSEHoliday;
    }

    public Date getEventDate() {
        return new Date(eventTime);
    }

    public long getTimeLeftInMillis() {
        return eventTime - TradingTime.getMillis();
    }

    public boolean isFutureEvent() {
        return getTimeLeftInMillis() > 0L;
    }

    public boolean isValidEvent() {
        // Holiday events stay valid after their time has passed, while other events are valid only
        // while time is left.
        return isNYSEHoliday || getTimeLeftInMillis() > 0L;
    }

    public boolean isWithinLimit(long timeLimit) {
        // A passed event has negative time left, so it is always within any positive limit; with a
        // one-hour limit, 30 minutes left gives true.
        return getTimeLeftInMillis() < timeLimit;
    }

    public String getTimeLeft() {
        long timeLeftInMillis = getTimeLeftInMillis();
        if (timeLeftInMillis < 0) {
            return "(Event passed)";
        }
        // The milliseconds are split into days, hours, minutes and seconds by
        // divide-and-remainder; 93,784,000 ms gives 1 day, then 7,384,000 ms gives 2 h, then
        // 184,000 ms gives 3 m, and 4,000 ms gives 4 s.
        int dayValue = (int) (timeLeftInMillis / (1000L * 60 * 60 * 24));
        timeLeftInMillis %= (1000L * 60 * 60 * 24);
        int hourValue= (int) (timeLeftInMillis / (1000L * 60 * 60));
        timeLeftInMillis %= (1000L * 60 * 60);
        int minuteValue = (int) (timeLeftInMillis / (1000L * 60));
        timeLeftInMillis %= (1000L * 60);
        int secondValue = (int) (timeLeftInMillis / 1000L);

        StringBuilder buff = new StringBuilder("(");

        // Only the two largest non-zero units down to seconds are shown, so the example above
        // prints "(1d 2h 3m)" and drops the seconds; exactly zero left prints "(0s)".
        if (dayValue > 0) {
            buff.append(dayValue).append("d ").append(hourValue).append("h ")
                    .append(minuteValue).append("m");
        } else if (hourValue > 0) {
            buff.append(hourValue).append("h ")
                    .append(minuteValue).append("m ")
                    .append(secondValue).append("s");
        } else if (minuteValue > 0) {
            buff.append(minuteValue).append("m ").append(secondValue).append("s");
        } else {
            buff.append(secondValue).append("s");
        }
        buff.append(")");
        return buff.toString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getEventTime() {
        return eventTime;
    }

    public Set<Segment> getSegments() {
        // The stored set itself is returned; setSegments replaces it instead of changing it.
        return segments;
    }

    public Set<IRoleInfo> getRoles() {
        // Callers get a read-only view, so roles change only through setRoles or copyFrom.
        return Collections.unmodifiableSet(roles);
    }

    public String getEventURL() {
        return eventURL;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setSegments(Set<Segment> segments) {
        // EnumSet.copyOf rejects an empty collection that is not an EnumSet, so null and empty
        // input are both mapped to a new empty set.
        this.segments = segments == null || segments.isEmpty() ?
                EnumSet.noneOf(Segment.class) : EnumSet.copyOf(segments);
    }

    public void setRoles(Set<IRoleInfo> roles) {
        // The caller's set is copied into a HashSet, so later changes to it are not seen here; a
        // null argument throws from the HashSet constructor.
        this.roles = new HashSet<>(roles);
    }

    public void setEventURL(String eventURL) {
        this.eventURL = eventURL;
    }

    public boolean isShowInNewsfeed() {
        return showInNewsfeed;
    }

    public boolean isNYSEHoliday() {
        return isNYSEHoliday;
    }

    public long getBeginPosting() {
        return beginPosting;
    }

    public long getPostFrequency() {
        return postFrequency;
    }

    public void setShowInNewsfeed(boolean showInNewsfeed) {
        this.showInNewsfeed = showInNewsfeed;
    }

    public void setNYSEHoliday(boolean NYSEHoliday) {
        isNYSEHoliday = NYSEHoliday;
    }

    public EventSummary linkCachedRoles(Collection<IRoleInfo> roleInfoList) {
        // Returns this so the call can be chained onto construction.
        this.roleInfoList = roleInfoList;
        return this;
    }

    public void setBeginPosting(long beginPosting) {
        this.beginPosting = beginPosting;
    }

    public void setPostFrequency(long postFrequency) {
        this.postFrequency = postFrequency;
    }

    @Override
    public String toString() {
        return "EventSummary {" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", eventTime=" + eventTime +
                ", showInNewsfeed=" + showInNewsfeed +
                ", beginPosting=" + beginPosting +
                ", postFrequency=" + postFrequency +
                (eventURL == null || eventURL.trim().isEmpty() ? "" : ", eventURL=" + eventURL) +
                ", segments=<" + segments + '>' +
                ", roles=<" + roles + '>' +
                ", isNYSEHoliday=" + isNYSEHoliday +
                '}';
    }

    @Override
    public int hashCode() {
        int result = id;

        result = 31 * result + (name != null ? name.hashCode() : 0);
        // The int casts keep only the low 32 bits of each long, and booleans add 1 or -1, so both
        // values change the hash.
        result = 31 * result + (int) (eventTime);

        result = 31 * result + (showInNewsfeed ? 1 : -1);
        result = 31 * result + (int) (beginPosting);
        result = 31 * result + (int) (postFrequency);

        result = 31 * result + (eventURL != null ? eventURL.hashCode() : 0);

        result = 31 * result + (segments != null ? segments.hashCode() : 0);
        result = 31 * result + (roles != null ? roles.hashCode() : 0);

        result = 31 * result + (isNYSEHoliday ? 1 : -1);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        // Uses instanceof, so a subclass instance can compare equal when all ten serialized fields
        // match.
        if (obj instanceof EventSummary) {
            EventSummary eventSummary = (EventSummary) obj;

            result = eventSummary.id == id;
            result &= Objects.equals(eventSummary.name, name);
            result &= eventSummary.eventTime == eventTime;
            result &= eventSummary.showInNewsfeed == showInNewsfeed;
            result &= eventSummary.beginPosting == beginPosting;
            result &= eventSummary.postFrequency == postFrequency;
            result &= Objects.equals(eventSummary.eventURL, eventURL);
            result &= Objects.equals(eventSummary.segments, segments);
            result &= Objects.equals(eventSummary.roles, roles);
            result &= eventSummary.isNYSEHoliday == isNYSEHoliday;
        }

        return result;
    }
}
