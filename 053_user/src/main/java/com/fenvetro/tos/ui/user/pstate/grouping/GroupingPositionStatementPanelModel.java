/*
 * Builds and holds three table models for a position statement panel: a one-row header for the
 * position, a multi-row list of balance entities, and a one-row totals row for selected balances.
 * The constructor creates them in that order, using column lists that the size model derives for
 * the acceptor. The header and balance models each get a full quote agent whose subscriptions
 * follow the symbols of their entities. setPosition fills the header, rebuilds the balance
 * entities from a grouping filter, optionally merges them by order ID, and resets the selected
 * totals. recalculatePosition re-applies beta prices to the existing entities and fires change
 * events on all three models.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListStructureListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.PositionFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.PositionSingleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceTableFactory;
import com.fenvetro.tos.ui.user.pstate.PositionBalancesFilter;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementPanelUtil;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * A model that maintains objects and states required for {@link GroupingPositionStatementPanel} presentation and behavior.
 */
class GroupingPositionStatementPanelModel {
    private final ContextDescriptor cd;
    private final Account account;
    private final TosNodeTableModel<PositionHeaderEntityImpl> titleModel;
    private final PositionFullQuoteEntityAgent balanceFqeAgent;
    private final TosNodeTableModel<BalanceEntity> balanceModel;
    private final BetaWeightingModel betaModel;
    private final GroupingPositionStatementSizeModel sizeModel;
    private final PositionAcceptor acceptor;
    private final BalanceTableFactory balanceTableFactory;
    private final TosNodeTableModel<SelectedTotalsBalanceEntity> selectedModel;

    GroupingPositionStatementPanelModel(ContextDescriptor cd, Account account, BetaWeightingModel betaModel,
        GroupingPositionStatementSizeModel sizeModel, PositionAcceptor acceptor,
        BalanceTableFactory balanceTableFactory)
    {
        this.cd = cd;
        this.account = account;
        this.betaModel = betaModel;
        this.sizeModel = sizeModel;
        this.acceptor = acceptor;
        this.balanceTableFactory = balanceTableFactory;

        titleModel = createTitleModel(sizeModel.getColumnList(acceptor, true));
        // Created before the balance model because createMultipleEntitiesModel wires it to the
        // balance list, and balance entities built later in setPosition and groupByOrders look up
        // quotes through its getEntity.
        balanceFqeAgent = new PositionFullQuoteEntityAgent(cd);
        balanceModel = createMultipleEntitiesModel(sizeModel.getBalanceColumnList(acceptor), balanceFqeAgent);
        selectedModel = createSelectedModel(sizeModel.getSelectedColumnList(acceptor));
    }

