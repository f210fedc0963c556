// Stand-in for the chart engine (com.fenvetro.toschart): the simple chart of one symbol with its
// quote in a panel above it.
package com.fenvetro.toschart.tvchart;

import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.widgets.CandlesView;
import com.fenvetro.toschart.stub.api.StubComponentProvider;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.tvchart.toppanel.TvChartExternalDataProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * {@link #init()} subscribes the bars of the model's key and the quote of its symbol; the view
 * shows the bars as the model's settings say and, above them, the symbol's description, last price,
 * net change and bid/ask, updated with each quote. A change of the model subscribes anew.
 *
 * @param <L> the look
 */
public class TvChart<L extends TvChartLaf> {
    private final L lookAndFeel;
    private final QdAgentProvider agentProvider;
    private final TvChartExternalDataProvider topPanelProvider;
    private final TvChartModel model;
    private final StubComponentProvider stubComponentProvider;
    private final JPanel view = new JPanel(new BorderLayout());
    private final JLabel quote = new JLabel(" ");
    private final CandlesView candlesView = new CandlesView();
    private RegularSubscriptionKey subscribedKey;
    private QdBarsSubscription subscription;

    public TvChart(L lookAndFeel, QdAgentProvider agentProvider, TvChartExternalDataProvider topPanelProvider,
            TvChartModel model, StubComponentProvider stubComponentProvider) {
        this.lookAndFeel = lookAndFeel;
        this.agentProvider = agentProvider;
        this.topPanelProvider = topPanelProvider;
        this.model = model;
        this.stubComponentProvider = stubComponentProvider;
    }

    public void init() {
        Color background = lookAndFeel.getBackgroundLookAndFeel().getBackgroundColor();
        if (background != null) {
            view.setBackground(background);
            candlesView.setBackground(background);
        }
        Font font = lookAndFeel.getFontLookAndFeel().getFont();
        if (font != null) {
            quote.setFont(font);
            candlesView.setFont(font);
        }
        quote.setForeground(lookAndFeel.getTextColor());
        candlesView.setForeground(lookAndFeel.getTextColor());
        candlesView.setColors(lookAndFeel.getPaletteLookAndFeel().getColor("regular", 10),
            lookAndFeel.getPaletteLookAndFeel().getColor("regular", 11),
                    lookAndFeel.getPaletteLookAndFeel().getColor("regular", 0));
        view.add(quote, BorderLayout.NORTH);
        view.add(candlesView, BorderLayout.CENTER);
        topPanelProvider.setOnDataCallBack(() -> SwingUtilities.invokeLater(this::updateQuote));
        model.addListener(() -> SwingUtilities.invokeLater(this::update));
        update();
    }

    public JComponent getView() {
        return view;
    }

    public L getLookAndFeel() {
        return lookAndFeel;
    }

    public TvChartModel getModel() {
        return model;
    }

    private synchronized void update() {
        candlesView.setLine(model.getAppearanceSettings().isLineChart());
        candlesView.setTitle(model.getDescription());
        RegularSubscriptionKey key = model.getSubscriptionKey();
        if (key.equals(subscribedKey)) {
            return;
        }
        subscribedKey = key;
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
        candlesView.setBars(Collections.emptyList());
        if (key.getSymbol() != null) {
            topPanelProvider.subscribe(key.getSymbol().getBaseSymbol());
            subscription = candlesView.subscribe(agentProvider.createAgent(), key);
        }
        updateQuote();
    }

    private void updateQuote() {
        RegularSubscriptionKey key = subscribedKey;
        if (key == null || key.getSymbol() == null) {
            quote.setText(" ");
            return;
        }
        quote.setText(String.format("%s  %.2f  %s (%.2f%%)  %.2f / %.2f", key.getSymbol().getBaseSymbol(),
            topPanelProvider.getLastPrice(),
                    topPanelProvider.getNetChangeFormat().format(topPanelProvider.getNetChange()),
            topPanelProvider.getPercentChange() * 100, topPanelProvider.getLastBid(), topPanelProvider.getLastAsk()));
    }
}
