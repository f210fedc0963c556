package com.fenvetro.tos.data.routing;

import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.util.CodeUtil;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Advanced Routing Scheme
 */
public final class RoutingScheme implements Serializable {

    private static final long serialVersionUID = -3280649129250326957L;

    /**
     * The id of empty scheme
     */
    private static final int ID_NONE = 0;

    /**
     * The undefined scheme id.
     */
    public static final int ID_UNDEFINED = -1;

    /**
     * The empty scheme
     */
    public static final RoutingScheme NULL = new RoutingScheme(createBuilder());

    /**
     * The max length for scheme name
     **/
    public static final int MAX_NAME_LENGTH = 20;

    /**
     * The max for rules amount per scheme
     **/
    public static final int MAX_RULES_AMOUNT = 1000;

    /**
     * The scheme id.
     */
    private final int id;

    /**
     * The scheme name
     */
    private final String name;

    /**
     * The target routing
     */
    private final Routing routing;

    /**
     * The rules
     */
    private final List<RoutingRule> rules;

    /**
     * @return the builder for routing scheme
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * @return the builder for routing scheme with properties from given routing scheme
     */
    public static Builder createBuilder(RoutingScheme scheme) {
        return new Builder().copyFrom(scheme);
    }

    /**
     * The rules list is wrapped, not copied, from the builder. Changing the builder's rules after
     * createScheme would show through in this scheme.
     */
    private RoutingScheme(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.routing = builder.routing;
        this.rules = builder.getRules();
        // Mutates every rule by setting its back-reference and index. copyFrom shares rule
        // objects, so a rule used by several schemes points at the last one built.
        setRulesScheme();
    }

    private void setRulesScheme() {
        if (CollectionUtils.isNotEmpty(rules)) {
            // Starts at -1 and increments before use, so numbers run from 0 and match list
            // indices.
            int position = -1;
            for (RoutingRule rule : rules) {
                rule.setRoutingScheme(this);
                position++;
                rule.setNum(position);
            }
        }
    }

    // ==================== public interface ====================

    /**
     * @return whether this scheme is defined.
     */
    public boolean isDefined() {
        // Compares with 0 only, so ID_UNDEFINED (-1) counts as defined here, whereas the static
        // isDefined(int) requires a positive id.
        return getId() != 0;
    }

    /**
     * @return whether this scheme is empty
     */
    public boolean isEmpty() {
        return rules.isEmpty();
    }

    /**
     * @return the scheme id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the target routing
     */
    public Routing getRouting() {
        return routing;
    }

    /**
     * @return the scheme name
     */
    public String getName() {
        return name;
    }

    /**
     * @return rules amount
     */
    public int getRulesCount() {
        return rules.size();
    }

    /**
     * @return  the rule by index
     */
    public RoutingRule getRule(int index) {
        return rules.get(index);
    }

    /**
     * @return the immutable list of the rules
     */
    public List<RoutingRule> getRules() {
        return rules;
    }

    /**
     * Adds rule
     */
    public void addRule(int index, RoutingRule rule) {
        rules.add(index, rule);
    }

    /**
     * Removes rule by index
     */
    public RoutingRule removeRule(int index) {
       return rules.remove(index);
    }

    /**
     * @return the error message signaling that provided name is invalid or null otherwise
     */
    public static String isValidName(String name) {
        // A null result means valid. Otherwise the message is prefixed with "scheme name ".
        String s = CodeUtil.isValidString(name, 1, MAX_NAME_LENGTH, true);
        return s == null ? null : "scheme name " + s;
    }

    // ==================== Object methods ====================

    @Override public String toString() {
        if (this == NULL)
            return "(empty)";
        return getClass().getSimpleName() + ":" + name + ", routing:" + routing + ", rules:" + rules.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // NULL has null name and routing, so it must be excluded before the field comparisons
        // below. It equals only itself.
        if (this == NULL || obj == NULL)
            return false;
        if (!(obj instanceof RoutingScheme))
            return false;
        RoutingScheme that = (RoutingScheme) obj;
        // The id is not compared. Use equalsById for that.
        if (!this.name.equals(that.name))
            return false;
        if (this.routing != that.routing)
            return false;
        // Order matters, and elements are compared with RoutingRule.equals.
        return this.rules.equals(that.rules);
    }

