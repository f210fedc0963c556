/*
 * Fills the bottom area of an overview section with two side-by-side tables for a futures symbol:
 * a specification on the left and trading hours in the remaining space. getBottomComponent creates
 * both components on first use and wraps each one in a bordered panel. symbolChanged forwards each
 * new symbol to both components, and export writes the specification before the trading schedule.
 * Both forwarding methods dereference the two fields, so they depend on getBottomComponent having
 * run first.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class FuturesOverviewSectionPanel extends OverviewSectionPanel {

    /**
     * Top inset given to the inner empty border of every table panel; the inner border's other
     * three insets are zero.
     */
    private static final float TABLE_TOP_INSET = 0.7f;

    private SpecificationComponent specification;
    private TradingScheduleComponent tradingSchedule;

    public FuturesOverviewSectionPanel(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    protected void symbolChanged() {
        super.symbolChanged();
        // Both tables receive the same inherited symbol, so their contents always describe one
        // instrument.
        specification.setSymbol(symbol);
        tradingSchedule.setSymbol(symbol);
    }

    @Override
    protected JComponent getBottomComponent() {
        // BorderLayout gives the specification table its preferred width in WEST and lets the
        // trading schedule take all the remaining width in CENTER.
        JPanel bottomComponent = new JPanel(new BorderLayout());
        bottomComponent.add(createSpecificationPanel(), BorderLayout.WEST);
        bottomComponent.add(createTradingSchedulePanel(), BorderLayout.CENTER);
        return bottomComponent;
    }

    private JComponent createSpecificationPanel() {
        // Created lazily and kept, so a repeated getBottomComponent call reuses the same component
        // and its model rather than building new ones.
        if (specification == null) {
            specification = new SpecificationComponent(cd);
        }
        // The width 27f is applied through the layout size scheme, and 4 is passed on as the
        // single bound side for the outer border.
        return createTablePanel(specification, 27f, 4);
    }

    private JComponent createTradingSchedulePanel() {
        if (tradingSchedule == null) {
            tradingSchedule = new TradingScheduleComponent(cd);
        }
        // A null width skips the layout size scheme, so this panel sizes from its content; no
        // bound sides are given, so createBoundBorder receives an empty array.
        return createTablePanel(tradingSchedule, null);
    }

    private JPanel createTablePanel(JComponent content, Float width, int... boundSides) {
        CustomPanel panel = new CustomPanel(new BorderLayout());
        Border innerBorder = new SeahorseEmptyBorder(TABLE_TOP_INSET, 0, 0, 0);
        Border outerBorder = createBoundBorder(boundSides);
        // The bound border is the outer one, so the top inset gap lies inside whatever the bound
        // border draws.
        panel.setBorder(new SeahorseCompoundBorder(outerBorder, innerBorder));
        if (width != null) {
            panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(width, null));
        }
        panel.add(content, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void exportBottomComponent(Exporter exporter) {
        specification.export(exporter);
        tradingSchedule.export(exporter);
    }

}
