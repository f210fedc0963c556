/*
 * Maps EconomicDataWidgetPreferences to and from a Preferences node under three keys: chart view,
 * symbol and color. get reads each key and falls back to the matching field of the default
 * preferences given to the constructor, so a node missing any key still yields a complete object.
 * put writes all three keys. getDefaultPreferences builds such a default, with chart view on, no
 * symbol, and a color resolved from the owner's current look and feel.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.ColorNode;
import com.fenvetro.tos.ui.user.config.CompositeNode;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart.WidgetChartView;

import java.awt.Color;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * Converts an object to the corresponding node
 * and vice versa.
 */
class EconomicDataWidgetNode extends CompositeNode<EconomicDataWidgetPreferences> {

    private static final Node<Boolean> CHART_VIEW_PROP = Node.ofBoolean("CHART_VIEW");
    private static final Node<String> SYMBOL_PROP = Node.ofString("SYMBOL");
    private static final Node<Color> COLOR_PROP = new ColorNode("COLOR");

    /**
     * Kept besides passing it to super because get needs its individual fields as per-key
     * fallbacks.
     */
    private final EconomicDataWidgetPreferences def;

    public EconomicDataWidgetNode(@NonNls String name, EconomicDataWidgetPreferences def) {
        super(name, def);
        this.def = def;
    }

    @Override
    public EconomicDataWidgetPreferences get(Preferences node) {
        // Each key falls back on its own; for example, a node holding only SYMBOL gives that
        // symbol together with def's chart-view flag and color.
        boolean chartView = node.get(CHART_VIEW_PROP, def.isChartView());
        String symbol = node.get(SYMBOL_PROP, def.getSymbol());
        Color color = node.get(COLOR_PROP, def.getColor());
        return new EconomicDataWidgetPreferences(chartView, symbol, color);
    }

    @Override
    public void put(Preferences node, EconomicDataWidgetPreferences preferences) {
        node.put(CHART_VIEW_PROP, preferences.isChartView());
        node.put(SYMBOL_PROP, preferences.getSymbol());
        node.put(COLOR_PROP, preferences.getColor());
    }

    public static EconomicDataWidgetPreferences getDefaultPreferences(JComponent owner) {
        // Chart view is on by default, and no symbol is chosen until the user picks one.
        return new EconomicDataWidgetPreferences(true, null, getDefaultColor(owner));
    }

    private static Color getDefaultColor(JComponent owner) {
        return LAFUtil.resolve(LAFUtil.getCurrent(owner), WidgetChartView.DEFAULT_COLOR_GETTER);
    }

}
