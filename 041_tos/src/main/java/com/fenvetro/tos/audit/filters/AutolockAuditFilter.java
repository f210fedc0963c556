/*
 * Filter for the auto-lock-timeout audit type, narrowing by one source string. Its constructor
 * always records that source in specifiedFilters, and isDefined tells whether the source is
 * usable.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class AutolockAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -6550771171098161137L;
    private final String source;

    public String getSource() {
        return source;
    }

    public AutolockAuditFilter(String source) {
        this.source = source;
        // Stored without checks, so a null or empty source still gets a "Source" entry; the
        // underlying HashMap accepts a null value.
        this.specifiedFilters.put("Source", source);
    }

    @Override
    public boolean isDefined() {
        // StringUtils.isNotEmpty makes both null and "" count as undefined, while a blank " "
        // still counts as defined.
        return StringUtils.isNotEmpty(source);
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.AUTO_LOCK_TIMEOUT;
    }

    @Override
    public String toString() {
        return "AutolockAuditFilter{" +
                "source='" + source + '\'' +
                '}';
    }
}
