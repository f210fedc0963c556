/*
 * Filter for the account trade-restrictions audit type, narrowing by account code, symbol,
 * restriction type and applicability. Unlike the other filters here it puts nothing into
 * specifiedFilters, and it reports itself as always defined. isCiti and getStiTradeRestrictionType
 * give fixed per-account answers that a subclass overrides, so visitors can ask them without
 * knowing which class they hold.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.data.restriction.AccountTradeRestrictionStiType;
import com.fenvetro.tos.enums.AccountTradeRestrictionApplicability;
import com.fenvetro.tos.enums.AccountTradeRestrictionType;

import java.sql.SQLException;

public class AccountTradeRestrictionsAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -6061291149397055447L;

    private final String accountCode;
    private final String symbol;
    private final AccountTradeRestrictionType tradeRestrictionType;
    private final AccountTradeRestrictionApplicability tradeRestrictionApplicability;

    /**
     * Every argument may be null; the has- methods below report which were given.
     */
    public AccountTradeRestrictionsAuditFilter(String accountCode, String symbol, AccountTradeRestrictionType tradeRestrictionType, AccountTradeRestrictionApplicability tradeRestrictionApplicability) {
        this.accountCode = accountCode;
        this.symbol = symbol;
        this.tradeRestrictionType = tradeRestrictionType;
        this.tradeRestrictionApplicability = tradeRestrictionApplicability;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public boolean hasAccountCode() {
        // An empty string counts as absent as well as null, so "" and null both give false.
        return accountCode != null && accountCode.length() > 0;
    }

    /**
     * Fixed at false here; the Citi subclass overrides it based on its own restriction type.
     */
    public boolean isCiti() {
        return false;
    }

    public AccountTradeRestrictionStiType getStiTradeRestrictionType() {
        // Always PER_ACCOUNT for this class; only the overriding subclass returns a stored value.
        return AccountTradeRestrictionStiType.PER_ACCOUNT;
    }

    public String getSymbol() {
        return symbol;
    }

    public AccountTradeRestrictionType getTradeRestrictionType() {
        return tradeRestrictionType;
    }

    public AccountTradeRestrictionApplicability getTradeRestrictionApplicability() {
        return tradeRestrictionApplicability;
    }

    public boolean hasSymbol() {
        // As with the account code, null and "" both count as no symbol.
        return symbol != null && symbol.length() > 0;
    }

    public boolean hasTradeRestrictionType() {
        return tradeRestrictionType != null;
    }

    public boolean hasTradeRestrictionApplicability() {
        return tradeRestrictionApplicability != null;
    }

    @Override
    public boolean isDefined() {
        // Defined even when every criterion is absent, so isDefined never filters this type out.
        return true;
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
        return TypeName.ACCOUNT_TRADE_RESTRICTIONS;
    }
}
