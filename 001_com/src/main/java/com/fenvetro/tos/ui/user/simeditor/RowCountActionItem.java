/*
 * Adds a "Row count" submenu whose items set the chart model's price bar count. Each item stores
 * its own count, and choosing it passes that number to setPriceBarCount.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class RowCountActionItem extends SimulationPanelActionItem {

    public RowCountActionItem(ChartModel chart_model) {
        super(ROW_COUNT, chart_model);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        JMenu quantities = UIName.set(new JMenu(name), "RowCountActionItem.1");
        // Builds eleven items, labelled and valued 1 through 11.
        for (int i = 1; i <= 11; i++) {
            JMenuItem item = UIName.set(new JMenuItem("" + i), "RowCountActionItem.2");
            // A final copy is needed because the anonymous listener captures it; the loop variable
            // changes on every pass.
            final int count = i;
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    chart_model.setPriceBarCount(count);
                }
            });
            quantities.add(item);
        }
        return quantities;
    }

    private static final String ROW_COUNT = LocalizerHook.getString_u("userbase.simeditor.RowCountActionItem.RowCount", "Row count");
}
