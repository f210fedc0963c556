/*
 * Builds margin wrappers for a simulated account in which the active trades are treated as already
 * done. createTDAMarginWrapperTradeAsPosition folds each trade leg into cloned position balances
 * and builds one account per valid trading type from them. createTDAMarginWrapper instead turns
 * the trades into TRADE transfers tagged by subaccount, then runs them through a transaction
 * calculator per trading type to get projected accounts. Both return a TDAMarginWrapper whose
 * mapper hands back these precomputed accounts. TransferSubaccounter keeps a running net quantity
 * per symbol, so the order of trades and legs decides each transfer's subaccount and whether it is
 * split.
 */
package com.fenvetro.tos.math.analysis;

import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLAccountMapper;
import com.fenvetro.tos.tda.margin.mapping.MLPositionMapper;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.tda.margin.mapping.MLTransactionMapper;
import com.fenvetro.tos.tda.margin.mapping.MLTransactionResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableDouble;

import static com.fenvetro.tos.math.PositionMargining.PnrEprRelation.REACHEABLE;
import static com.fenvetro.tos.math.analysis.PnrToEprDirection.DOWN;
import static com.fenvetro.tos.math.analysis.PnrToEprDirection.NONE;
import static com.fenvetro.tos.math.analysis.PnrToEprDirection.UP;
import static com.fenvetro.tos.math.analysis.PnrToEprDirection.UP_AND_DOWN;

public class SimulatedPositionHelper {
    protected final CurrencyConverter currencyConverter;
    private final TosMarginingContext marginingContext;
    private final GlobalParameters gp;
    private final Account account;
    /**
     * Orders whose legs are simulated; both wrapper builders read them in list order.
     */
    private final List<OrderData> activeTrades;

    public SimulatedPositionHelper(TosMarginingContext marginingContext, GlobalParameters gp, Account account,
        List<OrderData> activeTrades, CurrencyConverter currencyConverter) {
        this.marginingContext = marginingContext;
        this.gp = gp;
        this.account = account;
        // A read-only view, so later changes to the caller's list still show through it.
        this.activeTrades = Collections.unmodifiableList(activeTrades);
        this.currencyConverter = currencyConverter;
    }

    /**
     * Merges every active trade into clones of the effective positions and builds a fresh account
     * mapper over them, priced by pmc. Accounts are created eagerly for each valid trading type.
     * The returned wrapper's mapper ignores isAccountDump and returns the stored account, or null
     * for a trading type that was skipped.
     */
    public TDAMarginWrapper createTDAMarginWrapperTradeAsPosition(PositionMarginContext pmc,
        Collection<Position> effectivePositions, MLAccountMapper accountMapper) {
        // Works on clones in a new list, so new positions for unheld instruments are never added
        // to the caller's collection.
        Collection<Position> positionsWithTrades = copyPositions(effectivePositions);
        activeTrades.forEach(trade -> addTradeAsPosition(trade, positionsWithTrades));

        MLSecurityMapper securityMapper = accountMapper.getSecurityMapper();
        MLPositionMapper positionMapper = new MLPositionMapper(securityMapper, account.getSummary());
        MLAccountMapper accountMapperWithTrades = new MLAccountMapper(currencyConverter, marginingContext,
            account.getSummary(), positionsWithTrades, pmc.getPricing(), securityMapper, positionMapper,
            accountMapper.getOrderMapper());

        Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> accountMap =
            createMLTradeAccounts(accountMapperWithTrades, account.getSummary());
        // The copied mapper keeps the rest of accountMapper's behaviour; only createAccount is
        // replaced by a lookup.
        return new TDAMarginWrapper(currencyConverter, marginingContext, account,
            new MLAccountMapper(accountMapper) {
                @Override
                public com.ameritrade.jasom.margins.service.domain.Account createAccount(MLTradingType tradingType,
                    boolean isAccountDump) {
                    return accountMap.get(tradingType);
                }
            });
    }

    private static Collection<Position> copyPositions(Collection<Position> origin) {
        return origin.stream().map(Position::clone).collect(Collectors.toList());
    }