    /**
     * The header entity takes its quotes from its own single-symbol agent, and a listener on the
     * user properties keeps its ITM mark days in step with the MARK_ITM_POSITION setting,
     * repainting the one-row table on each change.
     */
    private TosNodeTableModel<PositionHeaderEntityImpl> createTitleModel(ColumnList columnList) {
        PositionSingleFullQuoteEntityAgent fqeAgent = new PositionSingleFullQuoteEntityAgent(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        PositionHeaderEntityImpl titleEntity = balanceTableFactory.createPositionHeaderEntity(account, currencyConverter,
            betaModel, fqeAgent::getEntity);
        TosNodeTableModel<PositionHeaderEntityImpl> titleModel = createSingleEntityModel(titleEntity, columnList, fqeAgent);
        cd.addAndFireListener((PropertyKey) UserProperties.KEY, key -> {
            // Notifications for any other key are ignored.
            if (key == UserProperties.KEY) {
                int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
                titleEntity.setMarkITMDays(markItmDays);
                titleModel.fireTableDataChanged();
            }
        });
        return titleModel;
    }

    /**
     * The totals entity starts with an empty list and gets no quote agent, so this model has no
     * quote subscription of its own.
     */
    private TosNodeTableModel<SelectedTotalsBalanceEntity> createSelectedModel(ColumnList columnList) {
        SelectedTotalsBalanceEntity selectedEntity = new SelectedTotalsBalanceEntity(
            CurrencyConverterProperty.getCurrencyConverter(cd), Collections.emptyList());
        return createSingleEntityModel(selectedEntity, columnList, null);
    }

    /**
     * Wraps one entity in an ArrayEntityList, which the casts in the fire methods and getters rely
     * on. When an agent is given, every entity-list change points the agent at the entity's
     * current symbol, so setting new positions on the header moves the quote subscription with it.
     */
    private <T extends PositionStatementEntity> TosNodeTableModel<T> createSingleEntityModel(T entity,
        ColumnList columnList, @Nullable PositionSingleFullQuoteEntityAgent fqeAgent)
    {
        EntityList<T> entityList = new ArrayEntityList<>(Collections.singleton(entity));
        TosNodeTableModel<T> model = new TosNodeTableModel<>(cd, entityList, columnList);
        model.setSortingModel(null);
        if (fqeAgent != null) {
            // set constant subscription for the entity and update when needed
            fqeAgent.setColumnList(columnList);
            entityList.addEntityListListener((list, changedEntities) -> {
                String symbol = entity.getSymbol();
                fqeAgent.setSubscription(symbol);
            });
        }
        return model;
    }

    /**
     * Keeps the agent subscribed to the symbols of all entities in the list. A structure change
     * recomputes the full set of non-empty symbols, and a content change adds only the symbols of
     * the changed entities. For example, entities whose getSymbols give [A, "", B] and [A] lead to
     * the subscription {A, B}.
     */
    private <T extends PositionStatementEntity> TosNodeTableModel<T> createMultipleEntitiesModel(ColumnList columnList,
        PositionFullQuoteEntityAgent fqeAgent)
    {
        fqeAgent.setColumnList(columnList);
        EntityList<T> entityList = new ArrayEntityList<>();
        TosNodeTableModel<T> model = new TosNodeTableModel<>(cd, entityList, columnList);
        model.setSortingModel(null);

        EntityListStructureListener<T> entityListStructureChanged = list -> {
            Set<String> symbols = list.stream().flatMap(e -> e.getSymbols().stream()).filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
            fqeAgent.setSubscription(symbols);
        };
        entityList.addEntityListStructureListener(entityListStructureChanged);
        entityList.addEntityListListener((list, changedEntities) -> {
            // A null set of changed entities is handled as a whole-list change, so the full symbol
            // set is rebuilt.
            if (changedEntities == null) {
                entityListStructureChanged.entityListStructureChanged(list);
            } else {
                for (final T entity : changedEntities) {
                    String symbol = entity.getSymbol();
                    // Empty symbols are skipped here too, matching the filter in the structure
                    // listener.
                    if (!symbol.isEmpty()) {
                        fqeAgent.addSubscription(symbol);
                    }
                }
            }
        });
        return model;
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public TosNodeTableModel<PositionHeaderEntityImpl> getTitleModel() {
        return titleModel;
    }

    /**
     * Relies on the header list holding exactly the one entity placed there in
     * createSingleEntityModel.
     */
    public PositionHeaderEntityImpl getTitleEntity() {
        return titleModel.getEntityList().get(0);
    }

    /**
     * Reports the header entity as changed, so the entity-list listener added in
     * createSingleEntityModel points the quote agent at the entity's current symbol again.
     */
    private void fireTitleEntityListChanged() {
        // happy cast: TitleModel uses ArrayEntityList
        AbstractEntityList<PositionHeaderEntityImpl> entityList =
            (AbstractEntityList<PositionHeaderEntityImpl>) titleModel.getEntityList();
        PositionHeaderEntityImpl titleEntity = getTitleEntity();
        entityList.fireEntityListChanged(Collections.singletonList(titleEntity));
    }

    public TosNodeTableModel<BalanceEntity> getBalanceModel() {
        return balanceModel;
    }

    public BetaWeightingModel getBetaModel() {
        return betaModel;
    }

    public GroupingPositionStatementSizeModel getSizeModel() {
        return sizeModel;
    }

    /**
     * The cast holds because createMultipleEntitiesModel always creates an ArrayEntityList.
     */
    public ArrayEntityList<BalanceEntity> getBalanceEntityList() {
        // happy cast: BalanceModel uses ArrayEntityList
        return (ArrayEntityList<BalanceEntity>) balanceModel.getEntityList();
    }

    public TosNodeTableModel<SelectedTotalsBalanceEntity> getSelectedModel() {
        return selectedModel;
    }

    public SelectedTotalsBalanceEntity getSelectedEntity() {
        return  selectedModel.getEntityList().get(0);
    }

    /**
     * The totals model has no quote agent, so this only tells the other list listeners that the
     * single entity changed.
     */
    private void fireSelectedEntityListChanged() {
        // happy cast: SelectedModel uses ArrayEntityList
        AbstractEntityList<SelectedTotalsBalanceEntity> entityList =
            (AbstractEntityList<SelectedTotalsBalanceEntity>) selectedModel.getEntityList();
        SelectedTotalsBalanceEntity selectedEntity = getSelectedEntity();
        entityList.fireEntityListChanged(Collections.singletonList(selectedEntity));
    }

    /**
     * Fetches a new beta price for the underlying of each balance entity's position and re-applies
     * that entity's current balances. It then fires the entity-list change for each model before
     * the table-data changes.
     */
    public void recalculatePosition() {
        // happy cast: BalanceModel uses ArrayEntityList
        AbstractEntityList<BalanceEntity> balanceEntityList =
            (AbstractEntityList<BalanceEntity>) balanceModel.getEntityList();
        for (BalanceEntity be : balanceEntityList) {
            Position position = be.getPosition();
            double betaPrice = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol())
                .getBetaPrice(Utils.getOms(cd));
            // Each entity is updated on its own with a one-element beta price array, matching the
            // array that setPosition passes.
            be.updateBalances(be.getBalances(), new double[] {betaPrice}, position);
        }

        fireTitleEntityListChanged();
        // Passing every entity as changed, rather than null, means the quote agent only adds
        // symbols and does not rebuild its subscription.
        balanceEntityList.fireEntityListChanged(balanceEntityList.getCopyList());
        fireSelectedEntityListChanged();
        titleModel.fireTableDataChanged();
        balanceModel.fireTableDataChanged();
        selectedModel.fireTableDataChanged();
    }

    public void setPosition(Account account, Position position) {
        // With a null position this list is empty, so the header gets no positions and the balance
        // list below ends up empty.
        List<Position> nonNullPositions = PositionStatementPanelUtil.getNonNullPositions(Collections.singleton(position));

        PositionHeaderEntityImpl titleEntity = getTitleEntity();
        titleEntity.setAccount(account);
        titleEntity.setPositions(nonNullPositions, PositionStatementPanelUtil.getFullQuotes(cd, nonNullPositions));

        // The header is updated and repainted before the balance entities are rebuilt.
        fireTitleEntityListChanged();
        titleModel.fireTableDataChanged();

        Collection<BalanceEntity> newBalanceEntities = new ArrayList<>();
        if (position != null) {
            CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);

            PositionBalancesFilter specificGrouping = acceptor.getSpecificGrouping(cd);
            // A grouping that the acceptor supplies takes priority over the user's current
            // grouping; the FOREX acceptor, for example, always returns INSTRUMENT.
            PositionBalancesFilter grouping = specificGrouping != null ? specificGrouping : PositionGrouping.getCurrent(cd);

            List<Balance> balances = grouping.getBalances(cd, position);
            // One beta price is fetched for the position and shared by all of its balance
            // entities.
            double betaPrice = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol())
                .getBetaPrice(Utils.getOms(cd));

            int markItmDays = UserProperties.get(cd, UserProperty.MARK_ITM_POSITION);
            for (int i = 0; i < balances.size(); i++) {
                Balance balance = balances.get(i);
                // Only the first balance is tested, and it is dropped only when it is both hidden
                // and a product instrument.
                if (i == 0 && balance.isHidden() && balance.getInstrument().isProduct())
                    continue; // skip hidden underlying balance
                BalanceEntity balanceEntity = balanceTableFactory.createBalanceEntity(account, currencyConverter,
                    betaModel, balanceFqeAgent::getEntity);
                balanceEntity.updateBalances(Collections.singletonList(balance), new double[] {betaPrice}, position);
                balanceEntity.setMarkITM(markItmDays);
                newBalanceEntities.add(balanceEntity);
            }
        }

