/*
 * Draws the positions as a heat map under a single root node, with one node per underlying symbol
 * or, in sector mode, one per industry. On each positions update the root's children are cleared
 * and rebuilt. Every position becomes a PortfolioNodeData holding its net liquidation, its open
 * P/L and that P/L's share of the summed absolute open P/L. Entries with the same grouping key are
 * merged with PortfolioNodeData.add. A left click opens the positions view filtered by the clicked
 * node's name under the current grouping, and heat-map actions are reported to analytics.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsEventReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMap;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapNode;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapToolTip;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JPanel;

class HeatMapView extends JPanel implements PortfolioDataListener {
    private final ContextDescriptor cd;
    private final HeatMap heatMap;
    /**
     * Created once, given to the heat map as its root and then changed in place on each update.
     */
    private final HeatMapNode rootNode = new HeatMapNode("");
    private final FullQuoteAgent quoteAgent;
    /**
     * Read at each update and each click; changing it takes effect at the next positionsUpdated.
     */
    private boolean groupBySector;
    private final HeatMapToolTip toolTip;

    public HeatMapView(ContextDescriptor cd) {
        setLayout(new BorderLayout());

        this.cd = cd;
        quoteAgent = new FullQuoteAgent(cd);

        toolTip = new HeatMapToolTip(cd);
        // The grouping is evaluated at click time, so the name is interpreted as a symbol or as a
        // sector to match what is currently drawn.
        HeatMap.LeftClickAction leftClickAction = (name, click) -> {
            PortfolioStructureModel.GroupBy groupBy = groupBySector
                ? PortfolioStructureModel.GroupBy.SECTOR : PortfolioStructureModel.GroupBy.SYMBOL;
            PortfolioStructureUtil.goToPositions(cd, groupBy, name);
        };
        heatMap = UIName.set(new HeatMap(cd, rootNode, toolTip, null), "HeatMapView.1")
            .withLeftClickAction(leftClickAction);
        AnalyticsEventReporter<ActionEvent> reporter =
            new AnalyticsEventReporter<>(cd, AnalyticEvent.DOCK, "tos:homescreen",
                e -> new String[] {"dock", "widget", "widget activity", "Portfolio Structure", "activity and positions", e.getActionCommand()});
        heatMap.addActionListener(reporter::report);
        heatMap.setRoot(rootNode);
        this.add(heatMap, BorderLayout.CENTER);

        // Called again because the super-constructor's call ran while heatMap was still null,
        // which skipped the inset and tooltip setup.
        updateUI();
    }

    public void setGroupBySector(boolean group) {
        groupBySector = group;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // called from the JPanel constructor before the heat map is created
        if (heatMap != null) {
            // The top inset is derived from a font size, so it is recomputed on each look-and-feel
            // change.
            heatMap.setTopInset(LAFUtil.getCurrent(this).getFontSizeResolver().convertFontSizeToPixels(2.1f));
            toolTip.updateUI();
        }
    }

    @Override
    public void positionsUpdated(List<Position> positions) {
        // Clearing first keeps nodes from earlier updates from piling up.
        rootNode.removeAllChildren();
        createNodesList(positions).map(getPostMapper()).forEach(rootNode::add);
        heatMap.repaint(true);
    }

    private Stream<HeatMapNode> createNodesList(List<Position> positions) {
        return createNodesList(positions, getClassifier());
    }

    private Function<PortfolioNodeData, String> getClassifier() {
        // In symbol mode the key is the node's name, which is the underlying symbol; in sector
        // mode it is the industry looked up for the node's instrument.
        return groupBySector ? message -> findSector(cd, message) : PortfolioNodeData::getName;
    }

    private static String findSector(ContextDescriptor cd, PortfolioNodeData message) {
        return PortfolioStructureUtil.getIndustry(cd, message.getInstrument(), message.getInstrument().getIndustry());
    }

    /**
     * In sector mode a merged node spans several instruments, so its instrument is cleared; in
     * symbol mode nodes pass through unchanged.
     */
    private Function<HeatMapNode, HeatMapNode> getPostMapper() {
        return groupBySector ? node -> {
            PortfolioNodeData data = (PortfolioNodeData) node.getData();
            return node.updateRecord(data.nullifyInstrument());
        } : Function.identity();
    }

    private Stream<HeatMapNode> createNodesList(List<Position> positions, Function<PortfolioNodeData, String> classifier) {
        // Absolute values are summed, so the shares are taken of gross open P/L. For example, open
        // P/L of +30 and -10 give a sum of 40 and shares of 0.75 and -0.25. If every open P/L is
        // zero, each share is 0/0, which is NaN.
        double plOpenSum = positions.stream()
            .mapToDouble(p -> PortfolioStructureUtil.getPlOpen(cd, p))
            .map(Math::abs)
            .sum();
        // Each group holds at least one element, so the Optional from reducing is always present.
        // The groups come from a hash map, so node order is not fixed.
        return positions.stream()
            .map(position -> getNodeData(position, plOpenSum))
            .collect(Collectors.groupingBy(classifier, Collectors.reducing(PortfolioNodeData::add)))
            .entrySet()
            .stream()
            .map(e -> new HeatMapNode(e.getKey(), e.getValue().get()));
    }

    private PortfolioNodeData getNodeData(Position position, double plOpenSum) {
        // The instrument comes from the underlying symbol's quote; findSector later reads its
        // industry.
        FullQuote quote = quoteAgent.getFullQuote(position.getUnderlyingSymbol());
        Instrument instrument = quote.getInstrument();
        double plOpen = PortfolioStructureUtil.getPlOpen(cd, position);
        double plOpenPercent = plOpen / plOpenSum;
        double netLiq = PortfolioStructureUtil.getNetLiq(cd, position);
        return new PortfolioNodeData(position.getUnderlyingSymbol(), instrument, netLiq, plOpen, plOpenPercent);
    }
}
