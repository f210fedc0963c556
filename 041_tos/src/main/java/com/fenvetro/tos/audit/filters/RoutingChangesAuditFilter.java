package com.fenvetro.tos.audit.filters;

/**
 * The routing name is always null here, so the filter is defined only when schemaName is non-null.
 */
public class RoutingChangesAuditFilter extends RoutingAuditFilter {
    private static final long serialVersionUID = -5564161982167360862L;

    /**
     * Audit filter to obtain changes in routing.
     *
     * @param schemaName name of {@link com.fenvetro.tos.data.RoutingSchema}
     */
    public RoutingChangesAuditFilter(String schemaName) {
        // Only a non-null schema name reaches specifiedFilters.
        super(schemaName, null);
    }


    @Override
    public TypeName getName() {
        return TypeName.ROUTING;
    }

    @Override
    public String toString() {
        return "RoutingChangesAuditFilter{" +
                "schemaName='" + getSchemaName() + '\'' +
                '}';
    }
}
