/*
 * Links one routing scheme, kept only as its id and name, to the RoutingSwitchEvent that triggers
 * switching to it; instances are compared by all three fields and are stored in a
 * RoutingSwitchSchedule.
 */
package com.fenvetro.tos.routing;

import com.fenvetro.tos.data.routing.RoutingScheme;

import java.io.Serializable;

/**
 * Represents rule for Routing Switch Schedule. Binds RoutingScheme to RoutingSwitchEvent
 */
public class RoutingSwitchRule implements Serializable {

    private static final long serialVersionUID = 7678109741498679537L;

    private final int routingSchemeId;
    private final String routingSchemeName;
    private final RoutingSwitchEvent switchEvent;

    /**
     * Copies the id and name out of the scheme, so the RoutingScheme object itself is not kept;
     * the scheme must not be null.
     */
    public RoutingSwitchRule(RoutingScheme routingScheme, RoutingSwitchEvent switchEvent) {
        this(routingScheme.getId(), routingScheme.getName(), switchEvent);
    }

    public RoutingSwitchRule(int routingSchemeId, String routingSchemeName, RoutingSwitchEvent switchEvent) {
        this.routingSchemeId = routingSchemeId;
        this.routingSchemeName = routingSchemeName;
        this.switchEvent = switchEvent;
    }

    public int getRoutingSchemeId() {
        return routingSchemeId;
    }

    public String getRoutingSchemeName() {
        return routingSchemeName;
    }

    public RoutingSwitchEvent getSwitchEvent() {
        return switchEvent;
    }

    /**
     * The scheme name and switch event must be non-null here and in hashCode, otherwise a
     * NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoutingSwitchRule))
            return false;

        RoutingSwitchRule that = (RoutingSwitchRule) o;
        return routingSchemeId == that.routingSchemeId
                && routingSchemeName.equals(that.routingSchemeName)
                && switchEvent.equals(that.switchEvent);
    }

    @Override
    public int hashCode() {
        int result = routingSchemeId;
        result = 31 * result + routingSchemeName.hashCode();
        result = 31 * result + switchEvent.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Omits the switch event, so different rules for the same scheme print identically.
        return "schemeId:" + routingSchemeId + ", schemeName:" + routingSchemeName;
    }
}
