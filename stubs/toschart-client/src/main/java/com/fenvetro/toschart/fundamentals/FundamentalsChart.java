// Stand-in for the chart engine (com.fenvetro.toschart): the small price chart of the fundamentals
// view.
package com.fenvetro.toschart.fundamentals;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLafOwner;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.widgets.CandlesView;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Draws the closes of the subscription as a line in the plot color, with the last price written
 * in the symbol's price format. Each subscription takes a new agent; the empty key shows nothing.
 */
public class FundamentalsChart {
    private final Supplier<QDAgent> agentSupplier;
    private final TickSizeProvider tickSizeProvider;
    private final CandlesView view = new CandlesView();
    private QdBarsSubscription subscription;

    public FundamentalsChart(FundamentalsChartLafOwner laf, Supplier<QDAgent> agentSupplier,
            TickSizeProvider tickSizeProvider) {
        this.agentSupplier = agentSupplier;
        this.tickSizeProvider = tickSizeProvider;
        view.setLine(true);
        Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
        if (background != null) {
            view.setBackground(background);
        }
        Font font = laf.getFontLookAndFeel().getFont();
        if (font != null) {
            view.setFont(font);
        }
        view.setForeground(laf.getFundamentalsChartLaf().getLastPriceLabelColor());
        view.setColors(null, null, laf.getFundamentalsChartLaf().getPlotColor());
    }

    public JComponent getView() {
        return view;
    }

    public synchronized void setSubscription(RegularSubscriptionKey key) {
        close();
        view.setBars(Collections.emptyList());
        if (key.getSymbol() == null) {
            return;
        }
        String symbol = key.getSymbol().getBaseSymbol();
        view.setPriceFormat(tickSizeProvider.getPriceFormat(symbol)::format);
        subscription = view.subscribe(agentSupplier.get(), key);
    }

    /**
     * Ends the subscription.
     */
    public synchronized void close() {
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
    }
}
