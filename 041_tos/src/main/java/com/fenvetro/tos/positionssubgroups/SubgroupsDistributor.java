/*
 * Splits one trading account into several derived accounts, one per positions subgroup, so each
 * subgroup's holdings can be shown and margined on its own. The public entry point checks that the
 * positions belong to the account and hands out working orders by order id. It then walks the
 * custom subgroups in list order, carving each position's balances off by transfer id. It caps
 * each carved amount against shared per-instrument totals, so later subgroups only get what
 * earlier ones left. Whatever stays uncarved goes to the unallocated subgroup. The result is
 * wrapped as a SubgroupsDistribution and, optionally after remargining on the execution strategy,
 * passed to the consumer.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountDerivedProperties;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.CalculatedRunningValues;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Static-only helper; all state lives in local maps and sets passed between the private methods
 * for the length of one split call.
 */
public class SubgroupsDistributor {
    
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private SubgroupsDistributor() {}

    /**
     * Splits accounts by using subgroups and passes new accounts for the subgroups to the EDT method
     * {@link Consumer#accept(Object)}.
     *
     * @param currencyConverter currency converter
     * @param marginingContext margining context
     * @param subgroups subgroups
     * @param account account to split
     * @param isMarginRequired true if margining result must be calculated
     * @param externalEdtConsumer the external consumer which accepts the new accounts (splitting result)
     *                            on the EDT thread
     * @param executionStrategy calculates new accounts for subgroups on the computation thread
     *                          by using execution strategy (worker, EDT e.t.c) and passes the  new accounts
     *                          to <code>externalEdtConsumer</code>
     * @param coercedStrikeCalculator a coerced strike calculator to be used during custom account creation
     */
    public static void splitAccountBySubgroups(
        CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext,
        List<PositionsSubgroup> subgroups,
        Account account,
        boolean isMarginRequired,
        Consumer<SubgroupsDistribution> externalEdtConsumer,
        SupplierConsumerExecutionStrategy executionStrategy,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A new ArrayList is passed because the overload overwrites entries of this list with
        // positions rebuilt from leftover balances; the copy keeps those writes off the collection
        // returned by the account.
        List<Position> positions = new ArrayList<>(account.getPositionsBySystem(AccountSystem.TOS));
        splitAccountBySubgroups(currencyConverter, marginingContext, subgroups,
                account, positions, isMarginRequired, externalEdtConsumer, executionStrategy, coercedStrikeCalculator);
    }


