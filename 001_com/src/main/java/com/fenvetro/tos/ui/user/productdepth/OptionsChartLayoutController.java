/*
 * Drives an options chart layout from context events: it owns a child context, instrument and
 * quote agents, the expiration list model and the layout it creates. A symbol change (composite
 * symbols count as none) refreshes the expiration list and chart visibility and resubscribes;
 * visibility transitions subscribe, unsubscribe or reload the series list; quote updates request a
 * redraw. Redraw requests are merged by a 500 ms Swing timer that runs while requests keep coming.
 * Saved configuration is applied in two stages: palette and symbol on load, then control
 * selections once the expiration list has elements.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.ActiveSymbolsProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;
import com.fenvetro.tos.ui.user.util.OptionSeriesHelper;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Timer;

/**
 * Controller for the options chart layout.
 */
class OptionsChartLayoutController implements PropertyListener, InstrumentListener, FullQuoteListener, Resettable {

    private final ContextDescriptor cd;
    private final FullQuoteAgent fullQuoteAgent;
    private final InstrumentAgent instrumentAgent;
    private final OptionsChartLayout chartLayout;
    private final ExpirationComboBoxModel<OptionSeriesWrapper> volExpDateModel;
    private String symbol;
    private VisibilityStatus visibilityStatus = VisibilityStatus.INVISIBLE_UNSUBSCRIBED;
    /**
     * Set at the end of loadConfiguration; the postponed stage waits for it.
     */
    private boolean usualConfigurationApplied;
    private boolean postponedConfigurationApplied; //We can set selected items only after filling with elements.
    /**
     * Set on every symbol change; while set, quote updates reload the series list rather than only
     * redrawing, until the postponed configuration stage clears it.
     */
    private boolean needSelectAll;
    private String weightedSymbol;
    private boolean updateRequired;
    private boolean applyConfigurationFlag;
    /**
     * With initial delay 0 the first tick runs at once, and then at most one layout update happens
     * per 500 ms. A tick while hidden drops the pending redraw but keeps applyConfigurationFlag
     * for the next visible one; a tick with nothing pending stops the timer.
     */
    private final Timer updateTimer = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {

            if (updateRequired) {
                if (visibilityStatus.isVisible()) {
                    chartLayout.update(applyConfigurationFlag, false);
                    applyConfigurationFlag = false;
                }
                updateRequired = false;
            } else {
                updateTimer.stop();
            }
        }
    });

    OptionsChartLayoutController(ContextDescriptor parentCd, boolean hasLowerChart) {
        updateTimer.setInitialDelay(0);

        // Agents and the layout use this child context, so the listeners and bindings stay local
        // to this chart.
        this.cd = new ContextDescriptor(parentCd);
        cd.bind(ActiveSymbolsProperty.KEY);
        cd.bind(PaletteUtils.PALETTE_KEY);
        cd.bind(AnalysisModel.MULTIPLOT_KEY);
        cd.bind(AnalysisModel.COMMISSIONS_KEY);

        cd.addListener(SymbolProperty.KEY, this);

        instrumentAgent = new InstrumentAgent(cd);
        fullQuoteAgent = new FullQuoteAgent(cd);

        final PaletteColorDispenser paletteColorDispenser = new PaletteColorDispenser();
        volExpDateModel = new ExpirationComboBoxModel<OptionSeriesWrapper>(paletteColorDispenser);
        chartLayout = UIName.set(
            new OptionsChartLayout(cd, volExpDateModel, hasLowerChart, this, paletteColorDispenser),
            "OptionsChartLayoutController.1");
        // No symbol event has been handled yet, so weightedSymbol is null and the placeholder is
        // shown.
        chartLayout.setChartVisible(getWeightedSymbol() != null);
        instrumentAgent.setListener(this);

        fullQuoteAgent.setListener(this);
        // Fired at once, so the series list loads now if the user properties are already loaded
        // and the chart is visible.
        cd.addAndFireListener(UserProperties.KEY, this);
        VisibilityTracker.hook(cd, chartLayout);

        if (!DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd)) {
            PaletteUtils.PALETTE_KEY.setValue(cd, PaletteUtils.getDefaultPalette(chartLayout));
        }

        // Registered last because its immediate firing can resubscribe, which needs the layout and
        // both agents.
        cd.addAndFireListener(VisibilityStatus.KEY, this::statusPropertyFired);
    }

    private String getWeightedSymbol() {
        return weightedSymbol;
    }

    /**
     * Acts only on transitions: a change in the subscribed state updates the subscriptions, and a
     * change in visibility reloads the series list.
     */
    private void statusPropertyFired(PropertyKey<?> key) {
        VisibilityStatus oldStatus = visibilityStatus;
        visibilityStatus = VisibilityStatus.KEY.getValue(cd);

        if (oldStatus.isSubscribed() != visibilityStatus.isSubscribed()) {
            resubscribeIfNeed();
        }
        if (oldStatus.isVisible() != visibilityStatus.isVisible()) {
            updateSeriesList();
        }
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Ignored while hidden and for visual-only update types.
        if (!visibilityStatus.isVisible() || updateType.isVisual()) {
            return;
        }

        if (this.needSelectAll) {
            updateSeriesList();
        } else {
            requestUpdate();
        }
    }

    private void requestUpdate() {
        requestUpdate(false);
    }

    private void requestUpdate(boolean applyConfigurationFlag) {
        updateRequired = true;
        // OR-ing keeps a pending request to apply configuration from being cleared by a later
        // plain request.
        this.applyConfigurationFlag |= applyConfigurationFlag;
        if (!updateTimer.isRunning()) {
            updateTimer.start();
        }
    }

    private void weightedSymbolChanged() {
        // The series list, visibility and subscriptions are refreshed only when the symbol really
        // changes, but a redraw is always requested.
        if (!Objects.equals(symbol, getWeightedSymbol())) {
            symbol = getWeightedSymbol();
            List<OptionSeries> tradedOptionSeries = instrumentAgent.getTradedOptionSeries(symbol);
            volExpDateModel.updateElements(filterNonStandardOptions(tradedOptionSeries));
            chartLayout.setChartVisible(symbol != null);
            resubscribeIfNeed();
            // A symbol change after both configuration stages asks the next quote update to reload
            // the series list.
            if (usualConfigurationApplied && postponedConfigurationApplied) {
                needSelectAll = true;
            }
        }
        requestUpdate();
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Only root or class updates that name the current symbol reload subscriptions and the
        // series list.
        if ((e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
            && e.getSymbols().contains(getWeightedSymbol())) {
            resubscribe();
            updateSeriesList();
        }
    }

    private void updateSeriesList() {
        // Nothing loads while hidden or before user properties are loaded; the visibility and
        // UserProperties listeners call this again later.
        if (visibilityStatus.isVisible() && UserProperties.KEY.isLoaded(cd)) {
            List<OptionSeries> tradedOptionSeries = instrumentAgent.getTradedOptionSeries(getWeightedSymbol());
            volExpDateModel.updateElements(filterNonStandardOptions(tradedOptionSeries));
            // The postponed stage runs once per loadConfiguration, on the first load that has
            // elements, and its redraw also applies the control configuration.
            if (!postponedConfigurationApplied && usualConfigurationApplied && volExpDateModel.getSize() > 0) {
                postponedConfigurationApplied = true;
                this.needSelectAll = false;
                requestUpdate(true);
            } else {
                requestUpdate(false);
            }
        }
    }

    private Set<OptionSeriesWrapper> filterNonStandardOptions(List<OptionSeries> list) {
        // Null or empty input gives an empty set.
        if (list == null || list.isEmpty()) {
            return Collections.emptySet();
        }

        // The TreeSet orders the wrappers by their natural order and drops equal ones before they
        // reach the combo box model.
        Set<OptionSeriesWrapper> result = new TreeSet<OptionSeriesWrapper>();

        for (OptionSeries seriesMonth : list) {
            if ((seriesMonth.getUnderlyingInstrument().isFuture() || seriesMonth.isStandardOption())
                && !OptionSeriesHelper.skipOptionSeriesMonth(cd, seriesMonth)) {
                result.add(new OptionSeriesWrapper(seriesMonth));
            }
        }

        return result;
    }

    @Override
    public void reset() {
        PaletteUtils.PALETTE_KEY.setValue(cd, PaletteUtils.getDefaultPalette(chartLayout));
        chartLayout.reset();
    }

    void configure(Preferences node) {
        chartLayout.configure(node);
    }

    void loadConfiguration(Preferences node) {
        // Clearing the flag lets updateSeriesList apply the saved selections again once the series
        // list for the loaded symbol is filled.
        postponedConfigurationApplied = false;
        PaletteUtils.configure(cd, chartLayout, node);
        weightedSymbolChanged();
        usualConfigurationApplied = true;
        updateSeriesList();
    }

    void storeConfiguration(Preferences node) {
        PaletteUtils.storeConfiguration(cd, node);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (UserProperties.KEY == key) {
            updateSeriesList();
        } else if (SymbolProperty.KEY == key) {
            this.needSelectAll = true;
            weightedSymbol = SymbolProperty.KEY.getValue(cd);
            // composite symbols made of several symbols are not charted
            if (CompositeSymbolUtils.parseCompositeToSymbols(weightedSymbol).size() > 1) {
                weightedSymbol = null;
            }
            weightedSymbolChanged();
        }
    }

    private void resubscribeIfNeed() {
        // Instrument subscription is the class symbol of the context symbol while subscribed, else
        // empty; quotes are resubscribed only when that set changes.
        String symbol = visibilityStatus.isSubscribed() ? SymbolProperty.KEY.getValue(cd) : null;
        Set<String> newSubscription = (symbol == null) ? Collections.<String> emptySet()
            : Collections.singleton(InstrumentAgent.getClassSymbol(symbol));
        if (!instrumentAgent.getSubscription().equals(newSubscription)) {
            instrumentAgent.setSubscription(newSubscription);
            resubscribe();
        }
    }

    protected void resubscribe() {
        if (symbol != null && visibilityStatus.isSubscribed()) {
            // Uses the last handled symbol, not the raw context value, so composite symbols get no
            // quote subscription.
            fullQuoteAgent.setSubscription(chartLayout.getSubscriptionSymbols(symbol));
        } else {
            fullQuoteAgent.setSubscription(Collections.<String> emptySet());
        }
    }

    OptionsChartLayout getChartLayout() {
        return chartLayout;
    }
}
