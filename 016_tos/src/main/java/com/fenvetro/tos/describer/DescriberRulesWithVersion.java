/*
 * Serializable snapshot of a describer rule list tagged with a long version, returned by
 * DescriberRulesService.getRules.
 */
package com.fenvetro.tos.describer;

import com.fenvetro.toschart.describer.api.DescriberRuleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DescriberRulesWithVersion implements Serializable {
    private static final long serialVersionUID = -2946077030280188675L;

    private final List<DescriberRuleModel> rules;
    private final long version;

    /**
     * Package-private, so only code in the describer package can build it. The list is copied into
     * a new ArrayList before wrapping, so later changes to the caller's list do not show here and
     * a null list throws NullPointerException. Callers of getRules get
     * UnsupportedOperationException on any change to the list.
     */
    DescriberRulesWithVersion(List<DescriberRuleModel> rules, long version) {
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
        this.version = version;
    }

    public List<DescriberRuleModel> getRules() {
        return rules;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DescriberRulesWithVersion that = (DescriberRulesWithVersion) o;
        // List equality is element by element in order, so the same rules in a different order are
        // not equal.
        return Objects.equals(rules, that.rules) && version == that.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rules, version);
    }

    /**
     * Prints only the rule count, not the rules themselves.
     */
    @Override
    public String toString() {
        return "DescriberRulesWithVersion{" +
            "rules.size()=" + rules.size() +
            ", version=" + version +
            '}';
    }
}
