/*
 * Describes one moment at which a routing scheme switch happens: a day id and a time, plus an
 * optional recurrence rule. All constructors funnel into the four-argument one. That constructor
 * fixes the type as ONE_TIME when no recurrence rule is given and RECURRING otherwise. Equality
 * and hashing cover type, day id, time and recurrence rule, and toString delegates to the type's
 * own formatEvent.
 */
package com.fenvetro.tos.routing;

import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.reccurence.RecurrenceUtils;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Represents event when order is switched to certain routing scheme.<br>
 * Is a part of {@link RoutingSwitchSchedule}.
 */
public class RoutingSwitchEvent implements Serializable {

	private static final long serialVersionUID = -6769963976727974413L;
	/**
	 * Equals null, so an undefined event is simply a null reference.
	 */
	public static final RoutingSwitchEvent UNDEFINED = null;
    /**
     * Sentinel for an unset time; RoutingSwitchSchedule.isDisabled treats a disabledTill of this
     * value as not disabled, and the constructors without an overridingTill argument use it as the
     * default.
     */
    public static final long UNDEFINED_TIME = -1;
    /**
     * Sentinel meaning the override never ends; RoutingSwitchSchedule.isDisabled returns true for
     * it whatever the current time.
     */
    public static final long LIFELONG_OVERRIDE = -2;

    public enum Type {
        ONE_TIME {
            @Override
            public String formatEvent(RoutingSwitchEvent event) {
                // Resolves the day id on the CST calendar and prints day/month/year joined by
                // slashes, without the time of day.
                int dayId = event.getDayId();
                Timing.Day day = Timing.CST.getById(dayId);
                return day.dayNumber() + "/" + day.monthNumber() + "/" + day.yearNumber();
            }
        },
        RECURRING {
            @Override
            public String formatEvent(RoutingSwitchEvent event) {
                // The text comes wholly from RecurrenceUtils, which receives only the rule, so the
                // start day and time are not shown.
                RecurrenceRule rule = event.recurrenceRule;
                return RecurrenceUtils.getRecurrenceRuleDescription(rule);
            }
        };

        public abstract String formatEvent(RoutingSwitchEvent event);
    }

    // if event is one time  - pass it to the corresponding dayId
    // if event is recurring  - dayId represents start day of recurrence.
    private final int dayId;
    private final long time;
    private final RecurrenceRule recurrenceRule;
    private final long overridingTill;
    private final Type type;

    public RoutingSwitchEvent(int dayId, long time) {
        this(dayId, time, null, UNDEFINED_TIME);
    }

    public RoutingSwitchEvent(int dayId, long time, long overridingTill) {
        this(dayId, time, null, overridingTill);
    }

    public RoutingSwitchEvent(int dayId, long time, RecurrenceRule recurrenceRule) {
        this(dayId, time, recurrenceRule, UNDEFINED_TIME);
    }

    public RoutingSwitchEvent(int dayId, long time, RecurrenceRule recurrenceRule, long overridingTill) {
        this.dayId = dayId;
        this.time = time;
        this.recurrenceRule = recurrenceRule;
        this.overridingTill = overridingTill;
        this.type = recurrenceRule == null ? Type.ONE_TIME : Type.RECURRING;
    }

    public int getDayId() {
        return dayId;
    }

    public long getTime() {
        return time;
    }

    public RecurrenceRule getRecurrenceRule() {
        return recurrenceRule;
    }

    public long getOverridingTill() {
        return overridingTill;
    }

    public Type getType() {
        return type;
    }

    /**
     * overridingTill is left out, so two events that differ only in override end compare equal;
     * RoutingSwitchSchedule relies on this equality in a HashSet to spot duplicate events.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoutingSwitchEvent))
            return false;

        RoutingSwitchEvent that = (RoutingSwitchEvent) o;
        return type == that.type
                && dayId == that.dayId
                && time == that.time
                && areRecurrenceRulesEqual(recurrenceRule, that.recurrenceRule);
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + dayId;
        result = 31 * result + (recurrenceRule != null ? recurrenceRule.hashCode() : 0);
        result = 31 * result + ((Long) time).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return type.formatEvent(this);
    }

    /**
     * Treats two null rules as equal and a single null as unequal before delegating to
     * RecurrenceRule.equals.
     */
    private static boolean areRecurrenceRulesEqual(RecurrenceRule rule1, RecurrenceRule rule2) {
        if (rule1 == null && rule2 == null)
            return true;

        if (rule1 == null || rule2 == null)
            return false;

        return rule1.equals(rule2);
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class keeps mutable state, and
     * renders the millis as hours:minutes in GMT.
     */
    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(Timing.GMT.getTimeZone());
        return format.format(millis);
    }
}
