/*
 * Shared base for the audit filters: it holds a label-to-value map that subclass constructors fill
 * for display, and makes each subclass say whether any criterion is set.
 */
package com.fenvetro.tos.audit.filters;

import java.util.HashMap;
import java.util.Map;

abstract public class AdditionalAuditFilter implements AuditTypeFilter {
    private static final long serialVersionUID = -2492907838941523570L;
    protected final Map<String, String> specifiedFilters = new HashMap<>();

    public Map<String, String> getSpecifiedFilters() {
        // Returns the live map itself, so changes by a caller show up in the filter.
        return specifiedFilters;
    }

    abstract public boolean isDefined();
}
