/*
 * Holds the compare view's state: a quarter selection, a chart-type selection that persists under
 * CHART_SELECTION_KEY, and a colour for each quarter seen so far. Listeners attach to both
 * selection models, and on each change they receive a fresh CompareChartSettings built from the
 * current selections. Quarters go through setAvailableQuarters so their colours exist before the
 * selection panel reads the map. A symbol change on the EarningsModel calls clearQuarters on the
 * quarter selection.
 */
package com.fenvetro.tos.ui.user.earnings.compare;

import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.earnings.EarningsModel;
import com.fenvetro.tos.ui.user.earnings.EarningsQuartersSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.ConfigurableMultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class CompareModeModel {
    private static final ColorKey[] DARK_COLOR_PALETTE = SeahorseColorPickers.DARK_STUDIES_COLOR_PALLETTE;
    private static final ColorKey[] BRIGHT_COLOR_PALETTE = SeahorseColorPickers.BRIGHT_STUDIES_COLOR_PALLETTE;

    @NonNls private static final String CONFIG_KEY = "COMPARE_MODE_MODEL_KEY";

    @NonNls private static final String CHART_SELECTION_KEY = "CHART_SELECTION_KEY";

    private final EarningsQuartersSelectionModel quartersSelectionModel;
    private final ConfigurableMultiSelectionModel<DataType> chartSelectionModel;
    private final Map<EarningsQuarter, ResourceGetter<Color>> quarterColorMap;
    private final JComponent owner;

    public CompareModeModel(JComponent owner, EarningsModel earningsModel) {
        this.owner = owner;
        quartersSelectionModel = new EarningsQuartersSelectionModel();
        // DataType values are stored as their name() strings and read back with DataType.valueOf.
        // DataType.values() supplies the full item set.
        chartSelectionModel = new ConfigurableMultiSelectionModel<DataType>(CHART_SELECTION_KEY, Enum::name,
            DataType::valueOf, DataType.values());
        quarterColorMap = new HashMap<EarningsQuarter, ResourceGetter<Color>>();
        // Both selections start fully selected until a later load call replaces them.
        applyDefaults();
        // Registered after the defaults, so the initial setup does not depend on any symbol event.
        earningsModel.addSymbolListener(quartersSelectionModel::clearQuarters);
    }

    public void applyDefaults() {
        quartersSelectionModel.setAllSelected(true);
        chartSelectionModel.setAllSelected(true);
    }

    public void setAvailableQuarters(List<EarningsQuarter> quarters) {
        quarters.forEach(this::putToColorMap);
        quartersSelectionModel.setAvailableQuarters(quarters);
    }

    /**
     * computeIfAbsent keeps a quarter's colour fixed once it is assigned. The index is the map
     * size before insertion, so colours follow first-seen order and wrap: with a palette of 8, the
     * 9th new quarter gets index 0 again. The bright palette is indexed with the same value, so it
     * must be at least as long as the dark one.
     */
    private void putToColorMap(EarningsQuarter quarter) {
        quarterColorMap.computeIfAbsent(quarter, __ -> {
            int index = quarterColorMap.size() % DARK_COLOR_PALETTE.length; // cyclic
            return new SimpleColorGetter(DARK_COLOR_PALETTE[index], BRIGHT_COLOR_PALETTE[index]);
        });
    }

    public MultiSelectionModel<EarningsQuarter> getQuartersSelectionModel() {
        return quartersSelectionModel;
    }

    public MultiSelectionModel<DataType> getChartSelectionModel() {
        return chartSelectionModel;
    }

    public Map<EarningsQuarter, ResourceGetter<Color>> getQuarterColorMap() {
        return quarterColorMap;
    }

    /**
     * Each listener is added to both selection models, so a change in either one fires it with a
     * new settings object.
     */
    public void addSettingsListener(Listener listener) {
        quartersSelectionModel.addSelectionChangeListener(() -> fireSettingsChanged(listener));
        chartSelectionModel.addSelectionChangeListener(() -> fireSettingsChanged(listener));
    }

    /**
     * Fires once at once, so the caller gets the current state without waiting for a change.
     */
    public void addAndFireSettingsListener(Listener listener) {
        addSettingsListener(listener);
        fireSettingsChanged(listener);
    }

    private void fireSettingsChanged(Listener listener) {
        listener.settingsChanged(getSettings());
    }

    /**
     * Builds a new object on each call from the currently selected items, sharing the live colour
     * map.
     */
    public EccSettings getSettings() {
        return new CompareChartSettings(
            owner, quartersSelectionModel.getSelectedItems(),
            chartSelectionModel.getSelectedItems(), quarterColorMap
        );
    }

    /**
     * Both models write into the same child node; load reads them back from that node in the same
     * order.
     */
    public void save(Preferences node) {
        Preferences config = node.node(CONFIG_KEY);
        quartersSelectionModel.save(config);
        chartSelectionModel.save(config);
    }

    public void load(Preferences node) {
        Preferences config = node.node(CONFIG_KEY);
        quartersSelectionModel.load(config);
        chartSelectionModel.load(config);
    }

    public interface Listener {
        void settingsChanged(EccSettings settings);
    }

}
