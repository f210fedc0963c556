/*
 * Holds the fit-all chart's display state and hands it to the chart through the
 * FitAllChartSettings getters. Three multi-selection models, for volatility options, estimation
 * sources and estimation settings, share one listener. Any selection change, color edit, reset or
 * load therefore ends in fireModelChanged, which calls every registered ChangeListener. Per-source
 * colors are kept in a map keyed by the chart-side EstimateDataSource, while callers pass
 * EstimationSource, and EstimateSourceConverter translates between the two. storeConfig and
 * loadConfig write and read all of this under one child Preferences node.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.earnings.EarningsUINames;
import com.fenvetro.tos.ui.user.util.selection.ConfigurableMultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.SelectionChangedListener;
import com.fenvetro.toschart.earnings.fitallchart.model.DefaultCandleSettings;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartSettings;
import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class FitAllZoomModeModel implements FitAllChartSettings {
    @NonNls
    private static final String FIT_ALL_SETTINGS_KEY = "FIT_ALL_SETTINGS";

    @NonNls
    private static final String COLOR_CONFIG = "COLOR";
    @NonNls
    private static final String VOL_OPT_KEY = "VOL_OPT_KEY";
    @NonNls
    private static final String EST_SRC_KEY = "EST_SRC_KEY";
    @NonNls
    private static final String EST_SETTINGS_KEY = "EST_SETTINGS_KEY";

    /**
     * The straddle color cannot be edited by the user; it is resolved against the owner's current
     * look and feel each time it is asked for.
     */
    private static final ResourceGetter<Color> STRADDLE_COLOR = new SimpleColorGetter(ColorKey.D_147, ColorKey.B_254);

    /**
     * Estimation source colors start at this palette index, so a source whose order is 2 gets
     * colorPalette[6]. The palette must hold more entries than 4 plus the largest order, or
     * applyDefaults throws ArrayIndexOutOfBoundsException.
     */
    private static final int ESTIMATION_SOURCE_MIN_COLOR_INDEX = 4;

    /**
     * Component whose look and feel decides the volatility and straddle colors, and whose color
     * palette seeds the source colors.
     */
    private final JComponent owner;
    private final Color[] colorPalette;
    private final List<ChangeListener> listeners;

    private EstimateType selectedEstimateType;
    private final ConfigurableMultiSelectionModel<VolatilityOption> volatilityOptionsModel;
    private final ConfigurableMultiSelectionModel<EstimationSource> estimationSourcesModel;
    /**
     * applyDefaults fills this for every EstimationSource during construction, so a lookup for any
     * converted source finds a color.
     */
    private final Map<EstimateDataSource, Color> estimationColorMap;
    private final ConfigurableMultiSelectionModel<EstimationSetting> estimationSettingsModel;

    public FitAllZoomModeModel(JComponent owner) {
        this.owner = owner;
        colorPalette = SeahorseColorPickers.getColorPalette(owner);

        this.listeners = new ArrayList<>();
        // One method reference is shared by all three selection models, so a change in any of them
        // reaches the same listeners.
        final SelectionChangedListener selectionChangedListener = this::fireModelChanged;

        volatilityOptionsModel = new ConfigurableMultiSelectionModel<>(VOL_OPT_KEY, VolatilityOption::getConfigKey, VolatilityOption::getByConfigKey, VolatilityOption.values());
        volatilityOptionsModel.addSelectionChangeListener(selectionChangedListener);

        estimationSourcesModel = new ConfigurableMultiSelectionModel<>(EST_SRC_KEY, EstimationSource::getId, EstimationSource::getById, EstimationSource.values());
        estimationSourcesModel.addSelectionChangeListener(selectionChangedListener);

        estimationSettingsModel = new ConfigurableMultiSelectionModel<>(EST_SETTINGS_KEY, EstimationSetting::getConfigKey, EstimationSetting::getByConfigKey, EstimationSetting.values());
        estimationSettingsModel.addSelectionChangeListener(selectionChangedListener);

        estimationColorMap = new HashMap<>();

        // Runs last, after the models and the color map exist. The listener list is still empty at
        // this point, so its fireModelChanged notifies nobody.
        applyDefaults();
    }

    /**
     * Resets the estimate type to EPS and selects every option, source and setting. It then
     * recolors each source from the palette and notifies listeners.
     */
    public void applyDefaults() {
        selectedEstimateType = EstimateType.EPS;

        volatilityOptionsModel.setSelectedItems(Arrays.asList(VolatilityOption.values()));
        estimationSourcesModel.setSelectedItems(Arrays.asList(EstimationSource.values()));
        estimationSettingsModel.setSelectedItems(Arrays.asList(EstimationSetting.values()));

        for (EstimationSource source : EstimationSource.values()) {
            EstimateDataSource estimateDataSource = EstimateSourceConverter.getInstance().toEstimateDataSource(source);
            estimationColorMap.put(estimateDataSource, colorPalette[ESTIMATION_SOURCE_MIN_COLOR_INDEX + source.getOrder()]);
        }
        fireModelChanged();
    }

    @Override
    public boolean isShowImpliedVolatility() {
        return volatilityOptionsModel.isSelected(VolatilityOption.IMPLIED_VOLATILITY);
    }

    @Override
    public boolean isShowHistoricalVolatility() {
        return volatilityOptionsModel.isSelected(VolatilityOption.HISTORICAL_VOLATILITY);
    }

    @Override
    public EstimateType getSelectedEstimateType() {
        return selectedEstimateType;
    }

    @Override
    public Collection<EstimateDataSource> getVisibleSources() {
        // Converts each selected source to its chart-side type. The result is a new list, so
        // changing it does not touch the selection.
        return estimationSourcesModel.getSelectedItems().stream()
                .map(EstimateSourceConverter.getInstance()::toEstimateDataSource)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isShowEstimateRanges() {
        return false;
    }

    @Override
    public boolean isShowEstimateTrendLines() {
        return estimationSettingsModel.isSelected(EstimationSetting.ESTIMATE_TREND_LINES);
    }

    @Override
    public ChartColor getImpliedVolatilityColor() {
        // Resolved on every call rather than cached, so a look-and-feel switch on the owner is
        // picked up the next time the chart asks.
        return new ChartColor(LAFUtil.resolve(LAFUtil.getCurrent(owner), VolatilityOption.IMPLIED_VOLATILITY.getColorGetter()));
    }

    @Override
    public ChartColor getHistoricalVolatilityColor() {
        return new ChartColor(LAFUtil.resolve(LAFUtil.getCurrent(owner), VolatilityOption.HISTORICAL_VOLATILITY.getColorGetter()));
    }

    @Override
    public ChartColor getStraddleColor() {
        return new ChartColor(LAFUtil.resolve(LAFUtil.getCurrent(owner), STRADDLE_COLOR));
    }

    public ResourceGetter<Color> getStraddleColorGetter() {
        return STRADDLE_COLOR;
    }

    @Override
    public ChartColor getEstimateSourceColor(EstimateDataSource source) {
        // Reads the editable per-source color map, unlike the volatility and straddle colors,
        // which are resolved from the theme.
        return new ChartColor(estimationColorMap.get(source));
    }

    /**
     * Stores the color under the converted key and notifies listeners. This is how MetricPanel's
     * swatches and the chart see the change.
     */
    public void setEstimateColor(EstimationSource source, Color color) {
        EstimateDataSource estimateDataSource = EstimateSourceConverter.getInstance().toEstimateDataSource(source);
        estimationColorMap.put(estimateDataSource, color);
        fireModelChanged();
    }

    public Color getEstimateColor(EstimationSource source) {
        EstimateDataSource estimateDataSource = EstimateSourceConverter.getInstance().toEstimateDataSource(source);
        return estimationColorMap.get(estimateDataSource);
    }

    @Override
    public CandleHlocSettings<ChartColor> getHlocSettings() {
        return new DefaultCandleSettings();
    }

    @Override
    public PointShapeType getShapeType(EstimateDataSource estimateDataSource) {
        // Converts back to EstimationSource because the point shape is looked up by the UI-side
        // type.
        EstimationSource estimationSource = EstimateSourceConverter.getInstance().toEstimationSource(estimateDataSource);
        return EarningsUINames.getPointShape(estimationSource);
    }

    /**
     * Listeners go into an ArrayList with no duplicate check and no removal, and fireModelChanged
     * calls them in the order they were added.
     */
    public void addListener(ChangeListener changeListener) {
        listeners.add(changeListener);
    }

    private void fireModelChanged() {
        listeners.forEach(ChangeListener::modelChanged);
    }

    public MultiSelectionModel<EstimationSource> getEstimationSourcesModel() {
        return estimationSourcesModel;
    }

    public MultiSelectionModel<EstimationSetting> getEstimationSettingsModel() {
        return estimationSettingsModel;
    }

    public MultiSelectionModel<VolatilityOption> getVolatilityOptionsModel() {
        return volatilityOptionsModel;
    }

    /**
     * Writes under the FIT_ALL_SETTINGS child node. Each color is stored under the source id plus
     * COLOR, as the decimal string of getRGB; for example, opaque red, 0xFFFF0000, is stored as
     * -65536.
     */
    public void storeConfig(Preferences node) {
        Preferences config = node.node(FIT_ALL_SETTINGS_KEY);
        volatilityOptionsModel.save(config);
        estimationSourcesModel.save(config);
        for (EstimationSource source : EstimationSource.values()) {
            EstimateDataSource estimateDataSource = EstimateSourceConverter.getInstance().toEstimateDataSource(source);
            Color color = estimationColorMap.get(estimateDataSource);
            config.put(source.getId() + COLOR_CONFIG, Integer.toString(color.getRGB()));
        }
        estimationSettingsModel.save(config);
    }

    /**
     * Reads the same keys that storeConfig writes, then fires one change notification. A missing
     * color key falls back to the color already in the map. A value that is not a decimal integer
     * makes Integer.valueOf throw NumberFormatException.
     */
    public void loadConfig(Preferences node) {
        Preferences config = node.node(FIT_ALL_SETTINGS_KEY);
        volatilityOptionsModel.load(config);
        estimationSourcesModel.load(config);
        for (EstimationSource source : EstimationSource.values()) {
            EstimateDataSource estimateDataSource = EstimateSourceConverter.getInstance().toEstimateDataSource(source);
            Color defaultColor = estimationColorMap.get(estimateDataSource);
            int colorRgb = Integer.valueOf(config.get(source.getId() + COLOR_CONFIG, Integer.toString(defaultColor.getRGB())));
            // new Color(int) ignores the alpha byte, so -65536 comes back as opaque red and any
            // stored alpha is dropped.
            estimationColorMap.put(estimateDataSource, new Color(colorRgb));
        }
        estimationSettingsModel.load(config);
        fireModelChanged();
    }

    /**
     * Gets no details of what changed, so implementors re-read whatever model state they display.
     */
    public interface ChangeListener {
        void modelChanged();
    }
}
