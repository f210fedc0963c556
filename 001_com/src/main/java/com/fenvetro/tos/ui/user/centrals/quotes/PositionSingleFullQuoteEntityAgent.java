/*
 * Limits the symbol-indexed agent to at most one subscribed symbol at a time. The index is held in
 * an immutable empty or singleton map, rebuilt by the inherited listener. A list with two or more
 * entities raises IllegalStateException. A set of symbols is accepted only when it has zero or one
 * element, and adding or removing a single symbol is refused.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PositionSingleFullQuoteEntityAgent extends PositionFullQuoteEntityAgent {
    @NonNls private static final String TOO_MANY_ENTITIES_ERROR = "Class does not support more than 1 entity";

    @NotNull
    private String subscription = "";

    public PositionSingleFullQuoteEntityAgent(ContextDescriptor cd) {
        // An immutable empty map is enough because the overridden rebuild replaces the map instead
        // of clearing it.
        super(cd, Collections.emptyMap());
    }

    @Override
    protected void rebuildEntityMap() {
        if (entityList.size() == 1) {
            FullQuoteEntity entity = entityList.get(0);
            entityMap = Collections.singletonMap(entity.getSymbol(), entity);
        } else if (!entityList.isEmpty()) {
            throw new IllegalStateException(TOO_MANY_ENTITIES_ERROR);
        } else {
            entityMap = Collections.emptyMap();
        }
    }

    public void setSubscription(@NotNull String symbol) {
        // Requesting the current symbol again does nothing, so an unchanged selection does not
        // recreate its entity.
        if (subscription.equals(symbol)) {
            return;
        }
        subscription = symbol;
        List<FullQuoteEntity> entities = symbol.isEmpty() ? Collections.emptyList() :
            Collections.singletonList(createEntityForSymbol(symbol));
        entityList.setEntities(entities);
    }

    @Override
    public void setSubscription(Set<String> symbols) {
        // A one-element set is routed through the string overload and an empty set through the
        // empty string, so the duplicate check above still applies.
        if (symbols.size() == 1) {
            String symbol = symbols.iterator().next();
            setSubscription(symbol);
        } else if (!symbols.isEmpty()) {
            throw new IllegalStateException(TOO_MANY_ENTITIES_ERROR);
        } else {
            setSubscription("");
        }
    }

    @Override
    public void addSubscription(String symbol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeSubscription(String symbol) {
        throw new UnsupportedOperationException();
    }
}
