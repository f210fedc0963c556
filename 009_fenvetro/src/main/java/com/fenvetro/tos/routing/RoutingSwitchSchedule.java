/*
 * Holds the switch rules of one routing and decides whether the schedule is currently disabled.
 * Schedules come from the create factories, which return the shared NULL instance when routing is
 * null. addRule accepts only schemes whose routing matches the schedule's. The static helpers sort
 * each rule into a RuleType. They use it either to pick the highest-priority rule or to group
 * rules by type and switch time and report groups that collide.
 */
package com.fenvetro.tos.routing;

import com.fenvetro.tos.api.InvalidRoutingSwitchScheduleException;
import com.fenvetro.tos.data.routing.RoutingScheme;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schedule which is bound to concrete Routing.
 * Includes rules for Routing Schemes with time pattern for their switching
 * for certain routing.
 * Each scheme added to this schedule must have the same Routing that was passed during schedule's creation.
 */
public final class RoutingSwitchSchedule implements Serializable {

    private static final long serialVersionUID = -7757940541179449950L;

    /**
     * Shared instance for a missing routing; its rule list is an immutable empty list, so adding a
     * rule to it fails.
     */
    public static final RoutingSwitchSchedule NULL = new RoutingSwitchSchedule(null, RoutingSwitchEvent.UNDEFINED_TIME);

	/**
	 * Priority used by getRuleWithHighestPriority, the larger number winning: ONE_TIME beats
	 * DAY_OF_MONTH, which beats WEEKDAY_OF_MONTH, which beats DAILY_BASED.
	 */
	public enum RuleType {
        ONE_TIME(3),
        DAY_OF_MONTH(2), //recurring one-time event
        WEEKDAY_OF_MONTH(1), //recurring one-time event
        DAILY_BASED(0);

        private final int priority;