    /**
     * For each leg, the first position holding a balance for the leg's instrument gets that
     * balance replaced by the sum. For example, an old balance of 100 and a leg quantity of -30
     * give 70. A leg whose instrument no position holds becomes a new position holding only the
     * leg quantity. A sum of zero is still stored as a balance.
     */
    private static void addTradeAsPosition(OrderData trade, Collection<Position> positions) {
        for (OrderLeg tradeLeg : trade.getLegs()) {
            Instrument instrument = tradeLeg.getInstrument();
            Position position = positions.stream()
                .filter(p -> p.getBalanceForInstrument(instrument) != null).findFirst().orElse(null);
            double tradeQuantity = tradeLeg.getQuantity();
            // A new builder per leg, so no balance carries values from a previous leg.
            Balance.Builder builder = new Balance.Builder();
            builder.setInstrument(instrument);
            if (position == null) {
                position = new Position(instrument);
                builder.setBalance(tradeQuantity);
                position.putBalance(builder.build());
                positions.add(position);
                continue;
            }
            Balance oldBalance = position.getBalanceForInstrument(instrument);
            if (oldBalance != null) {
                // The old balance is removed before the new one is put, so the position holds one
                // balance for the instrument.
                position.removeBalance(oldBalance);
                builder.setBalance(tradeQuantity + oldBalance.getBalance());
            }
            position.putBalance(builder.build());
        }
    }

    /**
     * Trading types that fail isValidAccount get no entry, so a lookup for them returns null.
     */
    private static Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> createMLTradeAccounts(
        MLAccountMapper accountMapper, AccountSummary accountSummary) {
        Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> accountMap = new EnumMap<>
            (MLTradingType.class);
        for (MLTradingType tradingType : MLTradingType.values()) {
            if (!tradingType.isValidAccount(accountSummary)) {
                continue;
            }
            accountMap.put(tradingType, accountMapper.createAccount(tradingType));
        }
        return accountMap;
    }

    /**
     * Converts the active trades into subaccount-tagged transfers, starting from the effective
     * positions' quantities. It indexes the trades by order id and builds one projected account
     * per valid trading type. The wrapper's mapper then serves those accounts.
     */
    public TDAMarginWrapper createTDAMarginWrapper(Collection<Position> effectivePositions,
        MLAccountMapper accountMapper) {
        List<Transfer> transfers = tradesToTransfers(activeTrades, gp, new TransferSubaccounter(account.getSummary(),
            effectivePositions));
        LongHashMap<OrderEssence> ordersMap = createOrdersMap(activeTrades);
        Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> accountMap =
            createMLAccounts(accountMapper, transfers, ordersMap, account.getSummary());
        return new TDAMarginWrapper(currencyConverter, marginingContext,
            account, new MLAccountMapper(accountMapper) {
            @Override
            public com.ameritrade.jasom.margins.service.domain.Account createAccount(MLTradingType tradingType,
                boolean isAccountDump) {
                return accountMap.get(tradingType);
            }
        });
    }

    private static Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> createMLAccounts(
        MLAccountMapper accountMapper, List<Transfer> transfers, LongHashMap<OrderEssence> ordersMap,
        AccountSummary accountSummary) {
        Map<MLTradingType, com.ameritrade.jasom.margins.service.domain.Account> accountMap = new EnumMap<>
            (MLTradingType.class);

        // Each trading type gets its own transaction mapper and calculator over the same transfer
        // list and orders map.
        for (MLTradingType tradingType : MLTradingType.values()) {
            if (!tradingType.isValidAccount(accountSummary)) {
                continue;
            }
            MLTransactionMapper transactionMapper = new MLTransactionMapper(accountSummary,
                accountMapper.getSecurityMapper(), transfers, ordersMap, false);
            MLTransactionResultCalculator calc = new MLTransactionResultCalculator(accountMapper, transactionMapper,
                false, tradingType);
            // Transactions are processed as of the current trading time.
            calc.processTransactions(TradingTime.getMillis());
            // When the calculator yields no result, the plain account from the mapper is used, so
            // each valid type still has an entry.
            com.ameritrade.jasom.margins.service.domain.Account resultingAccount = calc.getResult() != null
                ? calc.getResult().getProjectedAccount() : accountMapper.createAccount(tradingType);
            accountMap.put(tradingType, resultingAccount);
        }
        return accountMap;
    }

