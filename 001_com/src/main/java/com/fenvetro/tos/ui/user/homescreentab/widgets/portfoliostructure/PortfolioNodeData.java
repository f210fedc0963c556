/*
 * Immutable tile data for the portfolio heat map: a name, an optional instrument, the net
 * liquidation value, and open P/L as both an amount and a percent. Tile weight comes from net liq
 * and tile color from the P/L percent. Tooltips format both money values and add a description
 * line only when an instrument is present. The add method merges two nodes into an aggregate that
 * has no instrument.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapNodeData;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatmapColorProvider;

import java.awt.Color;

public class PortfolioNodeData implements HeatMapNodeData {
    private final static String NET_LIQ = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.HeatMapView.NetLiq", "NetLiq: %s");
    private final static String PL_OPEN = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.HeatMapView.PlOpen", "P/L Open: %s");

    private final String symbol;
    private final Instrument instrument;
    private final double netLiq;
    private final double plOpen;
    private final double plOpenPercent;

    public PortfolioNodeData(String symbol, Instrument instrument, double netLiq, double plOpen, double plOpenPercent) {
        this.symbol = symbol;
        this.instrument = instrument;
        this.netLiq = netLiq;
        this.plOpen = plOpen;
        this.plOpenPercent = plOpenPercent;
    }

    @Override
    public String getName() {
        return symbol;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public double getWeight() {
        // Uses the magnitude, so shorts weigh like longs: a netLiq of -2500 weighs 2500, and NaN
        // weighs 0.
        return Double.isNaN(netLiq) ? 0 : Math.abs(netLiq);
    }

    @Override
    public Color getColor(HeatmapColorProvider colorProvider) {
        return colorProvider.getColor(plOpenPercent);
    }

    @Override
    public String[] getToolTipTextLines(ContextDescriptor cd) {
        // With an instrument three lines are returned; without one, only the net liq and P/L
        // lines.
        if (getInstrument() != null) {
            return new String[]{getDescription(cd), getNetLiqText(), getPlOpenText()};
        } else {
            return new String[]{getNetLiqText(), getPlOpenText()};
        }
    }

    public double getNetLiq() {
        return netLiq;
    }

    public double getPlOpen() {
        return plOpen;
    }

    public double getPlOpenPercent() {
        return plOpenPercent;
    }

    private String getNetLiqText() {
        return String.format(NET_LIQ, FormattedValue.getDouble(netLiq, DoubleFormat.MONEY));
    }

    private String getPlOpenText() {
        return String.format(PL_OPEN, FormattedValue.getDouble(plOpen, DoubleFormat.MONEY));
    }

    /**
     * Copy without the instrument, so its tooltip drops the description line.
     */
    public PortfolioNodeData nullifyInstrument() {
        return new PortfolioNodeData(symbol, null, netLiq, plOpen, plOpenPercent);
    }

    /**
     * Sums every field and keeps the first node's symbol, so P/L percents of 2.0 and 3.0 give 5.0,
     * not an average.
     */
    public static PortfolioNodeData add(PortfolioNodeData d1, PortfolioNodeData d2) {
        double netLiq = d1.getNetLiq() + d2.getNetLiq();
        double plOpen = d1.getPlOpen() + d2.getPlOpen();
        double plOpenPercent = d1.getPlOpenPercent() + d2.getPlOpenPercent();
        return new PortfolioNodeData(d1.symbol, null, netLiq, plOpen, plOpenPercent);
    }
}
