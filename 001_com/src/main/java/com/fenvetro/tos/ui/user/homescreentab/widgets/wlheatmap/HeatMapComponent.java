/*
 * Shows a heat map of one watchlist's records and keeps it live. setWatchlist labels the root,
 * draws the records the agent already holds, then subscribes the agent, whose updates come back
 * through heatMapRecordsUpdated. Each update publishes the record count to the shared
 * WATCHLIST_SIZE key, then either rebuilds all nodes or, when the same symbols are present,
 * updates the nodes in place. Symbol clicks on the map are reported to analytics with the event's
 * action command.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsEventReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.heatmap.HeatMapAgent;
import com.fenvetro.tos.ui.user.productdepth.HeatMapMessageData;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMap;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapNode;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapToolTip;
import com.fenvetro.tos.util.HeatMapMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

class HeatMapComponent extends JPanel implements LAFAware {

    public HeatMapComponent(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new BorderLayout());
        heatMapAgent = new HeatMapAgent(cd);
        // Starts with no watchlist subscribed, so no updates arrive until setWatchlist is called.
        heatMapAgent.setSubscription(Collections.emptySet());
        // The listener ignores the watchlist id it is given, so the records alone drive each
        // update.
        heatMapAgent.setListener(this::heatMapRecordsUpdated);

        this.heatMap = (UIName.set(new HeatMap(cd, new HeatMapNode(""),
                UIName.set(new HeatMapToolTip(cd), "HeatMapComponent.2"),
                null), "HeatMapComponent.1"))
                .withLeftClickTrade();

        AnalyticsEventReporter<ActionEvent> reporter = new AnalyticsEventReporter<>(cd,
                AnalyticEvent.DOCK,
                "tos:homescreen",
                evt -> new String[]{"dock", "widget", "widget activity", "Heat Map", "symbol selected", evt.getActionCommand()});
        heatMap.addActionListener(actionEvent -> reporter.report(actionEvent));
        add(heatMap, BorderLayout.CENTER);
    }

    private final ContextDescriptor cd;
    private final HeatMap heatMap;
    private final HeatMapAgent heatMapAgent;

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The top inset follows the current font size, so it is recomputed whenever the look and
        // feel changes.
        heatMap.setTopInset(laf.getFontSizeResolver().convertFontSizeToPixels(2.1f));
    }

    public void setWatchlist(int watchlistId, String watchlistName) {
        heatMap.getRoot().setLabel(watchlistName);
        rebuildHeatMap(HeatMapAgent.getRecords(cd, watchlistId));
        // we need to make sure first that rebuildHeatMap is fired and only then we should subscribe
        heatMapAgent.setSubscription(Collections.singleton(watchlistId));
    }

    private void rebuildHeatMap(List<HeatMapMessage> messages) {
        // Old nodes are dropped rather than reused, and the new nodes follow the order of the
        // message list.
        heatMap.getRoot().removeAllChildren();
        for (HeatMapMessage message : messages) {
            heatMap.getRoot().add(new HeatMapNode(new HeatMapMessageData(message)));
        }
        heatMap.repaint(true);
    }

    public void heatMapRecordsUpdated(int watchListId, List<HeatMapMessage> records) {
        WLHeatMapModel.WATCHLIST_SIZE.setValue(cd, records.size());
        // Check if we have topology change
        if (records.size() != heatMap.getRoot().getChildCount() || records.isEmpty()) {
            rebuildHeatMap(records);
        } else { // Size is the same
        // Most common case for records changes is simple update of bid-ask for ticker, so handle this case in fast way
            Map<String, HeatMapMessage> recordsBySymbol = new HashMap<>(records.size());
            for (HeatMapMessage record : records) {
                // If two records share a symbol, the later one replaces the earlier in this map,
                // so the earlier one is never matched to a node.
                recordsBySymbol.put(record.getSymbol(), record);
            }

            for (HeatMapNode node : heatMap.getRoot().getChildren()) {
                HeatMapMessage newMessage = recordsBySymbol.get(node.getData().getName());
                // Example: nodes A, B, C and records A, B, D are the same size, but C finds no
                // record, so the whole map is rebuilt and the loop stops at once.
                if (newMessage == null) { // in case we have removed one ticker and added another with same size
                    rebuildHeatMap(records);
                    return;
                } else {
                    node.updateRecord(new HeatMapMessageData(newMessage));
                }
            }
            // if iterated over children successfully without making full rebuild we just need to update items on heatmap
            heatMap.repaint(true);
        }
    }
}
