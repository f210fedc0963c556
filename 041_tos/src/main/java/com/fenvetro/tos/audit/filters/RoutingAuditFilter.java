/*
 * Abstract base for routing audit filters that holds an optional routing schema name and an
 * optional routing name, recording each non-null one in specifiedFilters. Subclasses supply
 * getName. The filter is defined when either name is non-null, and empty strings count as set
 * because the checks test only for null. Inside accept, the visit overload is chosen at compile
 * time from the static type RoutingAuditFilter, so every subclass that does not override accept
 * reaches that same overload.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public abstract class RoutingAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 2249295098025075821L;

    private final String schemaName;
    private final String routingName;

    /**
     * @param schemaName name of {@link com.fenvetro.tos.data.RoutingSchema}
     * @param routingName name of {@link com.fenvetro.tos.data.Routing}
     */
    protected RoutingAuditFilter(String schemaName, String routingName) {
        this.schemaName = schemaName;
        if (schemaName != null)
            this.specifiedFilters.put(
                    "Routing Schema Name",
                    schemaName
            );
        this.routingName = routingName;
        if (routingName != null)
            this.specifiedFilters.put(
                    "Routing Name",
                    routingName
            );
    }

    public String getSchemaName() {
        return schemaName;
    }

    public boolean hasSchemaName() {
        return schemaName != null;
    }

    public String getRoutingName() {
        return routingName;
    }

    public boolean hasRoutingName() {
        return routingName != null;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    /**
     * Uses null checks only, so ("", null) is defined.
     */
    @Override
    public boolean isDefined() {
        return hasRoutingName() || hasSchemaName();
    }

    @Override
    public String toString() {
        return "RoutingAuditFilter{" +
                "schemaName='" + schemaName + '\'' +
                ", routingName='" + routingName + '\'' +
                '}';
    }
}