        RuleType(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    private final Routing routing;
    private final List<RoutingSwitchRule> rules;
    /**
     * Not final, so setDisabledTill can change it after creation; holds a time in millis or one of
     * the UNDEFINED_TIME and LIFELONG_OVERRIDE sentinels.
     */
    private long disabledTill;

    public static RoutingSwitchSchedule create(Routing routing) {
        return create(routing, RoutingSwitchEvent.UNDEFINED_TIME);
    }

    public static RoutingSwitchSchedule create(Routing routing, long disabledTill) {
        return routing == null
                ? NULL
                : new RoutingSwitchSchedule(routing, disabledTill);
    }

    private RoutingSwitchSchedule(Routing routing, long disabledTill) {
        this.routing = routing;
        this.disabledTill = disabledTill;
        // Only a schedule with a routing gets a growable list; with null routing, adding to the
        // list throws UnsupportedOperationException.
        this.rules = routing != null
                ? new ArrayList<RoutingSwitchRule>()
                : Collections.<RoutingSwitchRule>emptyList();
    }

    public Routing getRouting() {
        return routing;
    }

    /**
     * Callers get a read-only view, so addRule is the only way to add rules and its routing check
     * cannot be bypassed.
     */
    public List<RoutingSwitchRule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    public long getDisabledTill() {
        return disabledTill;
    }

    public void setDisabledTill(long disabledTill) {
        this.disabledTill = disabledTill;
    }

    public boolean isDisabled() {
        if (disabledTill == RoutingSwitchEvent.UNDEFINED_TIME)
            return false;

        // LIFELONG_OVERRIDE must be tested first because its value -2 is below any current time
        // and would otherwise count as expired. Any other value disables the schedule while it is
        // at or after the current trading time: now plus 1000 gives true, now minus 1 gives false.
        return disabledTill == RoutingSwitchEvent.LIFELONG_OVERRIDE
                || disabledTill >= TradingTime.getMillis();
    }

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    public void addRule(RoutingScheme scheme, RoutingSwitchEvent event) {
        // Validates before adding, so a rule for a scheme of another routing is never stored.
        checkRouting(scheme);
        rules.add(new RoutingSwitchRule(scheme, event));
    }

    /**
     * Strict comparison keeps the first rule among ties, so for types DAILY_BASED, ONE_TIME,
     * ONE_TIME the first ONE_TIME rule wins; an empty list returns null.
     */
    public static RoutingSwitchRule getRuleWithHighestPriority(List<RoutingSwitchRule> rules) {
        int highestPriority = Integer.MIN_VALUE;
        RoutingSwitchRule ruleWithHighestPriority = null;
        for (RoutingSwitchRule rule : rules) {
            RuleType ruleType = getRuleType(rule);
            if (ruleType.getPriority() > highestPriority) {
                highestPriority = ruleType.getPriority();
                ruleWithHighestPriority = rule;
            }
        }
        return ruleWithHighestPriority;
    }

    /**
     * returns a collection that contains lists with more than one element;
     * those lists contain RoutingSwitchRules that collide with each other.
     * <br>
     * if collection is empty, that means there are no colliding rules
     *
     * @param rules the rules to check
     * @return collections of colliding rules
     */
    public static Collection<List<RoutingSwitchRule>> getCollidingRules(Collection<RoutingSwitchRule> rules) {
        // Groups rules by RuleKey, so only rules of the same type and the same switch time can be
        // reported as colliding with each other.
        Map<RuleKey, List<RoutingSwitchRule>> typesToRules = new HashMap<RuleKey, List<RoutingSwitchRule>>();
        for (RoutingSwitchRule rule : rules) {
            RuleType type = getRuleType(rule);
            long switchTime = rule.getSwitchEvent().getTime();
            RuleKey key = new RuleKey(type, switchTime);
            List<RoutingSwitchRule> set = typesToRules.get(key);
            if (set == null) {
                set = new ArrayList<RoutingSwitchRule>();
                typesToRules.put(key, set);
            }
            set.add(rule);
        }

        Collection<List<RoutingSwitchRule>> collisions = new HashSet<List<RoutingSwitchRule>>();

        for (Map.Entry<RuleKey, List<RoutingSwitchRule>> entry : typesToRules.entrySet()) {
            RuleKey ruleKey = entry.getKey();
            List<RoutingSwitchRule> set = entry.getValue();
            // Groups of one rule never collide, so an empty result means no conflicts.
            if (isRulesCollide(set, ruleKey.ruleType)) {
                collisions.add(set);
            }
        }
        return collisions;
    }

    public boolean isSchemeExists(int id) {
        for (RoutingSwitchRule rule : rules) {
            if (rule.getRoutingSchemeId() == id)
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        if (this == NULL) {
            return "(empty)";
        }
        return "routing:" + routing + ", rules:" + rules.size() + ", disabledTill:" + disabledTill;
    }

    private void checkRouting(RoutingScheme scheme) {
        // Compares routings by reference and throws InvalidRoutingSwitchScheduleException naming
        // both routings when they differ.
        if (scheme.getRouting() != routing) {
            throw new InvalidRoutingSwitchScheduleException(
                    "Can't add switch rule for scheme " + scheme +
                            " (routing " + scheme.getRouting() + ") to switch schedule for routing " + routing
            );
        }
    }

    private static RuleType getRuleType(RoutingSwitchRule rule) {
        RoutingSwitchEvent switchEvent = rule.getSwitchEvent();
        if (switchEvent.getType() == RoutingSwitchEvent.Type.ONE_TIME) {
            return RuleType.ONE_TIME;
        }
        RecurrenceRule recurrenceRule = switchEvent.getRecurrenceRule();
        // The day-of-month test comes first, so a monthly rule with both a day and weekdays is
        // DAY_OF_MONTH; a monthly rule with neither, and every non-monthly recurrence, falls
        // through to DAILY_BASED.
        if (recurrenceRule.getFrequency() == EventFrequency.MONTH) {
            if (recurrenceRule.getDay() != 0)
                return RuleType.DAY_OF_MONTH;

            if (!recurrenceRule.getDaysOfWeek().isEmpty())
                return RuleType.WEEKDAY_OF_MONTH;
        }
        return RuleType.DAILY_BASED;
    }

    /**
     * rules collide if they have equal RoutingSwitchEvents or, for daily based rules,
     * a daily recurrence or a weekly recurrence on the same day of the week
     *
     * @param rules rules with the same type and switch time
     * @param type type of rules to check
     * @return true if the rules collide
     */
    private static boolean isRulesCollide(Collection<RoutingSwitchRule> rules, RuleType type) {
        if (rules == null || rules.size() < 2)
            return false;

        Set<RoutingSwitchEvent> eventsSet = new HashSet<RoutingSwitchEvent>();
        for (RoutingSwitchRule rule : rules) {
            eventsSet.add(rule.getSwitchEvent());
        }
        // A set smaller than the group means two rules have equal events, that is the same day id
        // and recurrence rule given the shared type and time; overridingTill is ignored.
        if (eventsSet.size() != rules.size())
            return true; // duplicate switch events

        if (type == RuleType.DAILY_BASED) {
            Collection<DayOfWeek> daysOfWeek = new ArrayList<DayOfWeek>();
            for (RoutingSwitchRule rule : rules) {
                RoutingSwitchEvent switchEvent = rule.getSwitchEvent();
                if (switchEvent == null)
                    continue;
                RecurrenceRule recurrenceRule = switchEvent.getRecurrenceRule();
                if (recurrenceRule == null)
                    continue;
                EventFrequency frequency = recurrenceRule.getFrequency();
                // Within a daily-based group of two or more rules, a daily recurrence collides at
                // once with the others.
                if (frequency == EventFrequency.DAY)
                    return true;
                if (frequency == EventFrequency.WEEK) {
                    // Weekly rules collide when they share a weekday: a rule on Monday and Tuesday
                    // and a rule on Tuesday collide, while Monday and Friday do not; other
                    // frequencies collide only through duplicate events.
                    for (DayOfWeek dayOfWeek : recurrenceRule.getDaysOfWeek()) {
                        if (daysOfWeek.contains(dayOfWeek))
                            return true;
                    }

                    daysOfWeek.addAll(recurrenceRule.getDaysOfWeek());
                }
            }
        }

        return false;
    }

    /**
     * Map key pairing rule type with switch time; equals and hashCode cover both fields so that
     * HashMap grouping in getCollidingRules works.
     */
    private static class RuleKey {
        private final RuleType ruleType;
        private final long switchTime;

        public RuleKey(RuleType ruleType, long switchTime) {
            this.ruleType = ruleType;
            this.switchTime = switchTime;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RuleKey))
                return false;

            RuleKey that = (RuleKey) o;
            return switchTime == that.switchTime
                    && ruleType == that.ruleType;
        }

        @Override
        public int hashCode() {
            int result = ruleType.hashCode();
            result = 31 * result + ((Long) switchTime).hashCode();
            return result;
        }
    }
}
