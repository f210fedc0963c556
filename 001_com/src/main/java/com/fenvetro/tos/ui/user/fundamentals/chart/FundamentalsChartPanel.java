/*
 * Shows a small fundamentals chart for one symbol and opens a full detached chart on a left click.
 * The current subscription key is held in a field so it survives chart rebuilds. setSymbol builds
 * a new key and applies it, and recreateChart runs at construction and on each look and feel
 * change. recreateChart closes the old chart, builds a new one with the stored key, and stacks a
 * click-catching panel over its view. The click handler reads the same key to pick the symbol and
 * time frame for the detached chart.
 */
package com.fenvetro.tos.ui.user.fundamentals.chart;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.techchart.TosChartOpening;
import com.fenvetro.tos.ui.user.techchart.laf.TosFundamentalsChartLafOwner;
import com.fenvetro.tos.ui.user.util.SimpleLayeredPane;
import com.fenvetro.toschart.fundamentals.FundamentalsChart;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLafOwner;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.torbevel.tos.ui.user.techchart.TosTickSizeProvider;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class FundamentalsChartPanel extends JPanel implements LAFAware {
    private final ContextDescriptor cd;
    private final TickSizeProvider tickSizeProvider;
    private SeahorseLookAndFeel seahorseLaf;
    private FundamentalsChart chart;
    /**
     * Starts empty, so the chart built in the constructor shows no data until setSymbol is called.
     * It is reused by every recreateChart.
     */
    private RegularSubscriptionKey key = RegularSubscriptionKey.emptyKey();

    public FundamentalsChartPanel(ContextDescriptor parentCd) {
        super(new BorderLayout());

        // A child context of the caller's. It is used for tick sizes, the QD history lookup,
        // instrument lookup and opening the detached chart.
        this.cd = new ContextDescriptor(parentCd);
        tickSizeProvider = new TosTickSizeProvider(cd);

        recreateChart(LAFUtil.getCurrent(this));

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Puts the listener on a separate panel on LAYER_1, stacked above the chart view on LAYER_0,
     * rather than on the chart view itself.
     */
    private static JComponent createMouseListenerLayer(JComponent underlying, MouseListener listener) {
        final JPanel mouseInterceptor = UIName.set(new JPanel(), "FundamentalsChartPanel.1");
        mouseInterceptor.addMouseListener(listener);

        JLayeredPane layeredPane = UIName.set(new SimpleLayeredPane(), "FundamentalsChartPanel.2");
        layeredPane.add(underlying, SimpleLayeredPane.LAYER_0);
        layeredPane.add(mouseInterceptor, SimpleLayeredPane.LAYER_1);
        return layeredPane;
    }

    /** Changes the subscription for the chart to show data for {@code symbol}.
     * <p>Passing an empty symbol is equivalent to unsubscription */
    public void setSymbol(String symbol) {
        key = createSubscriptionKey(symbol);
        chart.setSubscription(key);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // This is a reference comparison, so passing the same laf instance rebuilds nothing.
        // removeAll drops the old layered pane so that only the new one remains a child of the
        // panel.
        if (seahorseLaf != laf) {
            removeAll();
            recreateChart(laf);
        }
    }

    private void recreateChart(SeahorseLookAndFeel seahorseLaf) {
        this.seahorseLaf = seahorseLaf;

        // Null only during the constructor's call. Later calls close the previous chart before it
        // is replaced.
        if (chart != null) {
            chart.close();
        }

        FundamentalsChartLafOwner fundamentalsLaf = new TosFundamentalsChartLafOwner(seahorseLaf);
        // createQDAgent is passed as a method reference, so each agent the chart requests is built
        // from the QD history found in this panel's context.
        chart = new FundamentalsChart(fundamentalsLaf, this::createQDAgent, tickSizeProvider);
        chart.setSubscription(key);

        JComponent content = createMouseListenerLayer(chart.getView(), createMouseListener());
        add(content, BorderLayout.CENTER);
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e))
                    return;

                TosChartOpening.openDetachedChart(cd, FundamentalsChartPanel.this, (frame, chartingCd) -> {
                    frame.setContentLayoutName("FUNDAMENTALS");

                    // The time frame comes from the stored key. For a future that is DAY candles
                    // over MONTH3, and for any other symbol it is MONTH candles over YEAR5.
                    TimeFrame timeFrame = TimeFrame.valueOf(key.getRange(), key.getCandlePeriod());
                    String symbol = key.getSymbol().getBaseSymbol();
                    return TosChartOpening.createChart(chartingCd, symbol, timeFrame, Collections.emptyList());
                });
            }
        };
    }

    private QDAgent createQDAgent() {
        QDHistory history = QDCentral.KEY.getValue(cd).getHistory();
        return history.buildAgent(history.agentBuilder());
    }

    private RegularSubscriptionKey createSubscriptionKey(String symbol) {
        // Null or "" yields the empty key, which setSymbol applies as an unsubscription.
        if (StringUtils.isEmpty(symbol)) {
            return RegularSubscriptionKey.emptyKey();
        }

        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        // Only instruments known to be futures get daily candles over three months. An unknown
        // symbol, where getInstrument returns null, falls through to monthly candles over five
        // years.
        if (instrument != null && instrument.getType() == InstrumentType.FUTURE) {
            return RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.DAY, ChartRange.MONTH3);
        }

        return RegularSubscriptionKey.create(symbol, ChartAggregationPeriod.MONTH, ChartRange.YEAR5);
    }

}
