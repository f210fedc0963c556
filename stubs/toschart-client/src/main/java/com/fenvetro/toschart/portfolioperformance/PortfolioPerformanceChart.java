// Stand-in for the chart engine (com.fenvetro.toschart): the chart that compares the performance
// of the account with a symbol's.
package com.fenvetro.toschart.portfolioperformance;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.portfolioperformance.laf.ComparisonChartLaf;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.widgets.CandlesView;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Draws the closes of the compared symbol as a line in the chart's color. The stand-in has no
 * history of the account's net liquidating value, so that line is not drawn; its color is kept.
 */
public class PortfolioPerformanceChart {
    private final ComparisonChartLaf laf;
    private final Supplier<QDAgent> agentSupplier;
    private final UserInfoProvider userInfoProvider;
    private final CashMomentsService cashMomentsService;
    private final CandlesView view = new CandlesView();
    private Color color = Color.BLUE;
    private Color netLiqLineColor = Color.MAGENTA;
    private RegularSubscriptionKey key = RegularSubscriptionKey.emptyKey();
    private QdBarsSubscription subscription;

    public PortfolioPerformanceChart(ComparisonChartLaf laf, Supplier<QDAgent> agentSupplier,
            UserInfoProvider userInfoProvider, CashMomentsService cashMomentsService) {
        this.laf = laf;
        this.agentSupplier = agentSupplier;
        this.userInfoProvider = userInfoProvider;
        this.cashMomentsService = cashMomentsService;
        view.setLine(true);
        applyLaf();
    }

    public JComponent getView() {
        return view;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        view.setColors(null, null, color);
    }

    public void setNetLiqLineColor(Color netLiqLineColor) {
        this.netLiqLineColor = netLiqLineColor;
        view.repaint();
    }

    public RegularSubscriptionKey getKey() {
        return key;
    }

    public synchronized void setSubscription(RegularSubscriptionKey key) {
        closeSubscription();
        this.key = key;
        view.setBars(Collections.emptyList());
        view.setTitle(key.getSymbol() == null ? "" : key.getSymbol().getBaseSymbol());
        if (key.getSymbol() != null) {
            subscription = view.subscribe(agentSupplier.get(), key);
        }
    }

    public synchronized void closeSubscription() {
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
    }

    /**
     * Draws the chart anew in the look's current colors.
     */
    public void needBufferUpdate() {
        applyLaf();
        view.repaint();
    }

    private void applyLaf() {
        Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
        if (background != null) {
            view.setBackground(background);
        }
        Font font = laf.getFontLookAndFeel().getFont();
        if (font != null) {
            view.setFont(font);
        }
        Color text = laf.getTextColor();
        if (text != null) {
            view.setForeground(text);
        }
    }
}