        // Reset selected entity
        SelectedTotalsBalanceEntity selectedEntity = getSelectedEntity();
        // The totals are cleared because the balance entities they were built from are about to be
        // replaced.
        selectedEntity.updateEntities(Collections.emptyList());

        // The decision to merge by order reads the user's current grouping, not the
        // acceptor-specific grouping chosen above.
        if (PositionGrouping.getCurrent(cd) == PositionGrouping.ORDER_ID)
            newBalanceEntities = groupByOrders(newBalanceEntities);
        getBalanceEntityList().setEntities(newBalanceEntities);
        fireSelectedEntityListChanged();
        selectedModel.fireTableDataChanged();
    }

    /**
     * Entities of type "FX" pass through as they are and come first in the result. All others are
     * grouped by order ID, and each group becomes one CompositeBalanceEntity. For example, FX,
     * order 7, order 7, order 9 gives [FX, composite of the two order-7 entities, composite of the
     * order-9 entity]. The composites follow HashMap iteration order, not input order.
     */
    private Collection<BalanceEntity> groupByOrders(Iterable<BalanceEntity> newBalanceEntities) {
        List<BalanceEntity> result = new ArrayList<>();
        Map<Long, List<BalanceEntity>> entitiesByOrderId = new HashMap<>();
        for (BalanceEntity entity : newBalanceEntities) {
            if ("FX".equals(entity.getType())) {
                result.add(entity);
                continue;
            }
            entitiesByOrderId.computeIfAbsent(entity.getOrderID(), id -> new ArrayList<>())
                .add(entity);
        }
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        entitiesByOrderId.values().stream()
            .map(entities -> new CompositeBalanceEntity(currencyConverter, entities, balanceFqeAgent::getEntity))
            .forEach(result::add);
        return result;
    }

}
