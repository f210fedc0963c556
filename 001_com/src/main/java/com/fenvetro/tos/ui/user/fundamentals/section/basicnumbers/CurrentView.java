/*
 * Lays out the current-fundamentals tables on one line. A valuation column holds the valuation
 * table with its header and the valuation-total table below it without a header. A separator
 * follows, then the growth-rates table with its header. Each table gets its own CurrentTableModel
 * on the same data provider. Each is also recorded under its group's GUI name, so exportTo can
 * write the tables out in the order they were built.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalGroup;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentDataProvider;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentEntity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;

class CurrentView extends JPanel {
    /**
     * These are the three groups for which createContent builds one table each.
     */
    static final List<FundamentalGroup> FUNDAMENTAL_GROUPS = Arrays.asList(FundamentalGroup.GROWTH_RATES,
        FundamentalGroup.VALUATION, FundamentalGroup.VALUATION_TOTAL);
    /**
     * LinkedHashMap keeps insertion order, so export follows build order: valuation, valuation
     * total, growth rates. If two groups share a GUI name, only the later table is kept for
     * export.
     */
    private final Map<String, TosNodeTable<CurrentEntity>> tables = new LinkedHashMap<>(2);
    private final ContextDescriptor cd;
    private final CurrentDataProvider dataProvider;

    public CurrentView(ContextDescriptor cd, CurrentDataProvider dataProvider) {
        super(new OneLineFlowLayout(true));
        this.cd = cd;
        this.dataProvider = dataProvider;
        createContent();
        // A zero minimum width lets the one-line layout shrink the view sideways. The height is
        // pinned to the preferred height, which is measured only after createContent has added
        // every child.
        setMinimumSize(new Dimension(0, getPreferredSize().height));
    }

    private void createContent() {
        add(createValuationPanel());
        add(UIName.set(new SegmentSeparator(), "CurrentView.4"));
        add(createGrowthRatesPanel());
    }

    private JPanel createGrowthRatesPanel() {
        return createTableWithHeader(FundamentalGroup.GROWTH_RATES);
    }

    private JPanel createValuationPanel() {
        JPanel valuationPanel = UIName.set(new JPanel(new VerticalLineLayout()), "CurrentView.1");
        valuationPanel.add(createTableWithHeader(FundamentalGroup.VALUATION));
        // Added without a header, so its rows continue directly under the valuation table in the
        // same vertical column.
        valuationPanel.add(createTable(FundamentalGroup.VALUATION_TOTAL));
        return valuationPanel;
    }

    private JPanel createTableWithHeader(FundamentalGroup group) {
        JTable table = createTable(group);
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "CurrentView.2");
        panel.setBorder(new SeahorseEmptyBorder(1.3f, 0, 1.3f, 0));
        // A JTable that is not inside a scroll pane does not place its own header, so the header
        // is added above the table here.
        panel.add(table.getTableHeader(), BorderLayout.NORTH);
        panel.add(table, BorderLayout.CENTER);
        return panel;
    }

    @SuppressWarnings("unchecked")
    private JTable createTable(FundamentalGroup group) {
        NodeTableModel<CurrentEntity> tableModel = new CurrentTableModel(group, dataProvider);
        TosNodeTable<CurrentEntity> table = (TosNodeTable<CurrentEntity>) UIName.set(new BasicNumbersTable<>(cd, tableModel),
            "CurrentView.3");
        table.getTableHeader().setOpaque(false);
        table.getTableHeader().setReorderingAllowed(false);
        // Tables created through createTableWithHeader are recorded here as well, so every table
        // reaches exportTo.
        tables.put(group.getGuiName(), table);
        return table;
    }

    public void exportTo(Exporter exporter) {
        for (Map.Entry<String, TosNodeTable<CurrentEntity>> entry : tables.entrySet()) {
            // Each table is preceded by a blank text line and titled with its group name in upper
            // case.
            EntityExporter.exportTextLine(" ", exporter);
            EntityExporter.exportTable(entry.getKey().toUpperCase(), entry.getValue(), exporter);
        }
    }

}
