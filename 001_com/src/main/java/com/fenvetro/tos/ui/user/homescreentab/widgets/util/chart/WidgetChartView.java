/*
 * Base panel for a home-screen widget chart: it owns a SimpleChart styled by a
 * WidgetChartLookAndFeel and keeps the chart's title and data subscription in step with the symbol
 * stored in its ContextDescriptor. A symbol change updates the title and resubscribes, and
 * setChartSettings supplies the aggregation period and range without which no subscription is
 * opened. A left click over the chart opens a detached chart whose content the subclass builds,
 * then notifies action listeners. Losing the root connection closes the subscription.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.TosChartOpening;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.SimpleLayeredPane;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.SimpleChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class WidgetChartView extends ListenableJPanel implements LAFAware {

    public static final ResourceGetter<Color> DEFAULT_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_148, ColorKey.B_210);

    private final ContextDescriptor cd;
    private final SimpleChart chart;
    private final WidgetChartLookAndFeel chartLaf;

    /**
     * Null until setChartSettings runs; while null, resubscribe only reacts to a blank symbol by
     * closing the subscription.
     */
    protected ChartSettings chartSettings;

    protected WidgetChartView(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;
        this.chartLaf = new WidgetChartLookAndFeel(cd);
        // Colors and delegate are resolved before the chart is created, so the chart never
        // receives a look-and-feel with null fields.
        chartLaf.updateLaf(LAFUtil.getCurrent(this));

        // The agent factory is a supplier, so a QD agent is built from the context's history only
        // when the chart calls it.
        this.chart = new SimpleChart(chartLaf, () -> createQDAgent(cd));

        // Clicks are caught by a panel placed on a layer above the chart view, not by listeners on
        // the view itself.
        JComponent chartWithExtraLayer = addMouseListenerLayer(chart.getView(), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only left clicks open the detached chart; other buttons return before any
                // listener is notified.
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // The symbol is read at click time, so the big chart opens for whatever symbol the
                // context holds then.
                TosChartOpening.openDetachedChart(cd, WidgetChartView.this, (frame, chartingCd) -> createBigChart(WidgetChartView.this,
                    frame, chartingCd, SymbolProperty.KEY.getValue(cd))
                );
                // Fired after the detached chart is requested, with this view as source and no
                // command string.
                fireActionListeners(new ActionEvent(WidgetChartView.this, ActionEvent.ACTION_PERFORMED, null));
            }
        });

        add(chartWithExtraLayer, BorderLayout.CENTER);

        // Whenever a root change leaves the context disconnected, the subscription is closed; this
        // listener never resubscribes on reconnect.
        cd.addListener((PropertyKey) SystemContext.ROOT, k -> {
            if (!SystemContext.ROOT.isConnected(cd)) {
                chart.closeSubscription();
            }
        });

        // addAndFireListener also runs symbolUpdated once now; chartSettings is still null at this
        // point, so no subscription is set yet.
        cd.addAndFireListener(SymbolProperty.KEY, k -> symbolUpdated());
    }

    /**
     * Puts the chart view on layer 0 and an empty panel carrying the listener on layer 1; the
     * returned pane takes the view's place in the layout.
     */
    private static JComponent addMouseListenerLayer(JComponent underlying, MouseListener listener) {
        JPanel mouseInterceptor = UIName.set(new JPanel(), "WidgetChartView.3");
        mouseInterceptor.addMouseListener(listener);

        JLayeredPane layeredPane = UIName.set(new SimpleLayeredPane(), "WidgetChartView.2");
        layeredPane.add(underlying, SimpleLayeredPane.LAYER_0);
        layeredPane.add(mouseInterceptor, SimpleLayeredPane.LAYER_1);
        return layeredPane;
    }

    /**
     * Each call builds a new agent from a fresh agentBuilder, with no extra settings applied here.
     */
    public static QDAgent createQDAgent(ContextDescriptor cd) {
        QDHistory history = QDCentral.KEY.getValue(cd).getHistory();
        return history.buildAgent(history.agentBuilder());
    }

    private void symbolUpdated() {
        updateTitle();
        resubscribe();
    }

    public void updateTitle() {

        // "normalizing" symbol title if it's need
        String symbolTicker = SymbolProperty.KEY.getValue(cd);
        // A null ticker passes through as null; otherwise dropDefaultNamespace gets a lookup that
        // resolves instruments in this context.
        String symbolTickerWithoutDefaultNamespace = symbolTicker == null
            ? null
            : FutureUtil.dropDefaultNamespace(symbolTicker, s -> InstrumentAgent.getInstrument(cd, s));

        String title = composeChartTitle(symbolTickerWithoutDefaultNamespace);
        chart.setTitle(title);
        // Marks the chart buffer for redraw so the new title is painted.
        chart.needBufferUpdate();
    }

    private void resubscribe() {
        String symbol = SymbolProperty.KEY.getValue(cd);

        // A null or blank symbol, such as "  ", closes any open subscription even when settings
        // exist.
        if (symbol == null || symbol.trim().isEmpty()) {
            chart.closeSubscription();
            return;
        }

        // With a symbol but no settings nothing changes, and an existing subscription stays open.
        if (chartSettings == null) {
            return;
        }

        // The raw symbol is parsed, not the namespace-trimmed title text.
        CompositeCandleSymbol compositeCandleSymbol = CompositeCandleSymbol.parseComposite(symbol);

        RegularSubscriptionKey subscription = new RegularSubscriptionKey(
            compositeCandleSymbol,
            chartSettings.getAggregationPeriod(),
            chartSettings.getRange()
        );

        chart.setSubscription(subscription);
    }

    /**
     * Applies at once by resubscribing with the current symbol; passing null keeps any open
     * subscription unless the symbol is blank.
     */
    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
        resubscribe();
    }

    public void setColor(Color color) {
        chart.setColor(color);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        chartLaf.updateLaf(laf);
        // Rebuilds delegate and colors, then marks the buffer so the chart repaints with them.
        chart.needBufferUpdate();
    }

    /**
     * Called from the click handler with this view, the detached frame, the charting context given
     * by TosChartOpening and the symbol at click time; the result is returned to
     * openDetachedChart.
     */
    protected abstract JComponent createBigChart(JComponent view,
                                                 DetachedFrame detachedFrame,
                                                 ContextDescriptor cd,
                                                 String symbol);

    /**
     * Hook for subclasses to decorate the title; receives the ticker without its default
     * namespace, or null when no symbol is set.
     */
    protected String composeChartTitle(String symbolTicker) {
        return symbolTicker;
    }
}
