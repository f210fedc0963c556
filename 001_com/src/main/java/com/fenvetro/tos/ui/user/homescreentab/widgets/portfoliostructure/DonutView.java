/*
 * Shows the portfolio's net liquidation value split into four donut slices: equities, futures,
 * forex and other. The slices are recomputed from scratch on each positions update. Clicking a
 * slice opens the positions view filtered to that category. Both the totals and the click filter
 * classify with the InstrumentAcceptor values from the descriptor, tested in the same order, with
 * anything unmatched falling to other.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutColor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.donut.DonutSlice;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.grouping.InstrumentAcceptor;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JPanel;

class DonutView extends JPanel implements PortfolioDataListener {
    private final DonutPanel donut;
    private final ContextDescriptor cd;

    DonutView(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(new BorderLayout());

        // Slices are listed in the same order in which rebuildDonut passes its totals to
        // setValues. Slice labels are formatted with AbbreviatedMoneyFormatter.
        donut = UIName.set(new DonutPanel(Arrays.asList(
            new DonutSlice(DonutColor.GREEN, PortfolioStructureUtil.EQUITIES),
            new DonutSlice(DonutColor.PURPLE, PortfolioStructureUtil.FUTURES),
            new DonutSlice(DonutColor.BLUE, PortfolioStructureUtil.FOREX),
            new DonutSlice(DonutColor.YELLOW, PortfolioStructureUtil.OTHER)),
            AbbreviatedMoneyFormatter::format),
            "DonutView.1");
        add(donut);


        // The filter classifies an entity by the type of the underlying instrument of its first
        // balance, so it expects at least one balance. For example, an entity whose type is in the
        // futures set passes only when the FUTURES slice was clicked. A type that is in more than
        // one set counts for the first set tested.
        donut.addSliceClickListener(name -> {
            Predicate<BalanceEntity> selector = entity -> {
                InstrumentType type = entity.getBalances().get(0).getInstrument().getUnderlyingInstrument().getType();
                if (InstrumentAcceptor.EQUITIES.getValue(cd).contains(type)) {
                    return name.equals(PortfolioStructureUtil.EQUITIES);
                } else if (InstrumentAcceptor.FUTURE.getValue(cd).contains(type)) {
                    return name.equals(PortfolioStructureUtil.FUTURES);
                } else if (InstrumentAcceptor.FOREX.getValue(cd).contains(type)) {
                    return name.equals(PortfolioStructureUtil.FOREX);
                }
                return name.equals(PortfolioStructureUtil.OTHER);
            };
            PortfolioStructureUtil.goToPositions(cd, name, selector);
        });
    }

    @Override
    public void positionsUpdated(List<Position> positions) {
        rebuildDonut(positions);
    }

    /**
     * Each position adds to exactly one total, the first category whose acceptor takes it. Net
     * liquidation values are summed as they are, so a total can be negative. An empty list sets
     * all four slices to zero.
     */
    private void rebuildDonut(Collection<Position> positions) {
        double totalNetLiqEquities = 0.0d;
        double totalNetLiqFutures = 0.0d;
        double totalNetLiqForex = 0.0d;
        double totalNetLiqOther = 0.0d;
        for (Position position : positions) {
            double netLiq = PortfolioStructureUtil.getNetLiq(cd, position);
            if (InstrumentAcceptor.EQUITIES.getValue(cd).accept(null, position)) {
                totalNetLiqEquities += netLiq;
            } else if (InstrumentAcceptor.FUTURE.getValue(cd).accept(null, position)) {
                totalNetLiqFutures += netLiq;
            } else if (InstrumentAcceptor.FOREX.getValue(cd).accept(null, position)) {
                totalNetLiqForex += netLiq;
            } else {
                totalNetLiqOther += netLiq;
            }
        }
        donut.setValues(totalNetLiqEquities, totalNetLiqFutures, totalNetLiqForex, totalNetLiqOther);
    }
}