    /**
     * Splits positions of the given account by subgroups and combines all these positions in the new accounts.
     * The positions should be already loaded.
     *
     * @param currencyConverter currency converter
     * @param marginingContext margining context
     * @param subgroups list of custom subgroups, should be not null
     * @param account account which we want to split, should be not null and the account key
     *                should be <code>AccountSystem.TOS</code>
     * @param positions list of positions, should be not null
     * @param isMarginRequired true if margining result must be calculated
     * @param externalEdtConsumer the external consumer which accepts the new accounts (splitting result)
     *                            on the EDT thread
     * @param executionStrategy calculates new accounts for subgroups on the computation thread
     *                          by using execution strategy (worker, EDT e.t.c) and passes the  new accounts
     *                          to <code>externalEdtConsumer</code>
     * @param coercedStrikeCalculator a coerced strike calculator to be used during custom account creation
     */
    public static void splitAccountBySubgroups(
        CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext,
        List<PositionsSubgroup> subgroups,
        Account account,
        List<Position> positions,
        boolean isMarginRequired,
        Consumer<SubgroupsDistribution> externalEdtConsumer,
        SupplierConsumerExecutionStrategy executionStrategy,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A position whose account key is non-null and carries a different account id makes the
        // whole split yield SubgroupsDistribution.EMPTY; positions with a null key are accepted.
        if (!arePositionsValidForSplitting(account, positions)) {
            externalEdtConsumer.accept(SubgroupsDistribution.EMPTY);
            return;
        }

        // Taken from the list when one of its entries is unallocated, otherwise created for this
        // account id; it receives every order and balance no custom subgroup claims.
        PositionsSubgroup unallocatedSubgroup = getUnallocatedSubgroup(account.getAccountId(), subgroups);
        // skip split process if empty subgroups list was specified or only unallocated positions subgroup was used
        if (subgroups.isEmpty() || subgroups.size() == 1 && subgroups.get(0) == unallocatedSubgroup) {
            // Nothing to split, so the source account itself is returned under the unallocated id
            // with empty split sets. The size check compares by reference against the subgroup
            // just found in the list.
            SubgroupsDistribution
                result = new SubgroupsDistribution(
                Collections.singletonMap(unallocatedSubgroup.getSubgroupId(), account),
                Collections.emptySet(), Collections.emptySet());
            externalEdtConsumer.accept(result);
            return;
        }

        Map<PositionsSubgroup, List<Position>> subgroupsToPositions = new HashMap<>();

        // Orders are copied and each one ends up in at most one subgroup's list; the unclaimed
        // rest goes to the unallocated subgroup.
        Map<PositionsSubgroup, List<OrderData>> ordersBySubgroups = splitOrders(subgroups, account);
        // Per subgroup, maps an underlying symbol to the instruments of its working-order legs.
        // splitOrders puts an entry for every listed subgroup and for the unallocated one, so the
        // lookups below find a map.
        Map<PositionsSubgroup, Map<String, Set<Instrument>>> symbolsOfWorkingOrders =
            getSymbolsOfWorkingOrders(ordersBySubgroups);

        // Maps each instrument to its whole account balance. totalBalancesRemains starts as a copy
        // and shrinks as amounts are handed out. balanceRemains carries unplaced amounts from one
        // merge to the next.
        Map<Instrument, Double> totalBalances = calculateTotalBalances(positions);
        Map<Instrument, Double> totalBalancesRemains = new HashMap<>(totalBalances);
        Map<Instrument, Double> balanceRemains = new HashMap<>();

        // A symbol goes into assignedPositions/assignedBalances the first time it lands in a built
        // position. It is copied into splittedPositions/splittedBalances when it lands in a second
        // one.
        Set<String> assignedPositions = new HashSet<>();
        Set<String> assignedBalances = new HashSet<>();
        Set<String> splittedPositions = new HashSet<>();
        Set<String> splittedBalances = new HashSet<>();
        // Taken before any rebuilding and appended unchanged to the others list at the end.
        Set<Position> emptyPositions = getEmptyPositions(positions);

        // Positions with a single zero balance and no working orders have no quantity to divide,
        // so they go whole to one subgroup now and are skipped by both passes below.
        splitNotEmptyPositionsWithZeroBalance(subgroups, positions, subgroupsToPositions, unallocatedSubgroup);

        // List order matters: earlier custom subgroups consume totalBalancesRemains first and
        // remove their balances from the positions, so later subgroups see only what is left.
        for (PositionsSubgroup subgroup : subgroups) {
            if (!PositionsSubgroup.isCustomSubgroup(subgroup))
                continue;

            Set<Long> subgroupTransfers = new HashSet<>(subgroup.getTransfersIds());
            List<Position> subgroupPositions = new ArrayList<>();
            // Starts from the zero-balance positions already given to this subgroup, so they are
            // not lost when the entry is replaced at the end of the iteration.
            List<Position> previouslySplittedPositions = subgroupsToPositions.get(subgroup);
            if (previouslySplittedPositions != null) {
                subgroupPositions.addAll(previouslySplittedPositions);
            }

            for (int i = 0; i < positions.size(); i++) {
                Position position = positions.get(i);

                if (isNotEmptyPositionWithZeroBalance(position)) {
                    continue;
                }

                List<Balance> balances = position.getBalancesByTradeTime();
                // A balance belongs to this subgroup when any one of its adjustments carries one
                // of the subgroup's transfer ids.
                List<Balance> balancesOfThisSubgroup = getBalancesForSubgroup(balances, subgroupTransfers);

                Set<String> underlyingSymbols = symbolsOfWorkingOrders.get(subgroup).keySet();

                // The subgroup gets a position for this underlying if it owns balances there or
                // has working orders on that underlying symbol.
                if (subgroupHasPosition(underlyingSymbols, position, balancesOfThisSubgroup)) {
                    Instrument underlying = position.getUnderlyingInstrument();

                    Map<String, Set<Instrument>> instruments = symbolsOfWorkingOrders.get(subgroup);
                    // Built in distribution mode (false), so the amounts are capped against the
                    // shared totals and any excess is carried forward in balanceRemains.
                    Position positionOfThisSubgroup = buildPositionFromBalances(underlying,
                        account, balancesOfThisSubgroup, instruments,
                        totalBalances, totalBalancesRemains, balanceRemains, coercedStrikeCalculator, false);

                    if (!positionOfThisSubgroup.isEmpty()) {
                        storeSplittedPositions(splittedPositions, splittedBalances,
                            assignedPositions, assignedBalances, underlying, balancesOfThisSubgroup);

                        subgroupPositions.add(positionOfThisSubgroup);
                    }

                    // Removes the claimed balances so neither the next custom subgroup nor the
                    // final others pass sees them again.
                    balances.removeAll(balancesOfThisSubgroup);
                    // 1. create a position from all remaining balances;
                    // 2. create a position for 'Others' subgroup;
                    // 3. update the distribution repartition list with the created position
                    Map<String, Set<Instrument>> otherInstruments =
                        symbolsOfWorkingOrders.get(unallocatedSubgroup);
                    // The leftover balances are only merged, not distributed (true), so building
                    // this intermediate position does not draw down the shared totals. It replaces
                    // the list entry so later iterations start from it.
                    Position remainingPosition = buildPositionFromBalances(underlying,
                        account, balances, otherInstruments,
                        totalBalances, totalBalancesRemains, balanceRemains, coercedStrikeCalculator, true);
                    positions.set(i, remainingPosition);
                }

            }

            subgroupsToPositions.put(subgroup, subgroupPositions);
        }

        List<Position> othersPositions = new ArrayList<>();
        // Zero-balance positions whose latest matching transfer belongs to no custom subgroup were
        // filed under the unallocated subgroup and are picked up here.
        List<Position> previouslySplittedPositions = subgroupsToPositions.get(unallocatedSubgroup);
        if (previouslySplittedPositions != null) {
            othersPositions.addAll(previouslySplittedPositions);
        }

        // Second pass in distribution mode: whatever remains in each position, including amounts
        // left in totalBalancesRemains, is assigned to the unallocated side.
        for (Position position : positions) {
            if (isNotEmptyPositionWithZeroBalance(position)) {
                continue;
            }

            List<Balance> balances = position.getBalancesByTradeTime();

            Instrument underlying = position.getUnderlyingInstrument();

            Map<String, Set<Instrument>> instruments = symbolsOfWorkingOrders.get(unallocatedSubgroup);
            Position positionOfThisSubgroup = buildPositionFromBalances(underlying, account, balances,
                instruments, totalBalances, totalBalancesRemains, balanceRemains,
                coercedStrikeCalculator, false);

            if (!positionOfThisSubgroup.isEmpty()) {
                storeSplittedPositions(splittedPositions, splittedBalances,
                    assignedPositions, assignedBalances, underlying, balances);

                othersPositions.add(positionOfThisSubgroup);
            }
        }

        othersPositions.addAll(emptyPositions);
        // The combined unallocated list is stored under the PositionsSubgroup.OTHERS key, and the
        // account built for it is keyed by that subgroup's id.
        subgroupsToPositions.put(PositionsSubgroup.OTHERS, othersPositions);

        // Wraps the finished accounts together with the split-symbol sets, so the same hand-off
        // serves both the direct path and the remargining path.
        Consumer<Map<Long, Account>> consumer = accountsForSubgroups -> {
            SubgroupsDistribution subgroupsDistribution =
                new SubgroupsDistribution(accountsForSubgroups, splittedPositions, splittedBalances,
                isMarginRequired);
            externalEdtConsumer.accept(subgroupsDistribution);
        };

        Map<Long, Account> subgroupAccountsMap = createNonMarginedAccountsForSubgroups(marginingContext.getTimingContext(),
            account, subgroupsToPositions, ordersBySubgroups);

        // Remargining goes through the execution strategy, which passes the result on to the
        // consumer; without margining the consumer is called right away on the current thread.
        if (isMarginRequired) {
            remarginAccounts(currencyConverter, marginingContext, subgroupAccountsMap,
                consumer, executionStrategy, coercedStrikeCalculator);
        } else {
            consumer.accept(subgroupAccountsMap);
        }

    }

