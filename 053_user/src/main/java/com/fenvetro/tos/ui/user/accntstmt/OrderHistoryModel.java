/*
 * Builds the filtered list of order-history rows that the order history panel shows. The
 * constructor sets up column descriptions whose column strings pass a permission check and then
 * the supplied patch, and it subscribes to symbol changes. When account history changes, each
 * order from the agent becomes a node and its underlying symbol goes into allSymbols. Only nodes
 * that pass the predicate reach the entity list. A later symbol change updates the inherited
 * filter and fires a list-changed event without rebuilding any nodes.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderHistoryNode;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A model of order history node data for {@link OrderHistoryPanel}
 */
public class OrderHistoryModel extends HistoryModel<OrderHistoryNode> implements PropertyListener {

    /**
     * Decides which nodes enter the entity list. The panel passes time cutoffs so that two models
     * split the same history, and the two-argument constructor accepts every node.
     */
    private final Predicate<OrderHistoryNode> entityFilter;

    public OrderHistoryModel(ContextDescriptor cd, AccountStatementHelper.Patch patch) {
        this(cd, patch, data -> true);
    }

    public OrderHistoryModel(ContextDescriptor cd, AccountStatementHelper.Patch patch,
                             Predicate<OrderHistoryNode> predicate) {
        super(cd);
        this.entityFilter = predicate;
        // Multi-line view: column definitions come from the order column set, while the
        // configurable list and the default list are permission-checked first and then rewritten
        // by the patch.
        ColumnListDesc multiLine = new ColumnListDesc() {
            @Override
            public Map<String, TosEntityColumn> getColumnMap() {
                return OrderEntityColumn.getColumns();
            }

            @Override
            public String getConfigurableList() {
                return patch.patch(ExecutionEntityColumn.checkColumnsForPermissions(cd,
                    AccountStatementHelper.ORDER_HISTORY_CUSTOM_COLUMNS));
            }

            @Override
            public String getDefaultList() {
                return patch.patch(ExecutionEntityColumn.checkColumnsForPermissions(cd,
                    AccountStatementHelper.ORDER_HISTORY_DEFAULT_COLUMNS));
            }
        };

        setView(multiLine, createSingleLineDesc(patch));
        // propertyFired reacts only to this key, so this registration is what keeps the symbol
        // filter current.
        cd.addListener(SymbolProperty.KEY, this);
    }

    @Override
    public void accountHistoryChanged(AccountHistoryAgent agent) {
        List<OrderHistoryNode> newList = new ArrayList<>();

        // Cleared before refilling, so symbols of orders that are no longer in the history don't
        // linger.
        allSymbols.clear();

        Map<Long, List<ExecutionData>> orderIdsToFilledExecutions = new HashMap<>();
        for (ExecutionData execution : agent.getTradeHistory()) {
            List<ExecutionData> executions = orderIdsToFilledExecutions
                .computeIfAbsent(execution.getOrderId(), k -> new ArrayList<>());
            executions.add(execution);
        }
        for (OrderData data : agent.getOrderHistory()) {
            newList.add(new OrderHistoryNode(data));
            String symbol = data.getUnderlyingSymbol();
            // Orders without an underlying symbol are skipped. The map serves as a set, with an
            // empty string as each value.
            if (symbol != null)
                allSymbols.put(symbol, "");
        }

        // The predicate applies only here, so allSymbols still holds symbols of orders this model
        // rejects.
        entities.setEntities(
            newList.stream()
                .filter(entityFilter)
                .collect(Collectors.toList())
        );
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // Only the filter symbol changes, and the nodes are not rebuilt; listeners just
            // receive a list-changed event.
            filter.setSymbol(SymbolProperty.KEY.getValue(cd));
            entities.fireEntityListChanged(null);
        }
    }
}
