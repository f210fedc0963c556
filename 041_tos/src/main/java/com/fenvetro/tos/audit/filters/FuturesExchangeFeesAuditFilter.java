/*
 * Holds four optional criteria for futures exchange fee audit searches: a product code, a
 * transaction type, an exchange membership type and a collection of fee types. The filter hands
 * itself to the SQL and parameter visitors. The product counts as present only with at least one
 * character, the two enum values only when non-null, and the fee types only when the collection is
 * non-null and non-empty. isDefined is always true, so an all-empty filter is still defined.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.data.ExchangeMembershipType;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.TosFees;

import java.sql.SQLException;
import java.util.Collection;

public class FuturesExchangeFeesAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -2117460589237056523L;

    private final String product;
    private final FuturesFeeData.TransactionType transactionType;
    private final ExchangeMembershipType exchangeMembershipType;
    /**
     * Stores the reference that was passed in, so later changes the caller makes to that
     * collection show through getFeeTypes and hasFeeTypes.
     */
    private final Collection<TosFees.FeeType> feeTypes;


    /**
     * @param product the product code for which search performed
     * @param transactionType transaction type for futures fee
     * @param exchangeMembershipType exchange membership type
     * @param feeTypes list of fees types
     */
    public FuturesExchangeFeesAuditFilter(String product,
                                          FuturesFeeData.TransactionType transactionType,
                                          ExchangeMembershipType exchangeMembershipType,
                                          Collection<TosFees.FeeType> feeTypes) {
        this.product = product;
        this.transactionType = transactionType;
        this.exchangeMembershipType = exchangeMembershipType;
        this.feeTypes = feeTypes;
    }

    public String getProduct() {
        return product;
    }

    /**
     * length() > 0 is the same test as !isEmpty(), so both "" and null give false.
     */
    public boolean hasProduct() {
        return product != null && product.length() > 0;
    }

    public FuturesFeeData.TransactionType getTransactionType() {
        return transactionType;
    }

    public boolean hasTransactionType() {
        return transactionType != null;
    }

    public ExchangeMembershipType getExchangeMembershipType() {
        return exchangeMembershipType;
    }

    public boolean hasExchangeMembershipType() {
        return exchangeMembershipType != null;
    }

    public Collection<TosFees.FeeType> getFeeTypes() {
        return feeTypes;
    }

    /**
     * An empty collection gives false, so an empty selection of fee types is reported the same as
     * a null one.
     */
    public boolean hasFeeTypes() {
        return feeTypes != null && !feeTypes.isEmpty();
    }

    @Override
    public boolean isDefined() {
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
        return TypeName.FUTURES_EXCHANGE_FEES;
    }
}
