package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.CashTransaction;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.PostableTransaction;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.StockTransaction;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.ameritrade.jasom.margins.service.domain.Transaction;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.tda.margin.mapping.api.TransactionMapper;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to map transactions from TOS to TDA models.
 * <p/>
 * Having transfers and the order map on the constructor, transactions can be obtained by "getTransactions" method.
 */
public class MLTransactionMapper implements TransactionMapper {
    /**
     * Debug output for this class is switched off once, when the class loads.
     */
    private final static Logging log = Logging.getLogging(MLTransactionMapper.class);

    public static final Transaction.TransactionType DEFAULT_TDA_TRANSACTION_TYPE = Transaction.TransactionType.Trade;

    private final Collection<Transfer> transfers;
    private final LongHashMap<OrderEssence> orders;
    private final MLSecurityMapper securityMapper;
    private final List<Transaction> transactions;
    private final AccountSummary tosAccount;

    /**
     * Filled only while the transactions are built in the constructor; membership is decided by
     * the transaction's equals and hashCode.
     */
    private final Set<Transaction> positionCloseTransactionsSet = new HashSet<>();

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Constructor for the transaction mapper
     * @param tosAccount TOS account summary, its kind affects the subaccount choice.
     * @param securityMapper security mapper, we get securities from it.
     * @param transfers collection of transfers
     * @param orders orders map
     * @param inverted if <code>true</code> inversion (multiplying by -1) will be applied
     */
    public MLTransactionMapper(AccountSummary tosAccount, MLSecurityMapper securityMapper, Collection<Transfer> transfers,
        LongHashMap<OrderEssence> orders, boolean inverted)
    {
        this.securityMapper = securityMapper;
        this.transfers = transfers;
        this.orders = orders;
        this.tosAccount = tosAccount;
        // Transactions are built once here. getTransactions always returns this same list.
        this.transactions = createTransactions(inverted);
    }

    @Override
    public boolean hasTransactions() {
        return !transactions.isEmpty();
    }

    @Override
    public List<Transaction> getTransactions() {
        return transactions;
    }

    private List<Transaction> createTransactions(boolean inverted) {
        // Fees are keyed by ticket id as the negated sum of fee costs. Two fee transfers with
        // costs -1.5 and -0.5 on one ticket give 2.0.
        Map<Long, Double> transactionCommissionFees = calculateCommissionFees(transfers);

        // This also holds for an empty transfer collection, which then yields an empty list.
        if (isFeeTransfersOnly()) {
            // special case: there are only fee transfers
            double commissionFees = transactionCommissionFees.values()
                .stream()
                .mapToDouble(Double::doubleValue)
                .sum();

            // The fee is negated here because createFeeTransactions stores the value exactly as
            // passed.
            if (inverted)
                commissionFees = -commissionFees;

            // All fees, whatever their ticket or order id, go onto one transaction built from the
            // first transfer.
            return createFeeTransactions(commissionFees, inverted);
        }

        List<Transaction> transactions = new ArrayList<>();

        for (Transfer transfer : transfers) {
            if (!isTransferValid(transfer))
                continue;

            PostableTransaction transaction = createTransaction(transfer, inverted);

            if (transaction == null)
                continue;

            // Removing the fee attaches it only to the first transaction with that ticket id;
            // later ones keep the 0 set in createTransaction. A fee whose ticket matches no
            // produced transaction is dropped.
            Double transactionFee = transactionCommissionFees.isEmpty() ? null : transactionCommissionFees.remove(transfer.getTicketId());
            if (transactionFee != null) {
                transaction.setCommissionFees(inverted ? -transactionFee : transactionFee);
            }

            transactions.add(transaction);
        }
        return transactions;
    }

    private boolean isFeeTransfersOnly() {
        for (Transfer transfer : transfers) {
            if (!transfer.getType().isCommissionFee()) {
                return false;
            }
        }
        return true;
    }

    private List<Transaction> createFeeTransactions(double commissionFees, boolean inverted) {
        List<Transaction> feeTransactions = new ArrayList<>();
        if (!transfers.isEmpty()) { // just in case
            PostableTransaction transaction = createTransaction(transfers.iterator().next(), inverted);
            if (transaction != null) {
                transaction.setCommissionFees(commissionFees);
                feeTransactions.add(transaction);
            }
        }
        return feeTransactions;
    }

