/*
 * Keeps a ScriptCalculatorAgent subscribed to one thinkscript value per pair of thinkscript column
 * and row symbol, and redraws the table whenever the agent reports a value. install hooks custom
 * quote updates, entity list structure changes, column list changes and visibility status changes,
 * and each of them calls updateSubscription. updateSubscription rebuilds the full subscription set
 * from scratch each time. uninstall removes the agent listener and the two list listeners, then
 * detaches its child descriptor from the parent.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.ColumnListListener;
import com.fenvetro.nodetable.EntityListStructureListener;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.columns.thinkscript.CustomQuoteUpdateHandler;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class ScriptCalculatorUpdateHandler<E extends FullQuoteEntitySupplier> {
    private final ContextDescriptor cd;
    private final NodeTable<E> table;
    private final ScriptCalculatorAgent scriptCalculatorAgent;

    /**
     * Both listeners are kept in fields so uninstall can remove the same instances that install
     * added.
     */
    private final EntityListStructureListener<E> entityListListener = list -> updateSubscription();
    private final ColumnListListener columnListListener = list -> updateSubscription();

    public ScriptCalculatorUpdateHandler(ContextDescriptor parentCd, NodeTable<E> table) {
        this.cd = new ContextDescriptor(parentCd);
        this.table = table;
        scriptCalculatorAgent = new ScriptCalculatorAgent(cd);
    }

    public void install() {
        // A custom quote change refreshes the subscription, and it also has the table rebuild its
        // columns.
        new CustomQuoteUpdateHandler().install(cd,
            this::updateSubscription,
            table::rebuildColumns);

        NodeTableModel<E> model = table.getModel();
        // Any computed value triggers a full data change on the model, not a single-cell update.
        scriptCalculatorAgent.setListener((s, v) -> model.fireTableDataChanged());

        model.getEntityList().addEntityListStructureListener(entityListListener);
        model.getColumnList().addColumnListListener(columnListListener);

        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> updateSubscription());
    }

    public void uninstall() {
        NodeTableModel<E> model = table.getModel();

        scriptCalculatorAgent.removeListener();

        model.getEntityList().removeEntityListStructureListener(entityListListener);
        model.getColumnList().removeColumnListListener(columnListListener);

        cd.detachFromParent();
    }

    private void updateSubscription() {
        NodeTableModel<E> model = table.getModel();
        ColumnList columnList = model.getColumnList();
        // With no column list there is nothing to subscribe, and the agent's current subscription
        // is left as it is.
        if (columnList == null)
            return;
        Set<String> subscription;
        // When the table is subscribed, each thinkscript column is crossed with each row that has
        // a full quote entity. For example, two such columns and three rows give up to six
        // strings, with nulls removed and duplicates collapsed by the set. When it is not
        // subscribed, an empty set clears the agent.
        if (VisibilityStatus.isSubscribed(cd)) {
            subscription = StreamSupport.stream(columnList.spliterator(), false)
                .filter(ThinkScriptColumnsHelper::isThinkscript)
                .flatMap(column ->
                    model.getEntityList().stream()
                        .map(FullQuoteEntitySupplier::getFullQuoteEntity)
                        .filter(Objects::nonNull)
                        .map(entity -> ThinkScriptColumnsHelper.getSubscriptionString(cd, column, entity.getSymbol())))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        } else {
            subscription = Collections.emptySet();
        }
        scriptCalculatorAgent.setSubscription(subscription);
    }
}
