/*
 * Serializable bundle of audit query criteria: one common filter, a collection of type names and
 * any number of additional filters, all fixed at construction. copyWithNewCommon derives a variant
 * in which only the common filter is swapped.
 */
package com.fenvetro.tos.audit;

import com.fenvetro.tos.audit.filters.AdditionalAuditFilter;
import com.fenvetro.tos.audit.filters.CommonAuditFilter;
import com.fenvetro.tos.audit.filters.TypeName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AuditFilters implements Serializable {
    private static final long serialVersionUID = 8975652172164515203L;

    private final List<AdditionalAuditFilter> additionalAuditFilters;
    private final CommonAuditFilter common;
    private final Collection<TypeName> types;

    public AuditFilters(CommonAuditFilter common, Collection<TypeName> types,
            AdditionalAuditFilter... additionalFilters) {
        this.common = common;
        this.types = types;
        // Null varargs and empty varargs both become an immutable empty list, so the list field is
        // never null.
        if (additionalFilters != null && additionalFilters.length > 0) {
            // Arrays.asList wraps the caller's array without copying it, so later writes to that
            // array show through this list.
            this.additionalAuditFilters = Arrays.asList(additionalFilters);
        } else {
            this.additionalAuditFilters = Collections.emptyList();
        }
    }

    /**
     * Returns true only if at least one additional filter reports isDefined. For example, three
     * filters that are all undefined give false, the same result as an empty list.
     */
    public boolean hasAdditionalFilter() {
        if (additionalAuditFilters.isEmpty())
            return false;
        for (AdditionalAuditFilter filter : additionalAuditFilters)
            if (filter.isDefined())
                return true;
        return false;
    }

    public List<AdditionalAuditFilter> getAdditionalAuditFilters() {
        return additionalAuditFilters;
    }

    public Collection<TypeName> getTypes() {
        return types;
    }

    public CommonAuditFilter getCommon() {
        return common;
    }

    /**
     * The types collection and the filter objects are shared with this instance, not copied.
     */
    public AuditFilters copyWithNewCommon(CommonAuditFilter commonAuditFilter) {
        return new AuditFilters(commonAuditFilter, types,
            additionalAuditFilters.toArray(new AdditionalAuditFilter[additionalAuditFilters.size()]));
    }

    @Override
    public String toString() {
        return "AuditFilters{" +
            "additionalFilters=" + additionalAuditFilters +
            ", common=" + common +
            ", types=" + types +
            '}';
    }
}
