/*
 * Base table model for account history views over entities that carry an instrument. The
 * constructor hands the superclass a filtered list over an array list with a SimpleFilter, then
 * reads all three back through getEntityList, so subclasses fill entities directly and narrow rows
 * by setting a symbol on filter. setView must run before getView or the deprecated layout methods,
 * which use the switcher it creates. The symbol provider exposes a read-only view of allSymbols,
 * which subclasses fill.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.MarginableCompositeWithInstrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryListener;
import com.fenvetro.tos.ui.user.columns.OrderBookEntityColumn;
import com.fenvetro.tos.ui.user.obook.OrderBookPanel;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolProvider;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.ui.user.util.switcher.EditableColumnListSwitcher;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

abstract class HistoryModel<T extends MarginableCompositeWithInstrument> extends TosNodeTableModel<T> implements AccountHistoryListener {
    /**
     * 1-line report schemas
    **/
    @NonNls
    private static final String SINGLE_LINE_CUSTOM_COLUMNS =
        "NOTES,MARKER,TIME,ORDER_ID,SPREAD,LEG_QTY,I.SYMBOL,I.EXPIRATION,I.STRIKE,I.TYPE,PRICE,INSTR,DESCRIPTION,STATUS,<arrow>:9:F:F";

    protected final ContextDescriptor cd;

    protected FilteredEntityList<T> entitiesFiltered;
    protected ArrayEntityList<T> entities;
    protected final SimpleFilter<T> filter;
    /**
     * Map behind the symbol provider; the unmodifiable view it returns reflects later changes made
     * here.
     */
    protected final Map<String, String> allSymbols = new HashMap<>();
    private EditableColumnListSwitcher view;

    private final HistorySymbolProvider symbolProvider;
    
    protected HistoryModel(ContextDescriptor cd) {
        super(cd, new FilteredEntityList<>(new ArrayEntityList<>(), new SimpleFilter<>()), TosColumnListFactory.createColumnList());
        this.cd = cd;
        // These casts hold because the list, its parent and its filter are exactly the objects
        // created in the super call above.
        entitiesFiltered = (FilteredEntityList<T>) getEntityList();
        entities = (ArrayEntityList<T>) entitiesFiltered.getParent();
        filter = (SimpleFilter<T>) entitiesFiltered.getFilter();
      symbolProvider = new HistorySymbolProvider();
    }

    @Deprecated
    String getPrimaryColumnInfoLayout() {
        // Serializes the layout of the switcher's first column list; requires setView to have run.
        return ((TosColumnList) view.getColumns(0)).storeColumnList();
    }

    /**
     * Loads a stored layout into the switcher's first column list, resolving names against that
     * description's column map.
     */
    @Deprecated
    void setPrimaryColumnInfoLayout(String columnInfoLayout) {
        ((TosColumnList) view.getColumns(0)).loadColumnList(
            view.getColumnListDesc(0).getColumnMap(), columnInfoLayout);
    }

    protected EditableColumnListSwitcher getView() {
        return view;
    }

    /**
     * Builds a single-line order-book column description whose configurable and default lists both
     * pass through the given patch.
     */
    protected ColumnListDesc<OrderBookEntity> createSingleLineDesc(final AccountStatementHelper.Patch patch) {
        return new ColumnListDesc<OrderBookEntity>(){
            @Override
            public Map<String, TosEntityColumn<OrderBookEntity>> getColumnMap() {
                return OrderBookEntityColumn.getColumns(cd);
            }

            @Override
            public String getConfigurableList() {
                return patch.patch(SINGLE_LINE_CUSTOM_COLUMNS);
            }

            @Override
            public String getDefaultList() {
                return patch.patch(default_list);
            }

            // Initialized when the anonymous descriptor is built, so the order-book default layout
            // is read once per descriptor, not on each getDefaultList call.
            final String default_list = OrderBookPanel.getOrderColumnListInfoNoTime(cd);
        };
    }

    /**
     * Creates the column list switcher for the given column list descriptions.
     */
    protected void setView(ColumnListDesc<?>... descriptions) {
        // Replaces any earlier switcher; descriptions are indexed in the order given, and index 0
        // is what the layout methods use.
        view = new EditableColumnListSwitcher((NodeTableModel) this, descriptions);
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }
    
    /**
     * Accepts every entity while symbol is null. For a futures symbol an entity also matches when
     * the root instrument of its underlying has that symbol; otherwise, or when that check fails,
     * it must match the underlying symbol exactly.
     */
    static class SimpleFilter<T extends MarginableCompositeWithInstrument> implements EntityFilter<T> {
        private String symbol;
        private boolean filterByRootSymbol;

        @Override
        public boolean accept(T entity) {
            if (symbol == null)
                return true;
            if (filterByRootSymbol) {
                Instrument instrument = entity.getUnderlyingInstrument();
                if (instrument != null)
                    instrument = instrument.getRootInstrument();
                if (instrument != null && symbol.equals(instrument.getSymbol()))
                    return true;
            }
            return symbol.equals(entity.getUnderlyingSymbol());
        }

        /**
         * Also decides, from the symbol alone, whether root-instrument matching applies.
         */
        public void setSymbol(String symbol) {
            this.symbol = symbol;
            this.filterByRootSymbol = SymbolUtil.isFuturesSymbol(symbol);
        }
    }

    /**
     * Exposes allSymbols to symbol selectors without letting them change it.
     */
    class HistorySymbolProvider implements SymbolProvider {
        public Map<String,String> getSymbols() {
            return Collections.unmodifiableMap(allSymbols);
        }
    }
}
