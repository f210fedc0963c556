/*
 * Holds up to three optional criteria for filtering audit records by span override: accounts, code
 * and override type. The constructor records each non-null criterion under a display label in the
 * inherited specifiedFilters map, and isDefined reports whether any was given. Building the SQL
 * text and binding its parameters are handed to visitors through the two accept methods, which
 * read the criteria back through the has/get pairs.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.span.SpanOverride;
import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

/**
 * Implements filtering by span overrides ({@link SpanOverride}).
 * Defines accounts, code and override type for filtering SQL query.
 */
public class SpanOverrideAuditFilter extends AdditionalAuditFilter {

    private static final long serialVersionUID = -634998626880744963L;
    private final String accounts;
    private final String code;
    private final SpanOverride.OverrideType overrideType;

    public SpanOverrideAuditFilter(String accounts, String code, SpanOverride.OverrideType overrideType) {
        this.accounts = accounts;
        this.code = code;
        this.overrideType = overrideType;
        // Only non-null criteria get a labelled entry, so the map lists just what was set; the
        // override type is stored by its enum constant name.
        if (this.accounts != null)
            specifiedFilters.put("Clearing Firm/Account(s)", this.accounts);
        if (this.code != null)
            specifiedFilters.put("Code", this.code);
        if (this.overrideType != null)
            specifiedFilters.put("Override Type", this.overrideType.name());
    }

    public boolean hasAccountSubfilter() {
        return accounts != null;
    }

    public boolean hasCode() {
        return code != null;
    }

    public boolean hasType() {
        return overrideType != null;
    }

    public String getAccounts() {
        return accounts;
    }

    public String getCode() {
        return code;
    }

    public SpanOverride.OverrideType getOverrideType() {
        return overrideType;
    }

    @Override
    public boolean isDefined() {
        // An all-null filter reports itself undefined.
        return hasCode() || hasType() || hasAccountSubfilter();
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        // Passes the current parameter position to the visitor and returns the visitor's int
        // result unchanged.
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.SPAN_OVERRIDE;
    }
}