    /*
    since empty positions have no transfers, we should link them directly
     */
    private static void splitNotEmptyPositionsWithZeroBalance(List<PositionsSubgroup> subgroups, List<Position> positions,
        Map<PositionsSubgroup, List<Position>> subgroupsToPositions, PositionsSubgroup unallocatedSubgroup)
    {
        for (Position position : positions) {
            // Each such position is filed under the subgroup chosen by transfer time;
            // getOrDefault-style creation keeps zero-balance positions of several underlyings in
            // one list.
            if (isNotEmptyPositionWithZeroBalance(position)) {

                PositionsSubgroup oldestSubgroup = getSubgroupWithOldestTradeForPosition(subgroups, unallocatedSubgroup, position);

                List<Position> positionsList = subgroupsToPositions.get(oldestSubgroup);
                if (positionsList == null) {
                    positionsList = new ArrayList<>();
                    subgroupsToPositions.put(oldestSubgroup, positionsList);
                }
                positionsList.add(position);
            }
        }
    }

    /**
     * Returns the subgroup whose transfer has the greatest adjustment time among the position's balances,
     * or the unallocated subgroup if none matches.
     */
    private static PositionsSubgroup getSubgroupWithOldestTradeForPosition(List<PositionsSubgroup> subgroups,
        PositionsSubgroup unallocatedSubgroup, Position position)
    {
        // Starts at zero with a strict comparison, so only adjustments with a positive time count,
        // and on equal times the subgroup earlier in the list keeps the position. Example:
        // transfers of A at time 100 and B at 200 pick B; with no matching transfer it stays
        // unallocated.
        long oldestTime = 0;
        PositionsSubgroup oldestSubgroup = unallocatedSubgroup;
        for (PositionsSubgroup subgroup : subgroups) {
            Set<Long> subgroupTransfers = new HashSet<>(subgroup.getTransfersIds());
            List<Balance> balances = position.getBalancesByTradeTime();
            for (Balance balance : balances) {
                int adjustmentCount = balance.getAdjustmentCount();
                for (int j = 0; j < adjustmentCount; j++) {
                    BalanceAdjustment adjustment = balance.getAdjustment(j);
                    if (subgroupTransfers.contains(adjustment.getTransferId()) && oldestTime < adjustment.getTime()) {
                        oldestTime = adjustment.getTime();
                        oldestSubgroup = subgroup;
                    }
                }
            }
        }
        return oldestSubgroup;
    }

