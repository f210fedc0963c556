/*
 * Abstract base for audit filters that narrow by account number, office code and account kind,
 * with subclasses supplying the audit type name and visitor dispatch. The constructor stores the
 * three criteria and copies each non-null one into the inherited specifiedFilters map as a display
 * label. The has- methods let visitors skip criteria that were not given.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.enums.AccountKind;

public abstract class AccountAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -634998626880744963L;

    private final String accountNumber;
    private final String officeCode;
    private final AccountKind kind;

    protected AccountAuditFilter(String accountNumber, String officeCode, AccountKind kind) {
        this.accountNumber = accountNumber;
        this.officeCode = officeCode;
        this.kind = kind;
        if (accountNumber != null)
            this.specifiedFilters.put("Account Number", accountNumber);
        if (officeCode != null)
            this.specifiedFilters.put("Office Code", officeCode);
        if (kind != null)
            this.specifiedFilters.put("Account Kind", kind.getId());
    }

    public boolean hasAccountNumber() {
        return accountNumber != null;
    }

    public boolean hasOfficeCode() {
        return officeCode != null;
    }

    public boolean hasKind() {
        return kind != null;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public AccountKind getKind() {
        return kind;
    }

    @Override
    public boolean isDefined() {
        // A filter built with three nulls reports false here and leaves specifiedFilters empty.
        return hasOfficeCode() || hasKind() || hasAccountNumber();
    }

}
