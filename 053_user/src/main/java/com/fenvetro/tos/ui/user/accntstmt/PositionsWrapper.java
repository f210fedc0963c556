/*
 * Turns an account's positions into the sorted row entities of an account statement, optionally
 * adding subtotal rows that aggregate positions sharing a key. wrap drives the flow:
 * splitPositions turns raw positions into DistributedPosition items, each item that passes the
 * filter becomes its own header entity via getHeaderEntity, items are grouped in a map by getKey,
 * each group becomes a subtotal entity labelled through getKeyView, and everything is ordered with
 * getComparator. Four ready-made instances choose the behaviour: grouping by underlying symbol, by
 * account key, or by positions subgroup, plus a sorter that builds only single-position rows with
 * no subtotals. The subgroup instance first asks SubgroupsDistributor to split the account's
 * positions among the account's subgroups.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistribution;
import com.fenvetro.tos.positionssubgroups.SubgroupsDistributor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SerialExecutionStrategy;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.SubgroupPositionHeaderEntity;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * K is the grouping key, T the per-position item produced by splitPositions, and E the header
 * entity type the comparator sorts; instances supply the abstract hooks and may replace wrap
 * entirely, as UNDERLYING_SYMBOL_SORTER does.
 */
abstract class PositionsWrapper<K, T extends PositionsWrapper.DistributedPosition, E extends PositionHeaderEntityImpl> {
    /**
     * The format of the aggregating row label, localized via {@link LocalizerHook}.
     */
    private static final String AGGREGATE_DESCRIPTION = LocalizerHook.getString_u(
        "usermonitor.accntstmt.PositionsWrapper.AggregateDescription", "%s Subtotal");

    /**
     * Items whose keys are equal under equals and hashCode share one subtotal row, since keys
     * index a HashMap in wrap.
     */
    protected abstract K getKey(ContextDescriptor cd, T distributedPosition);

    /**
     * Text inserted into the subtotal label; with the default format a key view "A" yields "A
     * Subtotal".
     */
    protected abstract String getKeyView(ContextDescriptor cd, K key);

    /**
     * Orders single rows and subtotal rows together in the final list returned by wrap.
     */
    protected abstract Comparator<E> getComparator(ContextDescriptor cd);

    /**
     * Must return a fresh entity without positions; wrap fills positions in itself and also calls
     * this to create each group's subtotal entity from the group's first item.
     */
    protected abstract E getHeaderEntity(T distributedPosition, ContextDescriptor cd);

    /**
     * Splits account by it's positions with subgroups. If this wrapper doesn't depends of subgroups just wraps {@code Position}s.
     *
     * @param cd       - context descriptor that should be used in processing.
     * @param positions- postions to wrap.
     * @param account  - account of given posotions.
     *
     * @return list of {@code DistributedPosition}s that related with account and it's position distribution by subgroups.
     */
    protected abstract List<T> splitPositions(ContextDescriptor cd, Collection<Position> positions, Account account);


