/*
 * Table model for an account's trade history. On each history change from the agent it filters
 * executions through the supplied predicate, records their underlying symbols, wraps them into
 * nodes with the order book, and pushes the filtered rows into an optional filled-prices model. A
 * symbol-property listener on the context narrows the view to one symbol and refreshes that same
 * downstream model. Column layouts come from two column strings, each checked against the
 * context's permissions and then rewritten by the patch before use.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tactivity.FilledPricesTableModel;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class AccountTradeHistoryModel extends HistoryModel<ExecutionDataNode> implements PropertyListener {
    private static final long serialVersionUID = 8303397151676267592L;
    /**
     * Default column list of comma-separated column codes, most followed by colon-separated
     * values; the custom list below adds columns such as tax lot, settlement date, order id and
     * account fields.
     */
    @NonNls
    static final String TRADE_HISTORY_DEFAULT_COLUMNS = "SELLOUT,EXEC_TIME:96:,SPREAD:55:,LEG_SIDE:53:,LEG_QTY:54:,LEG_POS_EFFECT:55:,I.SYMBOL_SPC:60:,I.EXPIRATION:69:,I.STRIKE:70:,I.TYPE:53:," +
            ExecutionEntityColumn.Code.LEG_PRICE + ":63:," +
            ExecutionEntityColumn.Code.NET_PRICE + ":72:," +
            "ORDER_TYPE:70:," +
            "<arrow>:9:F:F";
    @NonNls
    static final String TRADE_HISTORY_CUSTOM_COLUMNS = "SELLOUT,EXEC_TIME:100,SPREAD:65,LEG_SIDE:30,LEG_QTY:45,LEG_POS_EFFECT:55,I.SYMBOL_SPC:50,I.OPRA:56:,I.EXPIRATION:45,I.STRIKE:40,I.TYPE:40," +
            ExecutionEntityColumn.Code.TAX_LOT + ":45," +
            ExecutionEntityColumn.Code.LEG_PRICE + ":120," +
            ExecutionEntityColumn.Code.NET_PRICE + ":125," +
            ExecutionEntityColumn.Code.SETTLEMENT_DATE + ":80," +
            ExecutionEntityColumn.Code.ORDER_ID + ":80," +
            ExecutionEntityColumn.Code.ACCOUNT_CODE + ":80," +
            ExecutionEntityColumn.Code.ACCOUNT_NAME + ":80," +
            "ORDER_TYPE:60," +
            "<arrow>:9:F:F";

    private FilledPricesTableModel filledPricesModel;
    /**
     * Applied before any other processing in accountHistoryChanged; the three-argument constructor
     * passes one that accepts every execution.
     */
    private final Predicate<ExecutionData> entityFilter;

    public AccountTradeHistoryModel(ContextDescriptor cd, FilledPricesTableModel filledPricesModel, AccountStatementHelper.Patch patch) {
        this(cd, filledPricesModel, patch, ed -> true);
    }

    public AccountTradeHistoryModel(ContextDescriptor cd, FilledPricesTableModel filledPricesModel,
                                    AccountStatementHelper.Patch patch,
                                    Predicate<ExecutionData> entityFilter) {
        super(cd);
        this.entityFilter = entityFilter;
        // Both lists go through applyPatch, so the permission check runs first and the patch
        // rewrites its result.
        ColumnListDesc<?> multiLine = new ColumnListDesc() {
            @Override
            public Map<String, TosEntityColumn<ExecutionData>> getColumnMap() {
                return ExecutionEntityColumn.getColumns();
            }

            @Override
            public String getDefaultList() {
                return applyPatch(TRADE_HISTORY_DEFAULT_COLUMNS);
            }

            @Override
            public String getConfigurableList() {
                return applyPatch(TRADE_HISTORY_CUSTOM_COLUMNS);
            }
            
            private String applyPatch(String columns) {
                return patch.patch(ExecutionEntityColumn.checkColumnsForPermissions(cd, columns));
            }
        };

        setView(multiLine, createSingleLineDesc(patch));
        cd.addListener(SymbolProperty.KEY, this);
        // Runs last so the filled-prices model receives the current filtered rows as soon as the
        // model is built.
        setFilledPricesModel(filledPricesModel);
    }

    @Override
    public void accountHistoryChanged(AccountHistoryAgent agent) {
        // Cleared first so symbols from an earlier history do not survive; every value is an empty
        // string, so the map carries information only in its keys.
        allSymbols.clear();

        // Filtered once into a list so the symbol loop and the node wrapping see the same
        // executions.
        Collection<ExecutionData> tradeHistory = agent.getTradeHistory().stream().filter(entityFilter).collect(Collectors.toList());
        for (ExecutionData data : tradeHistory) {
            allSymbols.put(data.getUnderlyingSymbol(), "");
        }
        entities.setEntities(ExecutionDataNode.wrap(tradeHistory, agent.getOrderBook()));
        updateFilledPricesModel();
    }

    /**
     * A null model makes this a no-op; otherwise entitiesFiltered is copied element by element
     * into a fresh list before being handed over.
     */
    private void updateFilledPricesModel() {
        if (filledPricesModel == null) {
            return;
        }
        List<ExecutionDataNode> filtered = new ArrayList<>();
        for (int i = 0, n = entitiesFiltered.size(); i < n; i++)
            filtered.add(entitiesFiltered.get(i));
        filledPricesModel.setExecutions(filtered);
    }

    private void setFilledPricesModel(FilledPricesTableModel model) {
        filledPricesModel = model;
        updateFilledPricesModel();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only the symbol key is handled: the filter gets the new symbol, the entity list change
        // is fired, and the filled-prices model is refreshed after that.
        if (key == SymbolProperty.KEY) {
            filter.setSymbol(SymbolProperty.KEY.getValue(cd));
            entities.fireEntityListChanged(null);
            updateFilledPricesModel();
        }
    }
}
