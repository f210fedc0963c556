/*
 * Attaches fundamental data to the rows of a full-quote entity list. It keeps two subscriptions in
 * step with those rows. Instruments are requested through InstrumentAgent for rows whose
 * instrument is still unknown. Fundamentals are subscribed through FundamentalsEntityAgent, one
 * subscription per fundamental column and subscribable stock symbol. Setting a column list
 * registers this object on both the columns and the rows. From then on, row structure changes
 * re-attach known fundamentals and recompute the symbols, and column changes recompute the
 * subscriptions. The fields symbols, fundamentals and badSymbols carry state between these
 * callbacks.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.ColumnListListener;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListStructureListener;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalColumn;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Used to attach fundamental data to {@link FullQuoteEntityAgent}'s entities
 */
public class FullQuoteFundamentalEntityAgent implements ColumnListListener, EntityListStructureListener<FullQuoteEntity>, FundamentalsEntityListener, InstrumentListener {

    private final InstrumentAgent instrumentAgent;
    private final ArrayEntityList<FullQuoteEntity> entityList;
    private final FullQuoteEntityAgent fullQuoteEntityAgent;
    private final FundamentalsEntityAgent fundamentalsEntityAgent;

    private ColumnList columnList;
    /**
     * The set is seeded with null so rows without a symbol are never sent for instrument lookup.
     * Symbols reported as unknown are added here and nothing removes them, so they stay excluded
     * for the agent's lifetime.
     */
    private final Set<String> badSymbols = new HashSet<>(Collections.singleton(null));
    /**
     * Both stay empty until the first column list is set; updateSubscriptions combines every
     * symbol with every column.
     */
    private Set<String> symbols = Collections.emptySet();
    private List<FundamentalColumn> fundamentals = Collections.emptyList();

    public FullQuoteFundamentalEntityAgent(ContextDescriptor cd, FullQuoteEntityAgent fullQuoteEntityAgent) {
        this.fullQuoteEntityAgent = fullQuoteEntityAgent;
        this.entityList = fullQuoteEntityAgent.getEntityList();
        // Passing this as listener routes fundamentalEntitiesUpdated callbacks back to this
        // object.
        this.fundamentalsEntityAgent = new FundamentalsEntityAgent(cd, this);
        this.instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);
    }

    public void setColumnList(ColumnList columnList) {
        // Detaching from the old lists first keeps a repeated call from registering this listener
        // twice.
        if (this.columnList != null) {
            this.columnList.removeColumnListListener(this);
            entityList.removeEntityListStructureListener(this);
        }
        this.columnList = columnList;
        if (this.columnList != null) {
            this.columnList.addColumnListListener(this);
            entityList.addEntityListStructureListener(this);
            // This must run before entityListStructureChanged, because that call ends in
            // updateSubscriptions, which reads the fundamentals field.
            updateFundamentals();
            entityListStructureChanged(entityList);
        } else {
            // Without columns, fundamental subscriptions are dropped; the instrument subscription
            // is left as it was.
            fundamentalsEntityAgent.setSubscriptions(Collections.emptySet());
        }
    }

    @Override
    public void entityListStructureChanged(EntityList<FullQuoteEntity> list) {
        // The list argument is ignored and the owned entityList is scanned. Each row with a symbol
        // gets whatever fundamental entity the agent already holds, so newly added rows are filled
        // without waiting for an update.
        entityList.stream()
            .filter(entity -> entity.getSymbol() != null)
            .forEach(entity -> entity.setFundamentalEntity(fundamentalsEntityAgent.getFundamentalEntity(entity.getSymbol())));
        updateSymbols();
    }

    /**
     * Collects the stock symbols of entityList that should be subscribed and requests instruments
     * via InstrumentAgent for entities whose instrument is not yet known (skipping unknown symbols).
     * Then {@link #updateSubscriptions()} is triggered,
     * which updates the subscription of {@link FundamentalsEntityAgent} to include updated symbols.
    */
    public void updateSymbols() {
        // Only stock rows with a symbol that fullQuoteEntityAgent would subscribe are kept.
        symbols = entityList.stream()
            .filter(FullQuoteEntity::isStock)
            .map(FullQuoteEntity::getSymbol)
            .filter(Objects::nonNull)
            .filter(fullQuoteEntityAgent::shouldSubscribe)
            .collect(Collectors.toSet());
        // Unlike symbols, this set is not limited to stocks. It covers any row lacking an
        // instrument, minus badSymbols (which also filters out null).
        Set<String> needsInstrument = entityList.stream()
            .filter(entity -> entity.getFullQuote().getInstrument() == null)
            .map(FullQuoteEntity::getSymbol)
            .filter(symbol -> !badSymbols.contains(symbol))
            .collect(Collectors.toSet());
        instrumentAgent.setSubscription(needsInstrument);
        updateSubscriptions();
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) {
            // Other event types still recompute, so a symbol whose instrument has arrived drops
            // out of the instrument subscription.
            badSymbols.addAll(e.getSymbols());
        }
        updateSymbols();
    }

//----------------- Process FundamentalColumns ---------------------//

    @Override
    public void columnListChanged(ColumnList list) {
        updateFundamentals();
        updateSubscriptions();
    }

    /**
     * Updates list of fundamental columns
     */
    private void updateFundamentals() {
        // Column order is kept, and the result is read by updateSubscriptions.
        fundamentals = StreamSupport.stream(columnList.spliterator(), false)
            .filter(column -> column instanceof FundamentalColumn)
            .map(FundamentalColumn.class::cast)
            .collect(Collectors.toList());
    }

    /**
     * Updates {@link FundamentalsEntityAgent}'s subscription
     */
    private void updateSubscriptions() {
        Set<QDSubscription> subscriptions;
        // For example, two fundamental columns and three symbols give up to six subscriptions;
        // equal subscriptions collapse in the set.
        if (columnList == null || entityList == null) {
            subscriptions = Collections.emptySet();
        } else {
            subscriptions = fundamentals.stream()
                .flatMap(column -> symbols.stream().map(column::getSubscription))
                .collect(Collectors.toSet());
        }
        fundamentalsEntityAgent.setSubscriptions(subscriptions);
    }

//-------------------- FundamentalsEntityListener implementation ------------------//

    /**
     * Attaches updated fundamental data to the entities whose symbols are present in updates;
     * data not related to any existing entity is skipped
     *
     * @param updates updated data
     */
    @Override
    public void fundamentalEntitiesUpdated(Map<String, FundamentalEntity> updates) {
        // Several rows with the same symbol all receive the same entity. Only those rows are
        // passed to fireEntityListChanged.
        List<FullQuoteEntity> updatedEntities = entityList.stream()
            .filter(entity -> updates.containsKey(entity.getSymbol()))
            .collect(Collectors.toList());
        updatedEntities.forEach(entity -> entity.setFundamentalEntity(updates.get(entity.getSymbol())));
        entityList.fireEntityListChanged(updatedEntities);
    }
}
