/*
 * Concrete account filter for the account-properties audit type; it adds no criteria of its own
 * and only ties the inherited ones to TypeName.ACCOUNT_PROPERTIES and to the matching visitor
 * overloads.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.AccountKind;

import java.sql.SQLException;

public class AccountPropertiesAuditFilter extends AccountAuditFilter {
    private static final long serialVersionUID = 4948875545678402305L;


    public AccountPropertiesAuditFilter(String accountNumber, String officeCode, AccountKind kind) {
        super(accountNumber, officeCode, kind);
    }

    @Override
    public TypeName getName() {
        return TypeName.ACCOUNT_PROPERTIES;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        // Passing this as its concrete type makes the compiler pick the visitor overload written
        // for account-properties filters.
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        // Returns whatever int that visitor overload reports after binding from pos, with the same
        // overload-selection rule as the SQL variant.
        return visitor.visit(this, pos);
    }

    @Override
    public String toString() {
        return "AccountPropertiesAuditFilter{" +
                "accountNumber='" + getAccountNumber() + '\'' +
                ", officeCode='" + getOfficeCode() + '\'' +
                ", kind=" + getKind() +
                '}';
    }
}