    /**
     * True only for a non-empty position with exactly one balance that is zero within TosMath
     * tolerance and has no working orders.
     */
    private static boolean isNotEmptyPositionWithZeroBalance(Position position) {
        return !position.isEmpty() &&
            position.getBalanceCount() == 1 &&
            TosMath.equals(position.getBalance(0).getBalance(), 0) &&
            !position.getBalance(0).hasWorkingOrders();
    }

    /**
     * Example: AAPL built first for subgroup A goes into assignedPositions. When a non-empty AAPL
     * position is built later for subgroup B or the others, AAPL is added to splittedPositions.
     * The same is done for each balance symbol.
     */
    private static void storeSplittedPositions(Set<String> splittedPositions, Set<String> splittedBalances,
        Set<String> assignedPositions, Set<String> assignedBalances, Instrument underlying,
        List<Balance> balancesOfThisSubgroup)
    {
        Set<String> symbolsOfBalances = getSymbolsOfBalances(balancesOfThisSubgroup);
        String underlyingSymbol = underlying.getSymbol();
        if (assignedPositions.contains(underlyingSymbol)) {
            splittedPositions.add(underlyingSymbol);
        } else {
            assignedPositions.add(underlyingSymbol);
        }
        for (String balanceSymbol : symbolsOfBalances) {
            if (assignedBalances.contains(balanceSymbol)) {
                splittedBalances.add(balanceSymbol);
            } else {
                assignedBalances.add(balanceSymbol);
            }
        }
    }

    /**
     * When the same instrument appears in more than one balance, the later put overwrites the
     * earlier, so the map keeps the last value seen.
     */
    private static Map<Instrument, Double> calculateTotalBalances(List<Position> positions) {
        Map<Instrument, Double> totalBalances = new HashMap<>();
        for (int i = 0; i < positions.size(); i++) {
            Position position = positions.get(i);
            for (int j = 0; j < position.getBalanceCount(); j++) {
                Balance balance = position.getBalance(j);
                totalBalances.put(balance.getInstrument(), balance.getBalance());
            }
        }
        return totalBalances;
    }

    private static boolean subgroupHasPosition(Set<String> underlyingSymbols, Position position,
        List<Balance> balancesOfThisSubgroup)
    {
        // Owning any balance is enough. Otherwise only a working order on the position's
        // underlying symbol brings the subgroup in.
        if (!balancesOfThisSubgroup.isEmpty()) {
            return true;
        }

        String symbolOfSubgroup = position.getUnderlyingInstrument().getSymbol();
        return underlyingSymbols.contains(symbolOfSubgroup);
    }

