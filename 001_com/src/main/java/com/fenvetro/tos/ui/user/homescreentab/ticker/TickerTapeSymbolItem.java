/*
 * Holds one symbol's quote and chart data and lazily creates the TickerTapeComponent that draws
 * them. Data may arrive before the component exists; getComponent then seeds the new component
 * with what is stored, and the setters pass new data to a component that already exists. Each
 * setter raises dataChanged, which resetDataChanged reads and clears so the board can decide
 * whether to repaint. paint, actionPerformed and setRollover do nothing until getComponent has
 * been called.
 */
package com.fenvetro.tos.ui.user.homescreentab.ticker;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A container of symbol data for displaying on ticker tape board.
 */
public class TickerTapeSymbolItem implements LAFAware {
    private final ContextDescriptor cd;
    private final String symbol;
    private TickerTapeComponent component;
    private FullQuote fullQuote;
    private double[] chartData;
    /**
     * Raised by setQuoteData and setChartData; cleared only by resetDataChanged.
     */
    private boolean dataChanged;

    /**
     * @param parentCd  context descriptor
     */
    public TickerTapeSymbolItem(ContextDescriptor parentCd, String symbol) {
        // A child context of its own, which destroy detaches from the parent.
        this.cd = new ContextDescriptor(parentCd);
        this.symbol = symbol;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (component != null) {
            component.lookAndFeelUpdated(laf);
        }
    }

    public JComponent getComponent() {
        if (component == null) {
            component = new TickerTapeComponent(cd, symbol);
            // If no quote has been set, getFullQuote fetches one from the agent first.
            component.fullQuoteUpdated(getFullQuote());
            if (chartData != null) {
                component.setChartData(chartData);
            }
        }
        return component;
    }

    public void paint(Graphics g, int offset) {
        if (component != null) {
            component.paint(g, offset);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (component != null) {
            component.actionPerformed(e);
        }
    }

    public void setRollover(boolean rollover) {
        // Acts only on a real change and marks the component dirty so that it is redrawn.
        if (component != null && component.isRollover() != rollover) {
            component.setRollover(rollover);
            component.setDirty(true);
        }
    }

    public void destroy() {
        cd.detachFromParent();
    }

    /**
     *
     * @return true, when the data has been changed prior to this method's call.
     */
    public boolean resetDataChanged() {
        // Reads and clears in one call, so each change is reported once.
        boolean dataChanged = this.dataChanged;
        this.dataChanged = false;
        return dataChanged;
    }

    /**
     *
     * @return true, if symbol has quote data available.
     */
    public boolean isReady() {
        final FullQuote fq = getFullQuote();
        final double last = fq.getLast();
        // Ready only when the last price is neither zero, as TosMath.equals judges it, nor NaN.
        return !TosMath.equals(last, 0) && !Double.isNaN(last);
    }

    public String getSymbol() { return symbol; }

    public void setQuoteData(@Nullable FullQuote fullQuote) {
        this.fullQuote = fullQuote;
        if (component != null) {
            component.fullQuoteUpdated(fullQuote);
        }
        dataChanged = true;
    }

    public void setChartData(@NotNull double[] chartData) {
        // The copy keeps later changes to the caller's array out of the stored data; the component
        // is given this copy.
        this.chartData = Arrays.copyOf(chartData, chartData.length);
        if (component != null) {
            component.setChartData(this.chartData);
        }
        dataChanged = true;
    }

    @NotNull
    private FullQuote getFullQuote() {
        // Caches the agent's quote. Setting null through setQuoteData makes the next call fetch it
        // again.
        if (fullQuote == null) {
            fullQuote = FullQuoteAgent.getFullQuote(cd, symbol);
        }
        return fullQuote;
    }
}
