/*
 * Quote table that keeps three subscriptions, thinkscript values, corporate actions and latest
 * news, in step with its rows, columns, visibility and subscription filter. Any of those changes
 * calls updateSubscription, which rebuilds both symbol sets from scratch and hands them to the
 * agents. Agent callbacks only fire a full table data change so the cells re-render. The table
 * also supplies NOTES column values and a news viewer kept in its own child context.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorListener;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.thinkscript.CustomQuoteUpdateHandler;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.TableSubscriptionsFilter;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Graphics;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Quote table that subscribes its symbols to thinkscript values, corp actions and latest news.
 */
public class BaseQuoteTable extends ConfigurableNodeTable<FullQuoteEntity>
    implements ScriptCalculatorListener, CorpActionsAgent.Listener, LatestNewsAgent.Listener {
    private final ScriptCalculatorAgent scriptCalculatorAgent;
    private final CorpActionsAgent corpActionsAgent;
    private final LatestNewsAgent latestNewsAgent;
    /**
     * Child of the table's context, bound to NEWS_VIEWER so this table's viewer is stored
     * separately; getNewsViewer reads it back from here.
     */
    private final ContextDescriptor newsViewerCd;
    private final TableSubscriptionsFilter<FullQuoteEntity> subscriptionsFilter;
    /**
     * Only stored and returned in this class.
     */
    private boolean isFastBetaShownAsBetaWithIcon;

    public BaseQuoteTable(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<FullQuoteEntity> model) {
        super(cd, baseActionGroup, model);
        newsViewerCd = new ContextDescriptor(cd);
        newsViewerCd.bind(SymbolColumnRenderer.NEWS_VIEWER);
        SymbolColumnRenderer.NEWS_VIEWER.setValue(newsViewerCd, new NewsActionsPopupPanel.NewsViewer(cd));
        scriptCalculatorAgent = new ScriptCalculatorAgent(cd);
        scriptCalculatorAgent.setListener(this);
        corpActionsAgent = new CorpActionsAgent(cd);
        corpActionsAgent.setListener(this);
        latestNewsAgent = new LatestNewsAgent(cd);
        latestNewsAgent.setListener(this);
        setToggledSelection(false);
        // Custom quote updates recompute subscriptions and rebuild the columns.
        new CustomQuoteUpdateHandler().install(cd, this::updateSubscription, this::rebuildColumns);
        // Row structure, column list, the visibility subscription flag and the filter all trigger
        // the same recomputation.
        model.getEntityList().addEntityListStructureListener(fullQuoteEntities -> updateSubscription());
        model.getColumnList().addColumnListListener(list -> updateSubscription());
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> updateSubscription());
        subscriptionsFilter = FullQuoteSubscriptionFilter.lookup(cd);
        subscriptionsFilter.addListener(this::updateSubscription);
    }

    public void setFastBetaShownAsBetaWithIcon(boolean isFastBetaShownAsBetaWithIcon) {
        this.isFastBetaShownAsBetaWithIcon = isFastBetaShownAsBetaWithIcon;
    }

    public boolean isFastBetaShownAsBetaWithIcon() {
        return isFastBetaShownAsBetaWithIcon;
    }

    /**
     * Thinkscript strings are sent first, then the symbol set for news and corporate actions.
     */
    private void updateSubscription() {
        subscribeThinkscript();
        subscribeNewsAndCorpActions();
    }

    private void subscribeNewsAndCorpActions() {
        ColumnList columnList = getModel().getColumnList();
        // With no column list the method returns before calling the agents, so their previous
        // subscriptions stay as they were.
        if (columnList == null) {
            return;
        }
        Set<String> subscription;
        // When not subscribed an empty set is sent, dropping the subscription. Otherwise null and
        // option symbols are skipped and the set collapses duplicates: rows AAPL, AAPL and one
        // option give {AAPL}.
        if (VisibilityStatus.isSubscribed(cd))
            subscription = getModel().getEntityList().stream()
                .map(FullQuoteEntity::getSymbol)
                .filter(Objects::nonNull)
                .filter(symbol -> !SymbolUtil.isOptionSymbol(symbol))
                .filter(subscriptionsFilter::shouldSubscribe)
                .collect(Collectors.toSet());
        else {
            subscription = Collections.emptySet();
        }
        // TODO don't send subscription if it is not changed
        corpActionsAgent.setSubscription(subscription);
        // News gets the same symbol set as corporate actions.
        latestNewsAgent.setSubscription(subscription);
    }

    private void subscribeThinkscript() {
        ColumnList columnList = getModel().getColumnList();
        if (columnList == null) {
            return;
        }
        Set<String> subscription;
        if (VisibilityStatus.isSubscribed(cd)) {
            // Pairs every thinkscript column with every row the filter accepts. For example, 2
            // script columns and 3 symbols give up to 6 strings, and nulls are dropped.
            subscription = StreamSupport.stream(columnList.spliterator(), false)
                .filter(ThinkScriptColumnsHelper::isThinkscript)
                .flatMap(column -> getModel().getEntityList().stream()
                    .filter(entity -> subscriptionsFilter.shouldSubscribe(entity.getSymbol()))
                    .map(entity -> ThinkScriptColumnsHelper.getSubscriptionString(cd, column, entity.getSymbol())))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        } else {
            subscription = Collections.emptySet();
        }
        // TODO don't send subscription if it is not changed
        scriptCalculatorAgent.setSubscription(subscription);
    }

    @Override
    public void valueUpdated(String symbol, double value) {
        // The symbol and value are not used; any update repaints the whole table.
        getModel().fireTableDataChanged();
    }

    public void onLatestNewsUpdate() {
        getModel().fireTableDataChanged();
    }

    @Override
    public void onUpdate() {
        getModel().fireTableDataChanged();
    }

    @Override
    public void paint(Graphics g) {
        // The filter is notified before every paint of the table.
        subscriptionsFilter.onPaint();
        super.paint(g);
    }

    public NewsActionsPopupPanel.NewsViewer getNewsViewer() {
        return SymbolColumnRenderer.NEWS_VIEWER.getValue(newsViewerCd);
    }

    @Override
    public Object getValueAt(int row, int column) {
        EntityColumn<?> entityColumn = getEntityColumn(column);
        // The NOTES column is matched by name and computed here instead of through the model.
        if (entityColumn.getName().equals("NOTES")) {
            NodeTableModel<FullQuoteEntity> model = getModel();
            FullQuoteEntity entity = model.getEntity(row);
            if (model.getOffset(row) > 0) // no notes for nested rows
                return null;
            // Notes are looked up per symbol for the current account. Any note shows the notes
            // icon; with none, the add-notes hint appears only on the row under the mouse.
            Set<UserNote> symbolNotes = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd).get(entity.getSymbol());
            if (symbolNotes != null && !symbolNotes.isEmpty())
                return UserNotesCommon.NOTES_ICON;
            if (!UserNotesCommon.isMouseOverRow(this, row))
                return null;
            return UserNotesCommon.ADD_NOTES;
        } else
            return super.getValueAt(row, column);
    }
}
