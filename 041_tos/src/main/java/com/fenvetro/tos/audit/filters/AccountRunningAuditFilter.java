/*
 * Concrete account filter for the account-running audit type; it keeps the inherited number,
 * office and kind criteria unchanged and only binds them to TypeName.ACCOUNT_RUNNING and to the
 * matching visitor overloads.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.AccountKind;

import java.sql.SQLException;

public class AccountRunningAuditFilter extends AccountAuditFilter {
    private static final long serialVersionUID = 6938684698746535220L;

    public AccountRunningAuditFilter(String accountNumber, String officeCode, AccountKind kind) {
        super(accountNumber, officeCode, kind);
    }

    @Override
    public TypeName getName() {
        return TypeName.ACCOUNT_RUNNING;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        // Passing this as the concrete class selects the visitor overload for account-running
        // filters.
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        // Returns the visitor's int result after it binds this filter's values starting at pos.
        return visitor.visit(this, pos);
    }

    @Override
    public String toString() {
        return "AccountRunningAuditFilter{" +
                "accountNumber='" + getAccountNumber() + '\'' +
                ", officeCode='" + getOfficeCode() + '\'' +
                ", kind=" + getKind() +
                '}';
    }
}