    /**
     * Builds one entity per item that passes the filter (a null filter accepts all), adds subtotal
     * entities per key, then sorts. For example, under UNDERLYING_SYMBOL_WRAPPER positions on
     * underlyings A, A and B give three single rows and one A subtotal, because single-item groups
     * get no subtotal there; ACCOUNT_KEY_WRAPPER would also add a subtotal for B. When
     * historicalPositions is null, every produced entity has its historical positions invalidated
     * instead of set.
     */
    protected List<PositionHeaderEntity> wrap(ContextDescriptor cd, Collection<Position> positions, Account account,
        Collection<Position> historicalPositions, EntityFilter<Instrument> filter)
    {
        // Wrap each position into separate entity and gather all entities to aggregation map.
        List<T> distributedPositions = splitPositions(cd, positions, account);

        List<E> entities = new ArrayList<>();
        Map<K, List<T>> map = new HashMap<>();
        for (T distributedPosition : distributedPositions) {
            Position position = distributedPosition.getPosition();
            // Filtered positions are skipped before both the row and the grouping, so they never
            // enter any subtotal.
            if (filter != null && !filter.accept(position.getUnderlying().getInstrument()))
                continue;

            FullQuote full_quote = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol());

            E phe = getHeaderEntity(distributedPosition, cd);
            // A single row holds exactly one position with its quote at the same index of the
            // parallel array.
            phe.setPositions(Collections.singletonList(position), new FullQuote[]{full_quote});

            if (historicalPositions != null)
                phe.setHistoricalPositions(PositionsWrapperUtils.findHistorical(position, historicalPositions));
            else
                phe.invalidateHistoricalPositions();

            entities.add(phe);

            // Gather position into aggregation table.
            K key = getKey(cd, distributedPosition);
            // Within a group, items keep the order in which splitPositions produced them.
            List<T> list = map.get(key);
            if (list == null)
                map.put(key, list = new ArrayList<>());
            list.add(distributedPosition);
        }

        // Compose aggregated entities and add them into output list.
        for (Map.Entry<K, List<T>> entry : map.entrySet()) {
            // Only the underlying-symbol wrapper drops groups of one; every other instance emits a
            // subtotal even for a single item. Groups are never empty because each list is created
            // right before its first add.
            if (this == UNDERLYING_SYMBOL_WRAPPER && entry.getValue().size() <= 1)
                continue;

            // The subtotal entity is created like a single row from the group's first item, so it
            // takes that item's account.
            E compositeEntity = getHeaderEntity(entry.getValue().get(0), cd);
            prepareSubtotalEntity(cd, entry, compositeEntity);

            if (historicalPositions != null) {
                // Historical positions for a subtotal are selected against the group's whole
                // position list rather than per position.
                compositeEntity.setHistoricalPositions(PositionsWrapperUtils
                    .selectPositions(getPositions(entry), historicalPositions));
            } else
                compositeEntity.invalidateHistoricalPositions();

            // Subtotals are appended after all single rows in HashMap order; only the sort below
            // decides their final place.
            entities.add(compositeEntity);
        }

        // Sort entities with the wrapper-specific comparator.
        Collections.sort(entities, getComparator(cd));