    private static boolean isTransferValid(Transfer transfer) {
        if (transfer == null) {
            return false;
        }

        if (transfer.getType().isCommissionFee() && transfer.getOrderId() != 0) {
            // NB! Fee record - consider it only if there's no order id. Fees of order transfers are attached
            // to the relevant transactions by ticket id, so they must not be listed as transactions.
            return false;
        }
        // Transfer types with no matching transaction type are skipped.
        if (!MLTransactionTypeMapper.hasMatchingTransactionType(transfer.getType())) {
            return false;
        }
        return true;
    }

    /**
     * Calculates commission fees and returns them per ticket id,
     * so that each fee can be attached to the relevant trade.
     */
    private static Map<Long, Double> calculateCommissionFees(Collection<Transfer> transfers) {
        Map<Long, Double> transactionCommissionFees = null;
        //  map the commission fees to transfers with the same ticket id
        for (Transfer transfer : transfers) {
            // there are several types of commission fees
            if (transfer.getType().isCommissionFee()) {
                if (transactionCommissionFees == null) {
                    // The map is created only when a fee exists, so an immutable empty map is
                    // returned otherwise, which the isEmpty check before remove relies on.
                    transactionCommissionFees = new HashMap<>(transfers.size() / 2);
                }

                // calculate total amount of fees per transaction
                double commissionFees = -transfer.getCost() + transactionCommissionFees.computeIfAbsent(transfer.getTicketId(), v -> 0.0);
                transactionCommissionFees.put(transfer.getTicketId(), commissionFees);
            }
        }
        return transactionCommissionFees == null ? Collections.emptyMap() : transactionCommissionFees;
    }

    private PostableTransaction createTransaction(Transfer transfer, boolean inverted) {
        PostableTransaction tdaTransaction;

        // Currency transfers become cash transactions and everything else becomes stock
        // transactions; either may be null, and then nothing is marked.
        if (transfer.getInstrument().isCurrency()) {
            tdaTransaction = createCashTransaction(transfer, inverted);
        } else {
            tdaTransaction = createStockTransaction(transfer, inverted);
        }

        if (tdaTransaction == null) {
            return null;
        }

        // Starts at zero so that only transfers with a matching ticket fee get a non-zero value.
        tdaTransaction.setCommissionFees(0.0);
        tdaTransaction.setTransactionType(
                MLTransactionTypeMapper.getTransactionType(transfer.getType(), DEFAULT_TDA_TRANSACTION_TYPE));
        tdaTransaction.setIsSMAExempt(false);
        tdaTransaction.setIsRegulatoryDayTradeEffect(false);

        if (transfer.isAnalysePositionCloseTrade()) {
            // to support client-side query optimization we mark transactions that close positions
            positionCloseTransactionsSet.add(tdaTransaction);
        }

        return tdaTransaction;
    }

    /**
     * Only for internal query optimization. Position-closing transactions need to be calculated only for quantity and
     * cash-effect, all the other margins can be ignored to speed-up the calculation.
     * @param transaction any transaction, might be null
     * @return <code>true</code> if the transaction is supposed to be closing for a position, <code>false</code> otherwise
     */
    public boolean isPositionCloseTransaction(Transaction transaction) {
        return positionCloseTransactionsSet.contains(transaction);
    }

    private StockTransaction createStockTransaction(Transfer transfer, boolean inverted) {
        // Zero-amount transfers are skipped with a warning; an unmappable security is skipped
        // silently.
        if (TosMath.isZero(transfer.getAmount())) {
            log.warn("Transfer has zero amount: " + transfer);
            return null;
        }

        Security security = securityMapper.createSecurity(transfer.getInstrument());
        if (security == null) {
            return null;
        }

        Position position = new Position();
        // The sign, flipped when inverted, sets long or short, while the quantity is always the
        // absolute amount.
        position.setLongShortIndicator(MLMappingHelper.getLongShortIndicator(inverted ? -transfer.getAmount() : transfer.getAmount()));
        position.setSecurity(security);
        position.setSecurityQuantity(Math.abs(transfer.getAmount()));
        position.setSubAccount(getSubaccountForStockTransaction(transfer, security));

        StockTransaction stockTransaction = new StockTransaction();
        stockTransaction.setPosition(position);
        stockTransaction.setTransactionPrice(transfer.getPrice());

        return stockTransaction;
    }