    /**
     * Transfers carry only the order id, and this map lets the transaction mapper find the order
     * behind each transfer. The assert is checked only when assertions are enabled.
     */
    private static LongHashMap<OrderEssence> createOrdersMap(List<OrderData> trades) {
        LongHashMap<OrderEssence> result = new LongHashMap<>(trades.size());
        for (OrderData trade : trades) {
            assert trade.getOrderId() != 0;
            result.put(trade.getOrderId(), trade);
        }
        return result;
    }

    /**
     * One subaccounter is shared across all orders, so legs of earlier orders change the running
     * quantities seen by later ones.
     */
    private List<Transfer> tradesToTransfers(List<OrderData> trades,
        GlobalParameters gp, TransferSubaccounter transferSubaccounter) {
        List<Transfer> result = new ArrayList<>();
        for (OrderData order : trades) {
            // create list where to store result transfers, with capacity twice the size of leg count to avoid
            // reallocation in case all transfers needs split
            List<Transfer> tmpTransferList = new ArrayList<>(order.getLegsCount() * 2);
            for (OrderLeg orderLeg : order.getLegs()) {
                createAndProcessTransfer(order, orderLeg, gp, transferSubaccounter, tmpTransferList);
            }
            result.addAll(tmpTransferList);
        }
        return result;
    }

    private void createAndProcessTransfer(OrderData order, OrderLeg orderLeg,
        GlobalParameters gp, TransferSubaccounter transferSubaccounter, List<Transfer> result) {
        Instrument instrument = orderLeg.getInstrument();
        // Identifiers, time, version and settlement day stay zero; orderId is the only link back
        // to the order.
        long transferId = 0;
        long ticketId = 0;
        long orderId = order.getOrderId();
        long executionId = 0;
        long time = 0;
        int tradeDayId = gp.getTradeDayId(instrument, marginingContext.getTimingContext(), order.getTime());
        AccountKey accountKey = order.getAccountKey();
        int version = 0;
        double amount = orderLeg.getQuantity();
        // For example, a price of 2.5, a quantity of 10 and a multiplier of 100 give a cost of
        // 2500. A NaN result, such as from a NaN price, is stored as 0.
        double cost = order.getPrice() * orderLeg.getQuantity() * instrument.getMultiplier();
        cost = Double.isNaN(cost) ? 0 : cost;
        TransferType type = TransferType.TRADE;
        TransferStatus status = TransferStatus.VALID;
        String description = "";
        int userNoteId = 0;
        int settlementDayId = 0;
        // This tag is replaced in TransferSubaccounter.process by the tag of the computed
        // subaccount.
        String tag = OrderTag.SIM_TRADE.getTagString();
        Transfer transfer = new Transfer(transferId, ticketId, orderId, executionId, time, tradeDayId, accountKey,
            version, instrument,
            amount, cost,
            type, null, status, description, userNoteId, settlementDayId, tag, null);
        transfer.setAnalysePositionCloseTrade(order.isAnalysePositionCloseTrade());
        // Appends one transfer, or two when the leg crosses from long to short or back.
        transferSubaccounter.checkAndProcess(transfer, result);
    }

    /**
     * Reports which sides of the PNR reach the EPR. Both sides give UP_AND_DOWN, only the down
     * side gives DOWN, only the up side gives UP, and neither gives NONE. getPnr is called before
     * the two relation queries, and its return value is not used.
     */
    public static PnrToEprDirection getPnrReachableDirection(PositionMargining positionMargining,
        CoercedStrikeCalculator coercedStrikeCalculator) {
        positionMargining.getPnr(coercedStrikeCalculator, true);
        boolean pnrDownReachable =
            positionMargining.getPnrDownToEprRelation(coercedStrikeCalculator) == REACHEABLE;
        boolean pnrUpReachable =
            positionMargining.getPnrUpToEprRelation(coercedStrikeCalculator) == REACHEABLE;

        if (pnrUpReachable && pnrDownReachable) {
            return UP_AND_DOWN;
        }

        return pnrDownReachable
            ? DOWN
            : (pnrUpReachable ? UP : NONE);
    }

    /**
     * Tracks a net quantity per symbol, starting from every balance in the effective positions.
     * Each processed transfer adds its amount, so the state depends on processing order.
     */
    static class TransferSubaccounter {
        private final AccountSummary accountSummary;
        private final Map<String, MutableDouble> counter;

