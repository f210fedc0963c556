// Stand-in for the chart engine (com.fenvetro.toschart): the chart of an economic data series.
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionMutableModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsMutableModel;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.widgets.CandlesView;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Collections;
import java.util.Optional;

import javax.swing.JComponent;

/**
 * Draws the series as a line of its daily values over its whole history, in the plot color of the
 * look's "regular" palette. The series comes from the subscription model: each new key drops the
 * old subscription and subscribes the new series through a new agent. The stored state is the
 * painting settings and the series shown.
 */
public class FredChart implements Storable {
    private static final String ID = "FredChart";
    private static final String SHOW_RECESSIONS = "showRecessions=";
    private static final String SERIES = ";series=";

    private final FredLookAndFeel laf;
    private final QdAgentProvider agentProvider;
    private final FredSubscriptionMutableModel subscriptionModel;
    private final FredPaintingSettingsMutableModel paintingModel;
    private final CandlesView candlesView = new CandlesView();
    private final JComponent view;
    private QdBarsSubscription subscription;

    public FredChart(FredLookAndFeel laf, QdAgentProvider agentProvider, FredSubscriptionMutableModel subscriptionModel,
            FredPaintingSettingsMutableModel paintingModel,
                    Optional<WholeComponentMixin<FredLookAndFeel>> topPanelMixin) {
        this.laf = laf;
        this.agentProvider = agentProvider;
        this.subscriptionModel = subscriptionModel;
        this.paintingModel = paintingModel;
        candlesView.setLine(true);
        Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
        if (background != null) {
            candlesView.setBackground(background);
        }
        candlesView.setColors(null, null, laf.getPaletteLookAndFeel().getColor("regular", 1));
        Font font = laf.getFontLookAndFeel().getFont();
        if (font != null) {
            candlesView.setFont(font);
        }
        this.view = topPanelMixin.map(mixin -> mixin.wrapChart(candlesView, laf).getComponent()).orElse(candlesView);
        subscriptionModel.addListener(this::subscribe);
        paintingModel.addListener(candlesView::repaint);
        subscribe(subscriptionModel.getSubscriptionKey());
    }

    public JComponent getView() {
        return view;
    }

    public FredSubscriptionMutableModel getSubscriptionModel() {
        return subscriptionModel;
    }

    /**
     * Shows no series and the default painting settings.
     */
    public void reset() {
        subscriptionModel.setSubscriptionKey(FredSubscriptionKey.EMPTY_SUBSCRIPTION);
        paintingModel.setShowRecessions(true);
    }

    /**
     * Takes the painting settings of the other chart.
     */
    public void copySettings(FredChart other) {
        paintingModel.setShowRecessions(other.paintingModel.isShowRecessions());
    }

    public String getId() {
        return ID;
    }

    /**
     * The painting settings and the series shown, if one is.
     */
    public String getState() {
        FredInstrument instrument = subscriptionModel.getSubscriptionKey().getInstrument();
        return SHOW_RECESSIONS + paintingModel.isShowRecessions() + (instrument == null ? "" : SERIES + write(instrument));
    }

    public void applyState(String state) {
        if (state.startsWith(SHOW_RECESSIONS)) {
            int series = state.indexOf(SERIES);
            paintingModel.setShowRecessions(Boolean.parseBoolean(
                state.substring(SHOW_RECESSIONS.length(), series < 0 ? state.length() : series)));
            if (series >= 0) {
                subscriptionModel.setSubscriptionKey(FredSubscriptionKey.createDefaultKey(
                    read(state.substring(series + SERIES.length()))));
            }
        }
    }

    private static String write(FredInstrument instrument) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(instrument);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static FredInstrument read(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (FredInstrument) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a stored series: " + text, e);
        }
    }

    private synchronized void subscribe(FredSubscriptionKey key) {
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
        candlesView.setBars(Collections.emptyList());
        FredInstrument instrument = key.getInstrument();
        candlesView.setTitle(instrument == null ? "" : instrument.getDescription());
        if (instrument != null) {
            subscription = candlesView.subscribe(agentProvider.createAgent(),
                RegularSubscriptionKey.create(instrument.getSymbol(), ChartAggregationPeriod.DAY, ChartRange.MAX));
        }
    }
}
