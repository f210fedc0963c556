/*
 * Filter for the account-risk-reviewers audit type, narrowing by account number, reviewer user
 * code and account kind. It mirrors the account filter base but stores a user code instead of an
 * office code, so it extends the plain base directly. The constructor records each non-null
 * criterion in specifiedFilters, the has- methods tell the visitors which criteria to apply, and
 * the two accept methods hand this concrete type to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.AccountKind;

import java.sql.SQLException;

public class AccountRiskReviewAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 8756654043149210395L;

    private final String accountNumber;
    private final String userCode;
    private final AccountKind kind;

    /**
     * Any argument may be null; a null one is simply left out of both the label map and isDefined.
     */
    public AccountRiskReviewAuditFilter(String accountNumber, String userCode, AccountKind kind) {
        this.accountNumber = accountNumber;
        this.userCode = userCode;
        this.kind = kind;
        if (accountNumber != null)
            this.specifiedFilters.put("Account Number", accountNumber);
        if (userCode != null)
            this.specifiedFilters.put("Reviewer User", userCode);
        if (kind != null)
            this.specifiedFilters.put("Account Kind", kind.getId());
    }

    public boolean hasAccountNumber() {
        return accountNumber != null;
    }

    public boolean hasUserCode() {
        return userCode != null;
    }

    public boolean hasKind() {
        return kind != null;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getUserCode() {
        return userCode;
    }

    public AccountKind getKind() {
        return kind;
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
        return TypeName.ACCOUNT_RISKS_REVIEWERS;
    }

    @Override
    public boolean isDefined() {
        // True when at least one of the three criteria was supplied; all three null gives false.
        return hasAccountNumber() || hasKind() || hasUserCode();
    }

    @Override
    public String toString() {
        return "AccountRiskReviewAuditFilter{" +
                "accountNumber='" + accountNumber + '\'' +
                ", userCode='" + userCode + '\'' +
                ", kind=" + kind +
                '}';
    }
}