    private SubAccount.SubAccountType getSubaccountForStockTransaction(Transfer transfer, Security security) {
        // A recognized tag always decides. Otherwise cash accounts, money market funds and fund
        // buys go to Cash, and the rest go to Margin or Short.
        SubAccount.SubAccountType subaccount = getSubaccountByTag(transfer.getTag());
        if (subaccount != null) {
            return subaccount;
        }

        // here some simple logic that mimics TOS behavior ...
        if (!tosAccount.getKind().isCash() && !security.isMoneyMarketFund() &&
                (transfer.getInstrument().getType() != InstrumentType.FUND || !(transfer.getAmount() > 0)))
        {
            OrderLeg orderLeg = findOrderLeg(transfer);
            // equity sells that don't close and buys that don't open a position go to SHORT subaccount
            if (transfer.getInstrument().getType().isEquity() &&
                            ((transfer.getAmount() < 0 && orderLeg != null && orderLeg.getPositionEffect() != PositionEffect.CLOSING)
                            || (transfer.getAmount() > 0 && orderLeg != null && orderLeg.getPositionEffect() != PositionEffect.OPENING)))
            {
                return SubAccount.SubAccountType.Short;
            }
            return SubAccount.SubAccountType.Margin;
        }
        return SubAccount.SubAccountType.Cash;
    }

    /**
     * These tags must match getTagBySubaccount so that a subaccount survives a round trip through
     * the tag.
     */
    private static SubAccount.SubAccountType getSubaccountByTag(String tag) {
        if ("SUBACC_MARGIN".equals(tag)) {
            return SubAccount.SubAccountType.Margin;
        }
        if ("SUBACC_CASH".equals(tag)) {
            return SubAccount.SubAccountType.Cash;
        }
        if ("SUBACC_SHORT".equals(tag)) {
            return SubAccount.SubAccountType.Short;
        }
        return null;
    }

    public static String getTagBySubaccount(SubAccount.SubAccountType type) {
        switch (type) {
            case Margin:
                return "SUBACC_MARGIN";
            case Cash:
                return "SUBACC_CASH";
            case Short:
                return "SUBACC_SHORT";
            default:
                return null;
        }
    }

    private OrderLeg findOrderLeg(Transfer transfer) {
        OrderLeg leg = null;
        // An order id of 0 means the transfer has no order.
        if (transfer.getOrderId() != 0) {
            OrderEssence order = orders.get(transfer.getOrderId());
            if (order != null) {
                leg = findOrderLeg(order, transfer.getInstrument());
            }
        }
        return leg;
    }

    private static OrderLeg findOrderLeg(OrderEssence order, Instrument instrument) {
        for (OrderLeg orderLeg : order.getLegs()) {
            // The first leg with the same instrument id is used.
            if (orderLeg.getInstrument().getInstrumentId() == instrument.getInstrumentId()) {
                return orderLeg;
            }
        }
        return null;
    }

    private static CashTransaction createCashTransaction(Transfer transfer, boolean inverted) {
        // Zero-cost trades and expirations on currency are skipped; zero-cost transfers of other
        // types are kept.
        if (TosMath.isZero(transfer.getCost()) &&
            (transfer.getType() == TransferType.TRADE || transfer.getType() == TransferType.EXPIRATION))
        {
            return null;
        }

        CashTransaction cashTransaction = new CashTransaction();
        cashTransaction.setSubAccountType(getSubaccountForCashTransaction(transfer));
        if (!transfer.getType().isCommissionFee()) {
            cashTransaction.setPrincipalAmount(inverted ? -transfer.getAmount() : transfer.getAmount());
        } else {
            // Fee transfers carry no principal; their amount goes into the commission fees
            // instead.
            cashTransaction.setPrincipalAmount(0.0);
        }
        return cashTransaction;
    }

    private static SubAccount.SubAccountType getSubaccountForCashTransaction(Transfer transfer) {
        SubAccount.SubAccountType subaccount = getSubaccountByTag(transfer.getTag());
        // Without a recognized tag, cash goes to Margin.
        return subaccount != null ? subaccount : SubAccount.SubAccountType.Margin;
    }
}