        TransferSubaccounter(AccountSummary accountSummary, Collection<Position> effectivePositions) {
            this.accountSummary = accountSummary;
            this.counter = new HashMap<>();

            // initial collections state: keep information of effective security positions
            for (Position p : effectivePositions) {
                for (Balance b : p.getAllBalances()) {
                    addjust(b.getSymbol(), b.getBalance());
                }
            }
        }

        /**
         * The two halves are processed in order, so the opening half sees the quantity left flat
         * by the closing half.
         */
        void checkAndProcess(Transfer transfer, List<Transfer> resultTransferList) {
            if (needsSplit(transfer)) {
                Pair<Transfer, Transfer> split = split(transfer);
                resultTransferList.add(process(split.first));
                resultTransferList.add(process(split.second));
                return;
            }
            else {
                resultTransferList.add(process(transfer));
            }

        }

        /**
         * The subaccount is chosen from the quantity before this transfer, and only then is the
         * amount added.
         */
        Transfer process(Transfer t) {
            t.setTag(MLTransactionMapper.getTagBySubaccount(getSubaccountTransaction(t)));
            addjust(t.getSymbol(), t.getAmount());
            return t;
        }

        private SubAccount.SubAccountType getSubaccountTransaction(Transfer transfer) {
            // && binds tighter than ||, so this matches any transfer in a cash account, or a
            // mutual fund transfer with a positive amount.
            if (accountSummary.getKind().isCash() || transfer.getInstrument().getType().isMutualFund()
                && transfer.getAmount()
                > 0) {
                return SubAccount.SubAccountType.Cash;
            }
            else if (transfer.getInstrument().getType().isEquity()) {
                // An existing short holding keeps equity transfers in Short and a long one keeps
                // them in Margin. A flat symbol goes by direction: buys go to Margin and sells to
                // Short.
                double currentQty = get(transfer.getSymbol());
                if (currentQty < 0) {
                    return SubAccount.SubAccountType.Short;
                }
                else if (currentQty > 0) {
                    return SubAccount.SubAccountType.Margin;
                }
                else {
                    return transfer.getAmount() > 0 ? SubAccount.SubAccountType.Margin : SubAccount.SubAccountType.Short;
                }
            }
            else {
                return SubAccount.SubAccountType.Margin;
            }
        }

        /**
         * Only equity can be split, and only when the quantity changes sign. For example, a
         * current 100 and an amount of -150 give -50, so it splits. An amount of -100 lands on 0,
         * so it does not split, and neither does a transfer from a flat quantity.
         */
        private boolean needsSplit(Transfer t) {
            if (!t.getInstrument().isEquity()) {
                return false;
            }
            double currentQty = get(t.getSymbol());
            double projectedQty = currentQty + t.getAmount();
            if (currentQty == 0 || projectedQty == 0) {
                return false;
            }
            else {
                return Math.signum(currentQty) != Math.signum(projectedQty);
            }
        }

        /**
         * For example, with a current 100 and an amount of -150, toClose gets -100 and toOpen gets
         * -50. Processed in order, toClose sees 100 and goes to Margin, leaving 0. toOpen then
         * sees 0 with a negative amount and goes to Short.
         */
        private Pair<Transfer, Transfer> split(Transfer t) {
            if (!needsSplit(t)) {
                throw new IllegalArgumentException();
            }

            double currentQty = get(t.getSymbol());
            Transfer toClose = new Transfer(t);
            toClose.setAmount(-currentQty);
            Transfer toOpen = new Transfer(t);
            toOpen.setAmount(currentQty + t.getAmount());

            return new Pair<>(toClose, toOpen);
        }

        /**
         * The key is the symbol; an unseen symbol starts at zero before qty is added.
         */
        private void addjust(String underlying, double qty) {
            MutableDouble totalQty = counter.computeIfAbsent(underlying, u -> new MutableDouble());
            totalQty.add(qty);
        }

        /**
         * Symbols never adjusted read as 0.
         */
        private double get(String underlying) {
            MutableDouble totalQty = counter.get(underlying);
            return totalQty == null ? 0 : totalQty.doubleValue();
        }

    }

}
