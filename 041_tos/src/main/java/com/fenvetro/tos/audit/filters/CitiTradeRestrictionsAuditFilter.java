/*
 * Subclass of the trade-restrictions filter for the Citi trade-restrictions audit type. It never
 * carries an account code and adds an explicit restriction sub-type. It overrides the sub-type
 * getter and isCiti so that visitors asking the parent type get this filter's values.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.data.restriction.AccountTradeRestrictionStiType;
import com.fenvetro.tos.enums.AccountTradeRestrictionApplicability;
import com.fenvetro.tos.enums.AccountTradeRestrictionType;

import java.sql.SQLException;

public class CitiTradeRestrictionsAuditFilter extends AccountTradeRestrictionsAuditFilter {
    private static final long serialVersionUID = 4847254495995994558L;

    private final AccountTradeRestrictionStiType stiTradeRestrictionType;

    public CitiTradeRestrictionsAuditFilter(String symbol, AccountTradeRestrictionType tradeRestrictionType, AccountTradeRestrictionStiType stiTradeRestrictionType, AccountTradeRestrictionApplicability tradeRestrictionApplicability) {
        // The account code is always null, so hasAccountCode is false for every instance of this
        // class.
        super(null, symbol, tradeRestrictionType, tradeRestrictionApplicability);
        this.stiTradeRestrictionType = stiTradeRestrictionType;
    }

    @Override
    public AccountTradeRestrictionStiType getStiTradeRestrictionType() {
        // Returns the stored value, which may be null, instead of the parent's fixed PER_ACCOUNT.
        return stiTradeRestrictionType;
    }

    @Override
    public boolean isCiti() {
        // True only for CITI_ETP or CITI_PTP; PER_ACCOUNT or a null sub-type gives false.
        return stiTradeRestrictionType == AccountTradeRestrictionStiType.CITI_ETP || stiTradeRestrictionType == AccountTradeRestrictionStiType.CITI_PTP;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        // The overload is chosen by this class, not the parent, so the visitor can build
        // Citi-specific SQL.
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.CITI_TRADE_RESTRICTIONS;
    }
}
