/*
 * Shows the order history of one group of rolling strategies as a collapsible drop-down section.
 * The header text comes from the first strategy, and the body starts as a loading label. The first
 * expansion sends one request for the orders of every strategy id in the group. The reply swaps in
 * the timeline table, merges the strategies with the returned orders, sorts them by time and gives
 * the order book's valid entities to the table. While collapsed, the title shows the first
 * strategy marked as a strategy update.
 */
package com.fenvetro.tos.ui.user.ccroller.timeline;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExtendedRollingStrategy;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.columns.helper.CCRollingStrategyHelper;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.util.ExpirationFormatters;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StrategyLogPanel extends ConfigurableDropDownPanel implements RequestListener<Request> {
    private static final TimeComparator TIME_COMPARATOR = new TimeComparator();

    private final ContextDescriptor cd;
    private final TimelineTablePanel tablePanel;
    private final List<ExtendedRollingStrategy> strategies;
    private final int accountId;
    /**
     * Set on the first expansion, so collapsing and expanding again never sends a second load
     * request.
     */
    private boolean loadingStarted;

    public StrategyLogPanel(ContextDescriptor cd, int accountId, List<ExtendedRollingStrategy> strategies) {
        // The list must hold at least one strategy, because an empty list throws here. The header
        // reads as the rolled expiration, an arrow, then the target date.
        super(cd, ExpirationFormatters.LOCALIZED.formatExpiration(strategies.get(0).getRolledInstrument().getRealExpiration()) +
                " -> " + getRollingInstrumentDate(strategies.get(0)), null);

        this.strategies = strategies;
        this.accountId = accountId;

        ContextDescriptor descriptor = new ContextDescriptor(cd);

        tablePanel = UIName.set(new TimelineTablePanel(descriptor), "StrategyLogPanel.3");

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "StrategyLogPanel.1");
        panel.add(UIName.set(new JLabel(Constants.LOADING), "StrategyLogPanel.2"), BorderLayout.NORTH);

        setContent(panel);
        this.cd = cd;
    }

    /**
     * Works forward from the rolled instrument's expiration. Weekly strategies add 604800000
     * (seven times 86400000), and others add 2592000000 (thirty times 86400000) per roll step, so
     * two steps add 5184000000 before formatting.
     */
    private static String getRollingInstrumentDate(CCRollingStrategy extendedRollingStrategy) {
        if (extendedRollingStrategy.isWeeklyRolledStrategy()) {
            return ExpirationFormatters.LOCALIZED.formatExpiration(extendedRollingStrategy.getRolledInstrument().getRealExpiration() + 604800000L);
        } else {
            return ExpirationFormatters.LOCALIZED.formatExpiration(extendedRollingStrategy.getRolledInstrument().getRealExpiration()
                    + 2592000000L * extendedRollingStrategy.getRollToExpirationSteps());
        }
    }

    public void setMode(TimelineMode mode) {
        tablePanel.setMode(mode);
    }

    @Override
    protected void doSetExpanded(boolean expanded) {
        super.doSetExpanded(expanded);
        if (expanded && !loadingStarted) {
            loadingStarted = true;
            downloadData();

        }
        updateTitle(expanded);
    }

    private void updateTitle(boolean expanded) {
        if (expanded) {
            // An expanded section clears the extra title. A collapsed one shows the
            // replace-strategy label of the first strategy marked as a strategy update, or no
            // title if none is marked.
            setTitle(null);
            return;
        }
        ExtendedRollingStrategy titleStrategy = null;
        for (ExtendedRollingStrategy s : strategies) {
            if (s.isShownAsStrategyUpdate()) {
                titleStrategy = s;
                break;
            }
        }
        if (titleStrategy == null) {
            setTitle(null);
            return;
        }
        JLabel title = CCRollingStrategyHelper.getReplaceStrategyLabel(titleStrategy);
        title.setBorder(new SeahorseEmptyBorder(0, 2.7f, 0, 0));
        setTitle(title);
    }

    public SwitchableView getView() {
        return tablePanel.getView();
    }

    private void downloadData() {
        List<Long> ids = new ArrayList<>(strategies.size());
        for (CCRollingStrategy strategy : strategies)
            ids.add(strategy.getStrategyId());
        // The reply arrives in requestCompleted, because this panel registers itself as the
        // listener.
        new Request(this, cd, AccountManagementDescriptor.LOAD_ORDERS_FOR_STRATEGIES,
                new Object[]{accountId, ids}).setListener(this).send();
    }

    public void requestCompleted(Request request) {
        // The table replaces the loading label even when the request failed, and in that case no
        // entities are passed to it.
        setContent(tablePanel);
        revalidate();
        if (!request.checkError()) {
            List<OrderBookEntity> result = (List<OrderBookEntity>) request.getResult();
            // The strategies are appended to the returned list itself before sorting, so strategy
            // updates fall among the orders in time order.
            result.addAll(strategies);
            Collections.sort(result, TIME_COMPARATOR);
            tablePanel.setEntities(OrderBook.createOrderBook(result, GlobalTimingConfigurationProperty.getTimingContext(cd)).getValidEntities());
        }
    }

    private static class TimeComparator implements Comparator<OrderBookEntity> {
        public int compare(OrderBookEntity o1, OrderBookEntity o2) {
            // Orders entities ascending by time with explicit comparisons, so no long difference
            // is narrowed to int. Ties keep their list order because Collections.sort is stable.
            return o1.getTime() < o2.getTime() ? -1 : o1.getTime() > o2.getTime() ? 1 : 0;
        }
    }
}
