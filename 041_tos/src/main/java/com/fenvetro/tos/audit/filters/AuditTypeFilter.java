/*
 * Contract for all audit filters: one visitor builds SQL, the other binds JDBC parameters from a
 * position, and getName gives the type.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.io.Serializable;
import java.sql.SQLException;

public interface AuditTypeFilter extends Serializable {
    StringBuilder accept(SqlAuditTypeVisitor visitor);

    int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException;

    TypeName getName();
}