    /**
     * An empty list counts as valid.
     */
    private static boolean arePositionsValidForSplitting(Account account, List<Position> positions) {
        for (Position position : positions) {
            AccountKey positionKey = position.getAccountKey();
            if (positionKey != null && positionKey.getAccountId() != account.getAccountId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges and distributes the balances, puts the non-empty ones into a fresh position for the
     * account, adds zero placeholders for instruments with working orders, then copies cost
     * details from the account's existing position.
     */
    private static Position buildPositionFromBalances(
        Instrument underlying, Account account,
        List<Balance> balances,
        Map<String, Set<Instrument>> symbolsOfWorkingOrders,
        Map<Instrument, Double> totalBalances,
        Map<Instrument, Double> totalBalancesRemains,
        Map<Instrument, Double> balancesRemains,
        CoercedStrikeCalculator coercedStrikeCalculator,
        boolean noDistribution)
    {
        List<Balance> mergedBalances = mergeBalancesWithTheSameInstrument(balances,
            symbolsOfWorkingOrders.values(), totalBalances,
            totalBalancesRemains, balancesRemains, noDistribution);

        Position position = new Position(underlying);
        position.setAccountKey(account.getAccountKey());
        position.setCoercedStrikeCalculator(coercedStrikeCalculator);

        addMergedBalancesToPosition(mergedBalances, position);

        // Includes symbols of merged balances that were skipped as empty, so those instruments are
        // not added again as working-order placeholders.
        Set<String> alreadyAdded = getSymbolsOfBalances(mergedBalances);

        addBalancesForWorkingOrders(underlying, symbolsOfWorkingOrders, position, alreadyAdded);

        copyFromOldPosition(underlying, account, position);

        return position;
    }

    private static Set<String> getSymbolsOfBalances(List<Balance> mergedBalances) {
        Set<String> alreadyAdded = new HashSet<>();
        for (Balance mergedBalance : mergedBalances) {
            alreadyAdded.add(mergedBalance.getSymbol());
        }
        return alreadyAdded;
    }

    private static void addMergedBalancesToPosition(
        List<Balance> mergedBalances, Position position)
    {
        for (Balance balance : mergedBalances) {
            if (!balance.isEmpty()) {
                position.putBalance(balance);
            }
        }
    }

    private static void addBalancesForWorkingOrders(Instrument underlying,
        Map<String, Set<Instrument>> symbolsOfWorkingOrders,
        Position position, Set<String> alreadyAdded)
    {
        Set<Instrument> instrumentsWithWorkingOrders = symbolsOfWorkingOrders.get(underlying.getSymbol());
        // A missing or empty instrument set means this underlying has no working orders in the
        // chosen subgroup's order map.
        boolean hasWorkingOrders = instrumentsWithWorkingOrders != null && !instrumentsWithWorkingOrders.isEmpty();
        Set<String> symbolsOfInstruments = getSymbolsOfInstruments(instrumentsWithWorkingOrders);
        boolean underlyingAdded = alreadyAdded.contains(underlying.getSymbol());
        // add not filled working orders for derivatives
        if (hasWorkingOrders) {
            for (Instrument instrument : instrumentsWithWorkingOrders) {
                underlyingAdded |= getBalanceForInstrument(underlying, position,
                    alreadyAdded, instrument);
            }
        }
        // The position always ends up with a balance entry for the underlying, added here as a
        // zero balance when neither the merged balances nor the order placeholders supplied it.
        if (!underlyingAdded) {
            addBalanceForUnderlying(underlying, position, hasWorkingOrders, symbolsOfInstruments);
        }
    }

    private static boolean getBalanceForInstrument(Instrument underlying,
        Position position, Set<String> alreadyAdded,
        Instrument instrumentWithWorkingOrders)
    {
        boolean underlyingAdded = false;
        // Only instruments not yet in the position get a zero placeholder flagged as having
        // working orders. The return value tells whether that placeholder was the underlying
        // itself.
        if (!alreadyAdded.contains(instrumentWithWorkingOrders.getSymbol())) {
            Balance emptyBalance = new Balance.Builder()
                .setInstrument(instrumentWithWorkingOrders)
                .setHasWorkingOrders(true)
                .build();
            Balance emptyBalanceSummary = new Balance.Builder(emptyBalance).build();
            position.putBalance(emptyBalanceSummary);
            if (instrumentWithWorkingOrders.getSymbol().equals(underlying.getSymbol())) {
                underlyingAdded = true;
            }
        }
        return underlyingAdded;
    }

    private static void addBalanceForUnderlying(Instrument underlying,
        Position position, boolean hasWorkingOrders,
        Set<String> symbolsOfInstruments)
    {
        Balance emptyBalance = new Balance.Builder().setInstrument(underlying)
            .setHasWorkingOrders(hasWorkingOrders && symbolsOfInstruments.contains(underlying.getSymbol()))
            .build();
        Balance emptyBalanceSummary = new Balance.Builder(emptyBalance).build();
        position.putBalance(emptyBalanceSummary);
    }

    private static Set<String> getSymbolsOfInstruments(Collection<Instrument> instruments) {
        // Null stands for no working orders and yields an empty set, so the caller needs no null
        // check.
        if (instruments == null) {
            return Collections.emptySet();
        }

        Set<String> symbols = new HashSet<>();
        for (Instrument instrument : instruments) {
            symbols.add(instrument.getSymbol());
        }
        return symbols;
    }

    private static void copyFromOldPosition(Instrument underlying,
        Account account, Position position)
    {
        // Looked up by underlying symbol on the source account. With no match, the new position
        // keeps whatever cost details its own constructor gives.
        Position oldPosition = account.getPosition(underlying.getSymbol());
        if (oldPosition != null) {
            position.setDetailedYearCost(oldPosition.getDetailedYearCost());
            // Costs are copied per balance instrument in the new position, including the zero
            // placeholders added for working orders.
            for (int i = 0; i < position.getBalanceCount(); i++) {
                Balance balance = position.getBalance(i);
                Instrument balanceInstrument = balance.getInstrument();
                ConvertibleParam oldDetailedBalanceCost = oldPosition.getDetailedBalanceCost(balanceInstrument);
                position.setDetailedBalanceCost(balanceInstrument, oldDetailedBalanceCost);
            }
        }
    }

    private static List<Balance> getBalancesForSubgroup(List<Balance> balances, Set<Long> subgroupTransfers) {
        List<Balance> balancesOfThisSubgroup = new ArrayList<>();
        for (Balance balance : balances) {
            // Scans in the order given by getBalancesByTradeTime, so the result keeps trade-time
            // order.
            if (isBalanceBelongsToSubgroup(balance, subgroupTransfers)) {
                balancesOfThisSubgroup.add(balance);
            }
        }
        return balancesOfThisSubgroup;
    }

    private static boolean isBalanceBelongsToSubgroup(Balance balance, Set<Long> subgroupTransfers) {
        int adjustmentCount = balance.getAdjustmentCount();
        for (int j = 0; j < adjustmentCount; j++) {
            BalanceAdjustment adjustment = balance.getAdjustment(j);
            if (subgroupTransfers.contains(adjustment.getTransferId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accumulates balances with the same instrument from the given position.
     * @param balances balances being accumulated
     * @param instrumentsOfWorkingOrders instruments, which has working orders in the position's underlying group
     * @param totalBalances a map which contains a position balance for each balance instrument in the positions
     * @param totalBalancesRemains remaining balance (scaled) after balance splitting for each instrument
     *                             in the position. At the beginning, it is a copy of the previous argument.
     * @param balancesRemains remaining balances that has not been assigned in previous iterations
     * @param noDistribution true if no need to split all balances among subgroups, it just merges similar balances
     * @return result a list of the accumulated balances
     */
    private static List<Balance> mergeBalancesWithTheSameInstrument(List<Balance> balances,
        Collection<Set<Instrument>> instrumentsOfWorkingOrders,
        Map<Instrument, Double> totalBalances,
        Map<Instrument, Double> totalBalancesRemains,
        Map<Instrument, Double> balancesRemains,
        boolean noDistribution)
    {
        // Collects leg symbols across every underlying in the map, so a balance is flagged when
        // any working order in that subgroup trades its instrument.
        Set<String> symbols = new HashSet<>();
        for (Set<Instrument> instruments : instrumentsOfWorkingOrders) {
            for (Instrument instrument : instruments) {
                symbols.add(instrument.getSymbol());
            }
        }

        // Keyed by instrument id: the first balance of an instrument seeds a builder via
        // createBuilderWithPrevDayPrice, and every balance, the first included, is then added to
        // it.
        Map<Integer, Balance.Builder> balanceBuilders = new HashMap<>();
        for (Balance balance : balances) {
            Instrument instrument = balance.getInstrument();
            int instrumentId = instrument.getInstrumentId();
            String instrumentSymbol = instrument.getSymbol();
            Balance.Builder summaryBuilder = balanceBuilders.get(instrumentId);
            if (summaryBuilder == null) {
                summaryBuilder = balance.createBuilderWithPrevDayPrice();
                balanceBuilders.put(instrumentId, summaryBuilder);
            }
            Balance.Builder builder = new Balance.Builder(balance);
            // fill hasWorkingOrders field
            builder.setHasWorkingOrders(symbols.contains(instrumentSymbol));
            summaryBuilder.add(builder.build());
        }

        // Merge-only mode returns one balance per instrument and leaves all three totals maps
        // untouched.
        if (noDistribution) {
            List<Balance> result = new ArrayList<>();
            for (Balance.Builder balanceBuilder : balanceBuilders.values()) {
                result.add(balanceBuilder.build());
            }
            return result;
        }

        // Scale down a new balance according to totalBalanceRemain and
        // add a not allocated part of the new balance (if any) for either
        // balancesRemain collected from previous pairs [instrument - balance] or
        // the new balance for next totalBalance.
        List<Balance> result = new ArrayList<>();
        for (Balance.Builder balanceBuilder : balanceBuilders.values()) {
            Balance newBalance = balanceBuilder.build();
            Instrument instrument = newBalance.getInstrument();
            Double totalBalance = totalBalances.get(instrument);
            Double totalBalanceRemain = totalBalancesRemains.get(instrument);
            // A missing entry means the instrument was not in the split positions, or a zero total
            // was already removed below, so no balance is produced for it.
            if (totalBalance == null || totalBalanceRemain == null) {
                continue;
            }

            // A zero total is handed out only once: the first caller gets a zero balance and both
            // map entries are removed, so later calls skip the instrument.
            if (TosMath.equals(totalBalance, 0.0)) {
                totalBalances.remove(instrument);
                totalBalancesRemains.remove(instrument);
                result.add(scaleBalance(newBalance, 0.0));
            } else {
                // Amounts left over by earlier merges are added to this balance first. Example: -3
                // carried from an earlier subgroup plus 5 here gives 2.
                Double remainingBalance = balancesRemains.remove(instrument);
                if (remainingBalance != null && !TosMath.equals(remainingBalance, 0.0)) {
                    newBalance = scaleBalance(newBalance, (newBalance.getBalance() + remainingBalance));
                }
                // Because the total is non-zero, a zero product means the merged balance is zero.
                // It is dropped unless it has working orders, in which case it is kept as a zero
                // entry and also recorded as carry.
                if (TosMath.equals(totalBalance * newBalance.getBalance(), 0.0)) {
                    if (!newBalance.hasWorkingOrders()) {
                        continue;
                    }
                    balancesRemains.put(instrument, newBalance.getBalance());
                } else if (totalBalance * newBalance.getBalance() < 0.0) {
                    balancesRemains.put(instrument, newBalance.getBalance());
                    continue;
                }

                // Caps the placed amount at what is left of the total. Example: total 10 with 4
                // remaining and a balance of 7 places 4, carries 3, and leaves 0 remaining.
                if (Math.abs(totalBalanceRemain) < Math.abs(newBalance.getBalance())) {
                    balancesRemains.put(instrument, newBalance.getBalance() - totalBalanceRemain);
                    newBalance = scaleBalance(newBalance, totalBalanceRemain);
                }
                result.add(newBalance);
                totalBalancesRemains.put(instrument, totalBalanceRemain - newBalance.getBalance());
            }
        }
        return result;
    }

    /**
     * Distributes the working orders among subgroups.
     */
    private static Map<PositionsSubgroup, List<OrderData>> splitOrders(Collection<PositionsSubgroup> subgroups,
        Account account)
    {
        // Works on copies, so the shared order book is never changed by the split.
        List<OrderData> orders = new ArrayList<>();
        List<OrderData> allOrders = account.getOrderBook().getWorkingOrders();
        for (OrderData order : allOrders) {
            orders.add(new OrderData(order));
        }

        Map<PositionsSubgroup, List<OrderData>> ordersBySubgroups = new HashMap<>();
        // Each order is removed from the pool when claimed, so an id listed by two subgroups goes
        // only to the first one iterated.
        for (PositionsSubgroup subgroup : subgroups) {
            ordersBySubgroups.put(subgroup, removeOrdersOfSubgroup(subgroup, orders));
        }

        // Orders no subgroup claimed go to the unallocated subgroup; this put replaces any list
        // stored earlier under that key.
        ordersBySubgroups.put(getUnallocatedSubgroup(account.getAccountId(), subgroups), orders);

        return ordersBySubgroups;
    }

    private static List<OrderData> removeOrdersOfSubgroup(PositionsSubgroup subgroup, List<OrderData> orders) {
        Set<Long> subgroupOrdersIds = new HashSet<>(subgroup.getOrdersIds());
        List<OrderData> ordersOfSubgroup = new ArrayList<>();
        for (OrderData order : orders) {
            if (subgroupOrdersIds.contains(order.getOrderId())) {
                ordersOfSubgroup.add(order);
            }
        }
        orders.removeAll(ordersOfSubgroup);
        return ordersOfSubgroup;
    }

    private static Map<Long, Account> createNonMarginedAccountsForSubgroups(TimingContext timingContext,
        Account account,
        Map<PositionsSubgroup, List<Position>> positionsBySubgroups,
        Map<PositionsSubgroup, List<OrderData>> ordersBySubgroups)
    {
        Map<Long, Account> subgroupAccountsMap = new HashMap<>();
        // One account per map entry, keyed by subgroup id. The order list is looked up with the
        // same subgroup key used for the positions.
        for (Map.Entry<PositionsSubgroup, List<Position>> entry : positionsBySubgroups.entrySet()) {
            PositionsSubgroup subgroup = entry.getKey();
            List<Position> positions = entry.getValue();
            // Keyed by underlying symbol, so when two positions of one subgroup share an
            // underlying, the later one replaces the earlier.
            Map<String, Position> positionsBySymbols = mapSymbolsToPositions(positions);
            List<OrderData> ordersOfThisSubgroup = ordersBySubgroups.get(subgroup);
            Account accountForThisSubgroup =
                createAccountForSubgroup(timingContext,
                    account,
                    positionsBySymbols,
                    ordersOfThisSubgroup);

            subgroupAccountsMap.put(subgroup.getSubgroupId(), accountForThisSubgroup);
        }

        return subgroupAccountsMap;
    }

    private static void remarginAccounts(CurrencyConverter currencyConverter, TosMarginingContext marginingContext,
        Map<Long, Account> subgroupAccountsMap, Consumer<Map<Long, Account>> externalEdtConsumer,
        SupplierConsumerExecutionStrategy executionStrategy, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // All remargining happens inside the supplier, so it runs wherever the execution strategy
        // runs suppliers. The accounts are changed in place and the same map is returned.
        Supplier<Map<Long, Account>> supplier = () -> {
            subgroupAccountsMap.values().forEach(
                subgroupAccount -> new AccountCalculator(coercedStrikeCalculator, true).remargin(currencyConverter, marginingContext, subgroupAccount,
                    MarginingResultType.DISSECTION, true)
            );

            return subgroupAccountsMap;
        };

        executionStrategy.execute(supplier, externalEdtConsumer);
    }

    private static Account createAccountForSubgroup(TimingContext timingContext,
        Account sourceAccount,
        Map<String, Position> positionsBySymbols,
        List<OrderData> orders)
    {
        // The new account copies the source's identity, day id, running values and derived
        // properties, but holds only this subgroup's positions and an order book built from its
        // orders.
        AccountIdentity accountIdentity = new AccountIdentity.Builder(sourceAccount.getIdentity()).build();
        CalculatedRunningValues calculatedRunningValues = new CalculatedRunningValues();
        // The running values are copied with the flag set to true, and the derived properties keep
        // the source account's currency instrument.
        calculatedRunningValues.copyFrom(sourceAccount.getSummary().getCalculatedRunningValues(), true);
        Instrument currencyInstrument = sourceAccount.getAccountDerivedProperties().getCurrencyInstrument();
        AccountDerivedProperties accountDerivedProperties = new AccountDerivedProperties(currencyInstrument);
        accountDerivedProperties.copyFrom(sourceAccount.getAccountDerivedProperties());
        return Account.createAccount(accountIdentity, sourceAccount.getDayId(), calculatedRunningValues,
            accountDerivedProperties, positionsBySymbols, null, OrderBook.createOrderBook(orders, timingContext));
    }

    /**
     * Used to give each subgroup account its positions keyed by underlying symbol.
     */
    private static Map<String, Position> mapSymbolsToPositions(List<Position> positions) {
        Map<String, Position> positionsBySymbols = new HashMap<>();
        for (Position position : positions) {
            positionsBySymbols.put(position.getUnderlyingSymbol(), position);
        }
        return positionsBySymbols;
    }

    /**
     * Leg instruments are grouped by their own underlying symbol, which is the key
     * addBalancesForWorkingOrders uses with a position's underlying.
     */
    private static Map<PositionsSubgroup, Map<String, Set<Instrument>>> getSymbolsOfWorkingOrders(
        Map<PositionsSubgroup, List<OrderData>> ordersBySubgroups)
    {
        Map<PositionsSubgroup, Map<String, Set<Instrument>>> result = new HashMap<>();
        for (Map.Entry<PositionsSubgroup, List<OrderData>> entry : ordersBySubgroups.entrySet()) {
            Map<String, Set<Instrument>> symbolsMap = new HashMap<>();
            List<OrderData> workingOrders = entry.getValue();
            for (OrderData order : workingOrders) {
                List<OrderLeg> legs = order.getLegs();
                for (OrderLeg leg : legs) {
                    String underlyingSymbol = leg.getInstrument().getUnderlyingSymbol();
                    Set<Instrument> symbols = symbolsMap.get(underlyingSymbol);

                    if (symbols == null) {
                        // Creates the set the first time an underlying symbol is met; later legs
                        // with that underlying add to the same set.
                        symbolsMap.put(underlyingSymbol, symbols = new HashSet<>());
                    }

                    symbols.add(leg.getInstrument());
                }
            }
            result.put(entry.getKey(), symbolsMap);
        }
        return result;
    }

    /**
     * Sets the balance to the given amount and scales yesterday balance and today cost by
     * amount/old. Example: balance 4, yesterday 2, cost 100 scaled to 2 gives ratio 0.5, yesterday
     * 1, cost 50.
     */
    private static Balance scaleBalance(Balance oldBalance, double amount) {
        double oldYesterdayBalance = oldBalance.getYesterdayBalance();
        double oldBalanceValue = oldBalance.getBalance();

        // When either amount is zero the ratio is 1.0. Scaling to zero therefore zeroes the
        // balance but keeps yesterday balance and today cost unchanged, and it avoids a division
        // by zero.
        double amountRatio = (!TosMath.isZero(amount) && !TosMath.isZero(oldBalanceValue)) ?
            amount / oldBalanceValue : 1.0;
        double yesterdayBalance = oldYesterdayBalance * amountRatio;
        double todayCost = oldBalance.getTodayCost() * amountRatio;

        return oldBalance.createBuilderWithPrevDayPrice()
            .setInstrument(oldBalance.getInstrument())
            .setBalance(amount)
            .setTodayCost(todayCost)
            .setVersion(oldBalance.getVersion())
            .setYesterdayBalance(yesterdayBalance)
            .setAdjustments(oldBalance.getAdjustments())
            .setHasWorkingOrders(oldBalance.hasWorkingOrders())
            .setCostCalcMethod(oldBalance.getCostCalcMethod())
            .build();
    }

    private static Set<Position> getEmptyPositions(List<Position> positions) {
        Set<Position> emptyPositions = new HashSet<>();
        for (Position position : positions) {
            // Empty positions bypass both passes, so the others account still lists them.
            if (position.isEmpty()) {
                emptyPositions.add(position);
            }
        }
        return emptyPositions;
    }

    private static PositionsSubgroup getUnallocatedSubgroup(int accountId, Collection<PositionsSubgroup> subgroups) {
        // The first unallocated entry wins. Without one, a new unallocated subgroup is created for
        // the account on each call.
        for (PositionsSubgroup subgroup : subgroups) {
            if (PositionsSubgroup.isUnallocated(subgroup))
                return subgroup;
        }
        return PositionsSubgroup.createUnallocatedSubgroup(accountId);
    }
}
