/*
 * Builds the ETF holdings view: a vertical panel with a bold heading, the holdings table and a
 * show-more button, optionally joined by a pie chart on its right. One EtfHoldingsTableModel
 * drives all of these. A holdings-change listener registered in the constructor updates the
 * heading, the button text and the button visibility after each change of the shown slice. Mouse
 * presses on the table send analytics for a newly selected symbol and for context-menu opens,
 * tagged with the table or pie chart mode. The nested Layout treats child 0 as the table panel and
 * child 1, when present, as the pie chart, so the add order in the constructor matters.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AbstractLayoutManager;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart.EtfPieChartPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart.EtfPieChartPanelModel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EtfHoldingsTablePanel extends JPanel {
    private static final float SHOW_MORE_BUTTON_INSETS = 1;
    private static final float TOP_LABEL_TOP_INSET_FS = 0.5F;

    /**
     * Width bounds for the table panel, applied only in pie chart mode through FontSizeDimension
     * values.
     */
    private static final float MIN_TABLE_WIDTH = 23;
    private static final float MAX_TABLE_WIDTH = 33;

    protected final EtfHoldingsTableModel model;
    private final FundWeightingSectionPanel.Mode fundWeightingViewMode;
    private final FundamentalsAnalyticsReporter analyticsReporter;
    /**
     * Symbol or description of the first selected row at the last report. The same value is not
     * reported twice in a row, and the field is cleared when a press leaves nothing selected.
     */
    private @Nullable String lastSelectedSymbol;

    public EtfHoldingsTablePanel(ContextDescriptor cd, boolean pieChart, TreeModel treeModel, TreeSelectionModel treeSelectionModel) {
        this.model = new EtfHoldingsTableModel(cd, pieChart);
        this.fundWeightingViewMode = pieChart ? FundWeightingSectionPanel.Mode.PIE_CHART : FundWeightingSectionPanel.Mode.TABLE;
        this.analyticsReporter = new FundamentalsAnalyticsReporter(cd);

        EtfHoldingsTable table = UIName.set(new EtfHoldingsTable(cd, model), "EtfHoldingsTablePanel.1");
        table.addMouseListener(createTableMouseListener(table));

        JPanel topPanel = new JPanel(new BorderLayout());
        // The label starts with the text for the model's state before any holdings are set; the
        // listener registered below keeps it in step afterwards.
        JLabel topPanelLabel = createTopPanelLabel(model.getTopStatusText());
        if (!pieChart)
            topPanel.add(table.getTableHeader(), BorderLayout.NORTH); // table header should not be used in pie chart mode
        topPanel.add(topPanelLabel, BorderLayout.SOUTH);

        // The button text stays empty until the first holdings change fires the listener.
        JButton showMoreButton = UIName.set(new JButton(), "EtfHoldingsTablePanel.2");
        showMoreButton.addActionListener(this::showMorePerformed);

        JPanel showMoreButtonPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "EtfHoldingsTablePanel.3");
        showMoreButtonPanel.setBorder(new SeahorseEmptyBorder(SHOW_MORE_BUTTON_INSETS));
        showMoreButtonPanel.add(showMoreButton);

        CustomPanel tablePanel = new CustomPanel(new VerticalLineLayout());
        tablePanel.setBorder(new SeahorseMatteBorder(0, 0.1F, 0, 0, OverviewSectionPanel.BORDER_COLOR_GETTER));
        if (pieChart) {
            // Constrain the table width to these bounds in pie chart mode.
            tablePanel.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(
                null,
                new FontSizeDimension(MIN_TABLE_WIDTH, null),
                new FontSizeDimension(MAX_TABLE_WIDTH, null)
            )));
        }

        tablePanel.add(topPanel);
        tablePanel.add(table);
        tablePanel.add(showMoreButtonPanel);
        
        // tablePanel has to be added first, because Layout reads child 0 as the table and child 1
        // as the pie chart.
        setLayout(new Layout());
        add(tablePanel);
        
        // The pie chart model shares the table model, the table's selection model and the tree
        // models, so selection and data are tied between the two views.
        if (pieChart) {
            // The pie chart is placed to the right of the table by Layout.
            EtfPieChartPanel pieChartPanel = new EtfPieChartPanel(cd, new EtfPieChartPanelModel(model, table.getSelectionModel(), treeModel, treeSelectionModel));
            add(pieChartPanel);
        }

        // Registered only after all components exist. It runs after every setHoldings and
        // showMoreHoldings call, so the controls match the model only once setHoldings has been
        // called.
        model.addHoldingsChangeListener(() -> {
            showMoreButtonPanel.setVisible(!model.isAllHoldingsShown());
            topPanelLabel.setText(model.getTopStatusText());
            showMoreButton.setText(model.getShowMoreButtonText());
        });
    }

    /**
     * The model grows, and its listeners update the controls, before the view-more click is
     * reported.
     */
    private void showMorePerformed(ActionEvent e) {
        model.showMoreHoldings();
        analyticsReporter.reportViewMore(fundWeightingViewMode);
    }

    /**
     * Only presses are handled. Every press runs the selection report, and a right-button press
     * also reports the context menu.
     */
    private MouseListener createTableMouseListener(EtfHoldingsTable table) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                reportTableEntitySelected(table);
                if (SwingUtilities.isRightMouseButton(e))
                    reportTableContextMenuActivated(table, e);
            }
        };
    }

    /**
     * Only the first selected row is reported, and only when its symbol or description differs
     * from the last one reported. For example, pressing the same row twice reports once; pressing
     * it again after an empty selection reports again.
     */
    private void reportTableEntitySelected(EtfHoldingsTable table) {
        List<EtfHolding> entities = table.getSelectedEntities();
        if (!entities.isEmpty()) {
            String symbol = EtfHoldingColumn.getSymbolOrDescription(entities.get(0));
            if (!Objects.equals(lastSelectedSymbol, symbol)) {
                lastSelectedSymbol = symbol;
                analyticsReporter.reportEtfHoldingSymbolSelected(fundWeightingViewMode, symbol);
            }
        } else {
            lastSelectedSymbol = null;
        }
    }

    /**
     * Nothing is reported when the table returns no action context or when its data is not a
     * FullQuoteEntity.
     */
    private void reportTableContextMenuActivated(EtfHoldingsTable table, MouseEvent e) {
        ActionContext actionContext = table.getActionContext(e, ActionReason.MENU);
        if (actionContext == null)
            return;
        Object data = actionContext.getData();
        if (data instanceof FullQuoteEntity) {
            String symbol = ((FullQuoteEntity) data).getSymbol();
            analyticsReporter.reportContextMenuActivated(fundWeightingViewMode, symbol);
        }
    }

    /**
     * The model's change listener then refreshes the heading and the button.
     */
    public void setHoldings(Collection<EtfHolding> holdings, boolean isRootCategory) {
        model.setHoldings(holdings, isRootCategory);
    }

    public void addHoldingsChangeListener(EtfHoldingsTableModel.HoldingsChangeListener listener) {
        model.addHoldingsChangeListener(listener);
    }

    public void removeHoldingsChangeListener(EtfHoldingsTableModel.HoldingsChangeListener listener) {
        model.removeHoldingsChangeListener(listener);
    }

    public String getStatusText() {
        return model.getStatusText();
    }

    public void exportTo(@NotNull Exporter exporter) {
        EtfHoldingsExporter.export(model, exporter);
    }

    private static JLabel createTopPanelLabel(String labelText) {
        CustomLabel label = new CustomLabel(labelText);
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        label.setBorder(new SeahorseEmptyBorder(TOP_LABEL_TOP_INSET_FS, 2.8f, 0, 0));
        return label;
    }

    /**
     * This layout gives the pie chart its preferred width and full height.
     * The table is placed on the left and gets the remaining width within its size bounds.
     */
    private static class Layout extends AbstractLayoutManager {
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return aggregateSizes(parent, Component::getPreferredSize, Integer::sum, Integer::max);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return aggregateSizes(parent, Component::getMinimumSize, Integer::sum, Integer::max);
        }

        @Override
        public void layoutContainer(Container parent) {
            // Child 0 is taken as the table panel. A second child, if any, is the pie chart, and
            // any further children are ignored.
            Component tablePanel = parent.getComponent(0);
            Optional<Component> pieChartPanel = Arrays.stream(parent.getComponents()).skip(1).findFirst();

            // Collapse table to make space for pie
            int pieChartWidth = pieChartPanel.map(c -> c.getPreferredSize().width).orElse(0);
            // The table gets the width left after the pie chart's preferred width, clamped to its
            // own min and max. For example, parent 800, pie 300, min 230 and max 330 give min(330,
            // max(230, 500)) = 330. With parent 400 the clamp gives 230, so the pie runs past the
            // right edge rather than shrinking.
            int tableWidth = Math.min(
                tablePanel.getMaximumSize().width,
                Math.max(tablePanel.getMinimumSize().width,
                    parent.getWidth() - pieChartWidth
                ));

            tablePanel.setBounds(0, 0, tableWidth, parent.getHeight());
            // The pie chart starts where the table ends and keeps its preferred width; both
            // children take the full parent height.
            pieChartPanel.ifPresent(it -> it.setBounds(tableWidth, 0, pieChartWidth, parent.getHeight()));
        }
    }
}