    @Override
    public int hashCode() {
        // the empty scheme has neither name nor routing
        if (this == NULL)
            return 0;
        // Uses the same fields as equals and likewise leaves out the id.
        int result = name.hashCode();
        result = 31 * result + routing.hashCode();
        result = 31 * result + rules.hashCode();
        return result;
    }

    // ==================== static helpers ====================

    /**
     * @return whether the identifier is defined
     */
    public static boolean isDefined(int id) {
        // Only positive ids count, so both ID_NONE and ID_UNDEFINED are undefined here.
        return id > 0;
    }

    /**
     * @return true if rules collection has at least one complete rule
     */
    public static boolean isRulesComplete(Collection<RoutingRule> rules) {
        // A null or empty collection yields false.
        if (CollectionUtils.isEmpty(rules))
            return false;
        for (RoutingRule rule : rules) {
            if (rule.isComplete())
                return true;
        }
        return false;
    }

    /**
     * @return true if all rules are valid
     */
    public static boolean isRulesValid(List<RoutingRule> routingRules) {
        // An empty list yields true because allMatch holds vacuously.
        return routingRules.stream().allMatch(RoutingRule::isValid);
    }

    // ==================== routing scheme builder ====================
    public static class Builder {

        private int id;
        private String name;
        private Routing routing;
        private final List<RoutingRule> rules = new ArrayList<>();

        private Builder() {}

        public RoutingScheme createScheme() {
            // Without a routing, the shared NULL is returned whatever the id, name or rules are.
            // The name is validated only when a routing is set.
            if (routing == null)
                return NULL;
            check();
            return new RoutingScheme(this);
        }

        /**
         * A null scheme leaves the builder unchanged. Otherwise the rule list is replaced with
         * references to the same rule objects.
         */
        public Builder copyFrom(RoutingScheme scheme) {
            if (scheme == null)
                return this;
            this.id = scheme.id;
            this.name = scheme.name;
            this.routing = scheme.routing;
            this.rules.clear();
            this.rules.addAll(scheme.rules);
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setRouting(Routing routing) {
            this.routing = routing;
            return this;
        }

        public Builder addRule(RoutingRule rule) {
            // Null rules are skipped silently, here and in the indexed addRule.
            if(rule != null)
                this.rules.add(rule);
            return this;
        }

        public Builder setRules(Collection<RoutingRule> rules) {
            this.rules.clear();
            // A null or empty collection just clears the rules.
            if(CollectionUtils.isNotEmpty(rules)) {
                this.rules.addAll(rules);
            }
            return this;
        }

        public Builder addRule(int index, RoutingRule rule) {
            if (rule != null)
                this.rules.add(index, rule);
            return this;
        }

        public int getRuleCount() {
            return rules.size();
        }

        public RoutingRule getRule(int index) {
            return rules.get(index);
        }

        public RoutingRule removeRule(int index) {
            return rules.remove(index);
        }

        public String getName() {
            return name;
        }

        public boolean isComplete() {
            return RoutingScheme.isRulesComplete(rules);
        }

        public boolean isDefined() {
            // Only 0 means undefined, so -1 counts as defined.
            return this.id != ID_NONE;
        }

        // =============== private ===============

        private List<RoutingRule> getRules() {
            // An empty builder shares Collections.emptyList(). Otherwise spare capacity is trimmed
            // before the list is wrapped read-only.
            if (rules.isEmpty())
                return Collections.emptyList();
            ((ArrayList) rules).trimToSize();
            return Collections.unmodifiableList(rules);
        }

        private void check() {
            String str = isValidName(name);
            if (str != null)
                throw new IllegalArgumentException(str);
        }
    }

    /**
     *
     * @param o1 first routing scheme
     * @param o2 second routing scheme
     * @return true if equal ids, false otherwise
     */
    public static boolean equalsById(RoutingScheme o1, RoutingScheme o2) {
        // Two nulls are equal but a single null is not. NULL and any scheme with id 0 compare
        // equal.
        return o1 == o2 ||
                (o1 != null &&
                        o2 != null &&
                        o1.getId() == o2.getId());
    }
}
