/*
 * Keeps an index from symbol to entity over the inherited entity list, so callers can look up a
 * quote entity by symbol and change subscriptions by symbol. The subscription methods only edit
 * entityList. The index is rebuilt by the structure listener registered in the constructor, so
 * after each structural change entityMap matches the list. If the list holds duplicate symbols,
 * later entities overwrite earlier ones in the index.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Full-quote data agent that can support subscriptions for multiple
 * distinctive symbols and provides access to the {@link FullQuoteEntity} by
 * its {@link FullQuoteEntity#getSymbol() symbol}.
 */
public class PositionFullQuoteEntityAgent extends FullQuoteEntityAgent {
    /**
     * Index derived from entityList. A subclass may swap in a different map instance when it
     * rebuilds.
     */
    protected Map<String, FullQuoteEntity> entityMap;

    public PositionFullQuoteEntityAgent(ContextDescriptor cd) {
        this(cd, new HashMap<>());
    }

    protected PositionFullQuoteEntityAgent(ContextDescriptor cd, Map<String, FullQuoteEntity> entityMap) {
        // The component is null. The index is filled once from whatever the parent has already put
        // into entityList, and the listener keeps it in step after that.
        super(cd, null);
        this.entityMap = entityMap;
        rebuildEntityMap();
        entityList.addEntityListStructureListener(e -> rebuildEntityMap());
    }

    protected void rebuildEntityMap() {
        entityMap.clear();
        for (FullQuoteEntity entity : entityList) {
            entityMap.put(entity.getSymbol(), entity);
        }
    }

    public FullQuoteEntity getEntity(String symbol) {
        return entityMap.get(symbol);
    }

    public void setSubscription(Set<String> symbols) {
        // Does nothing when the requested set equals the indexed symbols, for example {A,B}
        // against keys {B,A}. Otherwise every entity is recreated, not just the ones that changed.
        if (entityMap.keySet().equals(symbols)) {
            return;
        }
        List<FullQuoteEntity> entities = symbols.isEmpty() ? Collections.emptyList() :
            symbols.stream().map(this::createEntityForSymbol).collect(Collectors.toList());
        entityList.setEntities(entities);
    }

    public void addSubscription(String symbol) {
        if (!entityMap.containsKey(symbol)) {
            entityList.add(createEntityForSymbol(symbol));
        }
    }

    public void removeSubscription(String symbol) {
        FullQuoteEntity entity = entityMap.get(symbol);
        if (entity == null) {
            return;
        }
        // Searches by identity from the end of the list and removes only the entity indexed under
        // this symbol.
        for (int i = entityList.size() - 1; i >= 0; i--) {
            if (entityList.get(i) == entity) {
                entityList.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected void clearState() {
        entityList.setEntities(Collections.emptyList());
    }
}
