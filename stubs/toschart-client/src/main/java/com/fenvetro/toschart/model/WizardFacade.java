// Stand-in for the chart engine (com.fenvetro.toschart): the chart of the study wizards.
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.WizardPriceListener;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Collections;
import java.util.Objects;

/**
 * The chart of a study wizard: the symbol, the study being edited and the price level of its
 * condition.
 */
public class WizardFacade {
    private final Commands commands;
    private WizardPriceListener wizardPriceListener;
    private Study wizardStudy;
    private volatile Double priceLevel;
    private volatile boolean tradingHoursOnly;

    /**
     * A wizard over the chart of the commands.
     */
    protected WizardFacade(Commands commands) {
        this.commands = commands;
    }

    /**
     * Draws the chart of the context anew.
     */
    public static void redraw(ChartContext context) {
        context.getChart().prepareLayout();
        context.trigger();
    }

    /**
     * Calculates the study anew; the stand-in calculates nothing, so it only checks there is one.
     */
    public static void recalculate(Study study) {
        Objects.requireNonNull(study, "study");
    }

    /**
     * Shows the symbol on the wizard's chart.
     */
    public void init(String symbol) {
        commands.setSymbol(symbol);
    }

    /**
     * Who is told when the user moves the wizard's price level on the chart.
     */
    public void setWizardPriceListener(WizardPriceListener wizardPriceListener) {
        this.wizardPriceListener = wizardPriceListener;
    }

    public WizardPriceListener getWizardPriceListener() {
        return wizardPriceListener;
    }

    /**
     * Shows the study the wizard edits, in place of the one before.
     */
    public void replaceStudy(CompiledStudy study) {
        deleteStudy();
        wizardStudy = study.toStudy();
        commands.getChart().addIndicator(wizardStudy);
    }

    /**
     * Takes the wizard's study off the chart.
     */
    public void deleteStudy() {
        if (wizardStudy != null) {
            commands.getChart().removeIndicators(Collections.singletonList(wizardStudy));
            wizardStudy = null;
        }
    }

    /**
     * Shows the price level the wizard's condition is at.
     */
    public void setPriceLevel(double price) {
        priceLevel = price;
        commands.getChart().getContext().trigger();
    }

    public Double getPriceLevel() {
        return priceLevel;
    }

    /**
     * The user moved the price level to the price.
     */
    public void priceLevelMoved(double price) {
        priceLevel = price;
        if (wizardPriceListener != null) {
            wizardPriceListener.onPriceLevelModification(price);
        }
    }

    /**
     * Which price of the quotes the chart's bars are made of.
     */
    public void setPriceType(CandlePrice priceType) {
        ChartContext context = commands.getChart().getContext();
        context.getForexStyleSettings().setPriceType(priceType);
        context.reloadData();
    }

    public void setTradingHoursOnly(boolean tradingHoursOnly) {
        this.tradingHoursOnly = tradingHoursOnly;
    }

    public boolean isTradingHoursOnly() {
        return tradingHoursOnly;
    }
}