        // Copy sorted entities to output list.
        List<PositionHeaderEntity> result = new ArrayList<>();
        // Copies into a list typed by the PositionHeaderEntity interface, keeping the sorted
        // order.
        for (final PositionHeaderEntityImpl entity : entities) {
            result.add(entity);
        }
        return result;
    }

    /**
     * Marks the entity as a subtotal row holding every position of the group, passes no quotes
     * array, and labels it from the key view.
     */
    protected void prepareSubtotalEntity(ContextDescriptor cd, Map.Entry<K, List<T>> entry, PositionHeaderEntityImpl compositeEntity) {
        List<Position> positions = getPositions(entry);
        compositeEntity.setPositions(positions, null);
        compositeEntity.setSubtotal(true);
        compositeEntity.setType(PositionHeaderEntity.Type.TYPE_SUBTOTALS);
        compositeEntity.setAggregateDescription(String.format(AGGREGATE_DESCRIPTION, getKeyView(cd, entry.getKey())));
    }

    /**
     * Unwraps the group's items to their positions, keeping group order.
     */
    private List<Position> getPositions(Map.Entry<K, List<T>> entry) {
        // Construct positions collection
        List<Position> positions = new ArrayList<>();
        for (T distributedPosition : entry.getValue())
            positions.add(distributedPosition.getPosition());
        return positions;
    }

    /**
     * Groups by underlying symbol and sorts all rows by symbol alone. If a subtotal reports the
     * same symbol as its rows, the stable Collections.sort keeps it after them, because subtotals
     * are appended last.
     */
    public static final PositionsWrapper<String, SimplePosition, PositionHeaderEntityImpl> UNDERLYING_SYMBOL_WRAPPER =
        new PositionsWrapper<String, SimplePosition, PositionHeaderEntityImpl>()
    {
        @Override
        protected String getKey(ContextDescriptor cd, SimplePosition position) {
            return position.getPosition().getUnderlyingSymbol();
        }

        @Override
        protected String getKeyView(ContextDescriptor cd, String key) {
            return key;
        }

        @Override
        protected Comparator<PositionHeaderEntityImpl> getComparator(ContextDescriptor cd) {
            return new Comparator<PositionHeaderEntityImpl>() {
                @Override
                public int compare(PositionHeaderEntityImpl o1, PositionHeaderEntityImpl o2) {
                    return o1.getSymbol().compareTo(o2.getSymbol());
                }
            };
        }

        @Override
        protected PositionHeaderEntityImpl getHeaderEntity(SimplePosition position, ContextDescriptor cd) {
            return createPositionHeaderEntityImpl(position, cd);
        }

        @Override
        protected List<SimplePosition> splitPositions(ContextDescriptor cd, Collection<Position> positions, Account account) {
            return SimplePosition.wrap(positions);
        }
    };

    /**
     * Groups by account key and labels subtotals with the account's display name, passing a null
     * identity when the account cannot be found.
     */
    public static final PositionsWrapper<AccountKey, SimplePosition, PositionHeaderEntityImpl> ACCOUNT_KEY_WRAPPER =
        new PositionsWrapper<AccountKey, SimplePosition, PositionHeaderEntityImpl>()
    {
        @Override
        protected AccountKey getKey(ContextDescriptor cd, SimplePosition position) {
            return position.getPosition().getAccountKey();
        }

        @Override
        protected String getKeyView(ContextDescriptor cd, AccountKey key) {
            Account account = AccountAgent.getAccount(cd, key);
            return AccountStatementHelper.getAccountGUIName(cd, account != null ? account.getIdentity() : null);
        }

        @Override
        protected Comparator<PositionHeaderEntityImpl> getComparator(ContextDescriptor cd) {
            return new Comparator<PositionHeaderEntityImpl>() {
                @Override
                public int compare(PositionHeaderEntityImpl o1, PositionHeaderEntityImpl o2) {
                    // Orders by the account id of each entity's first position ascending, then
                    // single rows before subtotals of the same account, then by symbol; e.g. ids 5
                    // and 7 give 5 - 7 = -2, so account 5 comes first.
                    int i = o1.getPositions().get(0).getAccountKey().getAccountId() -
                        o2.getPositions().get(0).getAccountKey().getAccountId();
                    if (i != 0)
                        return i;
                    if (o1.isSubtotal() && !o2.isSubtotal())
                        return 1;
                    if (!o1.isSubtotal() && o2.isSubtotal())
                        return -1;
                    return o1.getSymbol().compareTo(o2.getSymbol());
                }
            };
        }

        @Override
        protected List<SimplePosition> splitPositions(ContextDescriptor cd, Collection<Position> positions, Account account) {
            return SimplePosition.wrap(positions);
        }

        @Override
        protected PositionHeaderEntityImpl getHeaderEntity(SimplePosition position, ContextDescriptor cd) {
            return createPositionHeaderEntityImpl(position, cd);
        }
    };

    // This one just sorts positions, but do not aggregates them.
    public static final PositionsWrapper<String, SimplePosition, PositionHeaderEntityImpl> UNDERLYING_SYMBOL_SORTER =
        new PositionsWrapper<String, SimplePosition, PositionHeaderEntityImpl>()
    {
        @Override
        protected String getKey(ContextDescriptor cd, SimplePosition position) {
            return position.getPosition().getUnderlyingSymbol();
        }

        @Override
        protected String getKeyView(ContextDescriptor cd, String key) {
            return key;
        }

        @Override
        protected Comparator<PositionHeaderEntityImpl> getComparator(ContextDescriptor cd) {
            return new Comparator<PositionHeaderEntityImpl>() {
                @Override
                public int compare(PositionHeaderEntityImpl o1, PositionHeaderEntityImpl o2) {
                    return o1.getSymbol().compareTo(o2.getSymbol());
                }
            };
        }

        @Override
        protected PositionHeaderEntityImpl getHeaderEntity(SimplePosition position, ContextDescriptor cd) {
            return createPositionHeaderEntityImpl(position, cd);
        }

        @Override
        protected List<SimplePosition> splitPositions(ContextDescriptor cd, Collection<Position> positions, Account account) {
            return SimplePosition.wrap(positions);
        }

        // Replaces the base flow: only single-position rows are made, splitPositions, getKey and
        // getHeaderEntity are not called, and the rows are plain PositionHeaderEntityImpl
        // instances rather than the subclass the other wrappers create.
        @Override
        protected List<PositionHeaderEntity> wrap(ContextDescriptor cd, Collection<Position> positions,
            Account account, Collection<Position> historicalPositions, EntityFilter<Instrument> filter)
        {
            List<PositionHeaderEntityImpl> entities = new ArrayList<>();
            for (Position position : positions) {
                if (filter != null && !filter.accept(position.getUnderlying().getInstrument()))
                    continue;

                FullQuote full_quote = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol());

                // The account comes from each position's own key, not from the account argument.
                PositionHeaderEntityImpl phe = new PositionHeaderEntityImpl(AccountAgent.getAccount(cd,
                    position.getAccountKey()), CurrencyConverterProperty.getCurrencyConverter(cd), null);
                phe.setPositions(Collections.singletonList(position), new FullQuote[] {full_quote});

                if (historicalPositions != null)
                    phe.setHistoricalPositions(PositionsWrapperUtils.findHistorical(position, historicalPositions));
                else
                    phe.invalidateHistoricalPositions();

                entities.add(phe);
            }
            // Sort entities by underlying symbol.
            Collections.sort(entities, getComparator(cd));

            // Copy sorted entities to output list.
            List<PositionHeaderEntity> result = new ArrayList<>();
            for (PositionHeaderEntity entity : entities) {
                result.add(entity);
            }
            return result;
        }
    };

    /**
     * Groups by positions subgroup; its items come from distributing the account among its
     * subgroups, and rows are ordered by the custom subgroup order from PositionsGroupsAgent, then
     * single rows before the subtotal, then by symbol.
     */
    public static final PositionsWrapper<PositionsSubgroup, PositionsSubgroupPosition, SubgroupPositionHeaderEntity>
        POSITIONS_SUBGROUPS_WRAPPER = new PositionsWrapper<PositionsSubgroup, PositionsSubgroupPosition, SubgroupPositionHeaderEntity>()
    {
        @Override
        protected PositionsSubgroup getKey(ContextDescriptor cd, PositionsSubgroupPosition position) {
            return position.getSubgroup();
        }

        @Override
        protected String getKeyView(ContextDescriptor cd, PositionsSubgroup key) {
            return key.getName();
        }

        @Override
        protected Comparator<SubgroupPositionHeaderEntity> getComparator(ContextDescriptor cd) {
            return new Comparator<SubgroupPositionHeaderEntity>() {
                @Override
                public int compare(SubgroupPositionHeaderEntity o1, SubgroupPositionHeaderEntity o2) {
                    PositionsSubgroup subgroup1 = o1.getSubgroup();
                    PositionsSubgroup subgroup2 = o2.getSubgroup();

                    int comparisonResult = PositionsGroupsAgent.getCustomOrderComparator(cd)
                        .compare(subgroup1, subgroup2);

                    if (comparisonResult != 0)
                        return comparisonResult;

                    if (o1.isSubtotal() && !o2.isSubtotal())
                        return 1;
                    if (!o1.isSubtotal() && o2.isSubtotal())
                        return -1;

                    return o1.getSymbol().compareTo(o2.getSymbol());
                }
            };
        }

        @Override
        protected List<PositionsSubgroupPosition> splitPositions(ContextDescriptor cd, Collection<Position> positions, final Account aAccount) {
            // An empty input yields no items; this check also means resolveAccount never receives
            // an empty list from here.
            if (positions.isEmpty())
                return Collections.emptyList();

            // Resolve account to be used in distribution process.
            List<Position> pList = new ArrayList<>(positions);
            // When the first position's account key differs from aAccount's, the account looked up
            // for that key is used instead; a null result means no items at all.
            Account account = resolveAccount(cd, aAccount, pList);

            if (account == null)
                return Collections.emptyList();

            // Account id -1 skips distribution: every input position is placed in
            // PositionsSubgroup.UNDEFINED with the given account.
            if (account.getAccountId() == -1) {
                return wrapPositionsAsUndefined(positions, account);
            }

            List<PositionsSubgroup> subgroups = PositionsGroupsAgent.getPositionsSubgroups(cd, account.getAccountKey());
            GlobalParametersProperty.getGlobalParameters(cd);

            List<Position> positionsList = new ArrayList<>(positions);
            final List<PositionsSubgroupPosition> result = new ArrayList<>();

            // Reads which account each subgroup received, skips subgroups with none, and wraps
            // that account's TOS-system positions together with the resolved account and the
            // subgroup, so items follow the order of the subgroups list.
            Consumer<SubgroupsDistribution> edtConsumer = distribution -> {
                Map<Long, Account> accountDistribution = distribution.getSubgroupsToAccounts();

                for (PositionsSubgroup subgroup : subgroups) {
                    Account distributedAccount = accountDistribution.get(subgroup.getSubgroupId());
                    if(distributedAccount == null){
                        continue;
                    }
                    Collection<Position> positionsOfSubgroup = distributedAccount.getPositionsBySystem(AccountSystem.TOS);
                    for (Position position : positionsOfSubgroup) {
                        result.add(new PositionsSubgroupPosition(position, account, subgroup));
                    }
                }
            };

            // The distributor gets a copy of the input positions; result is returned with whatever
            // the consumer has added by the time this call returns.
            SubgroupsDistributor.splitAccountBySubgroups(CurrencyConverterProperty.getCurrencyConverter(cd),
                MarginingContextProperty.getMarginingContext(cd), subgroups,
                account, positionsList, true, edtConsumer, new SerialExecutionStrategy(),
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)
            );

            return result;
        }

        @Override
        protected SubgroupPositionHeaderEntity getHeaderEntity(PositionsSubgroupPosition position, ContextDescriptor cd) {
            // Only this wrapper tags entities with a subgroup, which both its comparator and
            // PositionHeaderEntityImplExt.equals read.
            SubgroupPositionHeaderEntity entity = createPositionHeaderEntityImpl(position, cd);
            entity.setSubgroup(position.getSubgroup());

            return entity;
        }

        private List<PositionsSubgroupPosition> wrapPositionsAsUndefined(Collection<Position> positions, Account account) {
            List<PositionsSubgroupPosition> result = new ArrayList<>();
            for (Position position : positions) {
                result.add(new PositionsSubgroupPosition(position, account, PositionsSubgroup.UNDEFINED));
            }
            return result;
        }
    };

    /**
     * Shared by the three wrappers that use the base wrap; the account comes from the item's
     * getAccount, which SimplePosition looks up on each call and PositionsSubgroupPosition returns
     * as stored.
     */
    private static SubgroupPositionHeaderEntity createPositionHeaderEntityImpl(DistributedPosition distributedPosition, ContextDescriptor cd) {
        return new PositionHeaderEntityImplExt(distributedPosition.getAccount(cd),
            CurrencyConverterProperty.getCurrencyConverter(cd), null);
    }

    /**
     * Keeps the given account when the list is empty, the account id is -1, the first position has
     * no key, or that key equals the account's key; otherwise returns the account looked up for
     * the first position's key. Only the first position is inspected.
     */
    private static Account resolveAccount(ContextDescriptor cd, Account account, List<Position> positions) {
        if(positions.isEmpty()){
            return account;
        }

        if(account.getAccountId() == -1){
            return account;
        }

        AccountKey positionKey = positions.get(0).getAccountKey();
        if(positionKey == null){
            return account;
        }
        if(positionKey.equals(account.getAccountKey())){
            return account;
        }

        return AccountAgent.getAccount(cd, positionKey);
    }

    /**
     * Describes position related to some account.
     */
    public interface DistributedPosition {

        Position getPosition();

        Account getAccount(ContextDescriptor cd);
    }

    /**
     * Item for wrappers that do not distribute; getAccount performs a fresh lookup by the
     * position's account key every time.
     */
    private static class SimplePosition implements DistributedPosition {
        private final Position position;

        public SimplePosition(Position position) {
            this.position = position;
        }

        @Override
        public Position getPosition() {
            return position;
        }

        @Override
        public Account getAccount(ContextDescriptor cd) {
            return AccountAgent.getAccount(cd, position.getAccountKey());
        }

        public static List<SimplePosition> wrap(Collection<Position> positions) {
            List<SimplePosition> result = new ArrayList<>();
            for (Position position : positions) {
                result.add(new SimplePosition(position));
            }

            return result;
        }
    }

    /**
     * Item produced by subgroup distribution, carrying the resolved account and the subgroup it
     * was assigned to.
     */
    private static class PositionsSubgroupPosition implements DistributedPosition  {
        private final Position position;
        private final Account account;
        private final PositionsSubgroup subgroup;

        public PositionsSubgroupPosition(Position position, Account account, PositionsSubgroup subgroup) {
            this.position = position;
            this.account = account;
            this.subgroup = subgroup;
        }

        @Override
        public Position getPosition() {
            return position;
        }

        @Override
        public Account getAccount(ContextDescriptor cd) {
            return account;
        }

        public PositionsSubgroup getSubgroup() {
            return subgroup;
        }
    }

    /**
     * Row entity created through createPositionHeaderEntityImpl, with equality by content so that
     * two entities built for the same rows compare equal.
     */
    private static class PositionHeaderEntityImplExt extends SubgroupPositionHeaderEntity {
        public PositionHeaderEntityImplExt(Account account, CurrencyConverter currencyConverter, BetaWeightingModel beta_model) {
            super(account, currencyConverter, beta_model);
        }

        @Override
        public boolean equals(Object o) {
            // Equal when both position lists have the same length and, pairwise in order, the same
            // underlying symbol and aid result, and when subgroups are equal and both entities
            // have the same subtotal flag.
            if (!(o instanceof PositionHeaderEntityImplExt))
                return false;

            PositionHeaderEntityImplExt other = (PositionHeaderEntityImplExt)o;

            if (positions.size() != other.positions.size())
                return false;

            for (int i = 0; i < positions.size(); i++) {
                Position pos1 = positions.get(i);
                Position pos2 = other.positions.get(i);
                if (!pos1.getUnderlyingSymbol().equals(pos2.getUnderlyingSymbol()) || aid(pos1) != aid(pos2))
                    return false;
            }

            return getSubgroup().equals(other.getSubgroup()) && isSubtotal() == other.isSubtotal();
        }

        @Override
        public int hashCode() {
            // Folds the same fields that equals compares, so equal entities hash alike; e.g. one
            // position with symbol hash h and aid result a, subgroup hash g, and subtotal true
            // give ((h + a) * 23 + g) * 23 + 1.
            int hash = 0;
            for (Position pos : positions)
                hash = hash * 23 + pos.getUnderlyingSymbol().hashCode() + aid(pos);
            hash = hash * 23 + getSubgroup().hashCode();
            hash = hash * 23 + (isSubtotal() ? 1 : 0);
            return hash;
        }
    }
}
