/*
 * Card panel holding a heat map, a donut and a table, and showing the one that fits the model.
 * Chart with asset-type grouping shows the donut, chart with symbol or sector grouping shows the
 * heat map, and details shows the table with the chosen grouping. After each switch it asks the
 * data controller for fresh positions, which come back through positionsUpdated to the view chosen
 * last.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.CardLayout;
import java.util.List;

import javax.swing.JPanel;

public class PortfolioStructureComponent extends JPanel {
    private final HeatMapView heatMap;
    private final DonutView donut;
    private final TableView table;
    /**
     * Null until updateVisibleComponent first runs, so a positionsUpdated call before setModel
     * would throw.
     */
    private PortfolioDataListener currentView;
    private final CardLayout cardLayout;

    private static final String HEATMAP_CARD = "HEATMAP";
    private static final String DONUT_CARD = "DONUT";
    private static final String TABLE_CARD = "TABLE";
    private final PortfolioDataController dataController;
    private PortfolioStructureModel model;

    public PortfolioStructureComponent(ContextDescriptor cd, PortfolioDataController dataController) {
        setLayout(cardLayout = new CardLayout());
        this.dataController = dataController;
        heatMap = UIName.set(new HeatMapView(cd), "PortfolioStructureComponent.2");
        add(heatMap, HEATMAP_CARD);
        donut = UIName.set(new DonutView(cd), "PortfolioStructureComponent.3");
        add(donut, DONUT_CARD);
        table = UIName.set(new TableView(cd), "PortfolioStructureComponent.1");
        add(table, TABLE_CARD);
    }

    public void setModel(PortfolioStructureModel model) {
        this.model = model;
        // Registers the listener and runs it at once, so the first card is chosen and positions
        // are requested during this call.
        model.setAndFireListener(this::updateVisibleComponent);
    }

    public void updateVisibleComponent() {
        switch (model.getView()) {
        case CHART:
            if (model.getGroupBy() == PortfolioStructureModel.GroupBy.ASSET_TYPE) {
                currentView = donut;
                cardLayout.show(this, DONUT_CARD);
            } else {
                heatMap.setGroupBySector(model.getGroupBy() == PortfolioStructureModel.GroupBy.SECTOR);
                currentView = heatMap;
                cardLayout.show(this, HEATMAP_CARD);
            }
            break;
        case DETAILS:
            table.setGroupBy(model.getGroupBy());
            currentView = table;
            cardLayout.show(this, TABLE_CARD);
            break;
        }
        // Reloads so the view just shown receives current positions.
        dataController.requestPositions();
    }

    public void positionsUpdated(List<Position> positions) {
        currentView.positionsUpdated(positions);
    }
}
