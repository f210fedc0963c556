/*
 * Supplies FullQuoteEntity rows for a chosen symbol list on top of FullQuoteEntityAgent.
 * setSymbols discards the previous entities, builds one per symbol through the inherited
 * createEntityForSymbol, and replaces the contents of the inherited entityList, which
 * RealTimeSnapQuotePanelModel wraps in its table.
 */
package com.fenvetro.tos.ui.user.oeditor.snapquote;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RealTimeSnapQuoteEntityAgent extends FullQuoteEntityAgent {

    private final Map<String, FullQuoteEntity> fullQuoteEntityMap = new HashMap<>();

    public RealTimeSnapQuoteEntityAgent(ContextDescriptor cd) {
        super(cd, null);
    }

    @Override
    protected void clearState() {
        fullQuoteEntityMap.clear();
    }

    public void setSymbols(Collection<String> symbols) {
        clearState();
        for (String symbol : symbols) {
            FullQuoteEntity fqe = createEntityForSymbol(symbol);
            fullQuoteEntityMap.put(symbol, fqe);
        }
        // Duplicate symbols collapse to one row, and rows follow HashMap order.
        entityList.setEntities(fullQuoteEntityMap.values());
    }

}
