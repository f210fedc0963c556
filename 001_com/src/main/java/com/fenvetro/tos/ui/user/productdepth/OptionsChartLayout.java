/*
 * Builds the options-chart tab: a controls strip on top, a main area holding either a progress
 * placeholder or one to four chart panels, and a wrapping legend strip below. The constructor
 * creates the controls, then the chart model (which this panel listens to), then the panel group
 * fed by that model, and lays them out with the charts hidden. Model events rearrange the panels
 * (view mode, lower value), ask the controller to resubscribe quotes (strike quantity, a changed
 * series selection) or redraw charts and legend. The controller reads getSubscriptionSymbols to
 * choose which quotes to subscribe, and palette changes in the context also trigger a redraw.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.simeditor.chart.PaletteUtils;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * GUI component to display options charts tab in Product depth window.
 * <p>
 * It has a {@link OptionsChartControls control panel} on the top,
 * with controls to select option parameters and displayed quote fields.
 * <br>Below are one to four charts.
 * Charts views selection and position in container are defined by the view mode.
 *
 */
class OptionsChartLayout extends JPanel implements PropertyListener, ConfigurableLayout, AbstractOptionsChartModel.Listener, Resettable {

    /**
     * Key label of the upper value control in QUADRO and V_PAIR modes, where a lower value control
     * is also shown.
     */
    public static final String UPPER_LABEL = 
        LocalizerHook.getString_u("userbase.productdepth.OptionsChartLayout.UpperLabel", "Upper: ");

    /**
     * Key label of the upper value control in H_PAIR and SINGLE modes, where it is the only value
     * control.
     */
    public static final String VALUE_LABEL = 
        LocalizerHook.getString_u("userbase.productdepth.OptionsChartLayout.ValueLabel", "Value: ");

    private final ContextDescriptor cd;
    private final OptionsChartPanelGroup chartPanels;
    private Component iconPanel;
    private final OptionsChartControls controls;
    private JPanel mainPanel;
    private final AbstractOptionsChartModel model;
    private JPanel quadPanel;
    private JPanel vPairPanel;
    private JPanel hPairPanel;
    private final CustomPanel legendPanel;
    private final OptionsChartLayoutController chartLayoutController;
    /**
     * Last selection that triggered a resubscription; it starts empty, so the first non-empty
     * selection always resubscribes.
     */
    private List<Object> selectedSeries = Collections.emptyList();

    /**
     * The model is built from the controls, so the controls must exist first; reset runs before
     * initLayout so the first layout reads reset control values, and setChartVisible(false) then
     * shows the placeholder until the controller has a symbol.
     */
    OptionsChartLayout(ContextDescriptor cd, ExpirationComboBoxModel<OptionSeriesWrapper> expirationModel, boolean hasLowerSelector, OptionsChartLayoutController chartLayoutController, PaletteColorDispenser paletteColorDispenser) {
        this.cd = cd;
        this.chartLayoutController = chartLayoutController;
        ConfigurationPoint.registerChildComponent(cd, this);

        controls = new OptionsChartControls(cd, expirationModel);
        model = new OptionsChartModel(cd, controls, hasLowerSelector, paletteColorDispenser);
        model.addListener(this);

        chartPanels = new OptionsChartPanelGroup(cd, model);

        legendPanel = new CustomPanel(new FlowLayout(FlowLayout.CENTER, 10, 5)) {
            @Override
            public Dimension getPreferredSize() {
                // Height is computed by simulating the FlowLayout wrap at the current width.
                // Example: width 300 and three labels 120 wide give running widths 130, 260, 390;
                // 390 exceeds 300, so there are two rows and the third row width restarts at 130.
                // With no labels the result is one row of height 0.
                Dimension d = getSize();
                Component components[] = getComponents();
                int rowsCount = 1;
                int rowHeight = 0;
                int currentRowWidth = 0;
                for (Component component : components) {
                    currentRowWidth += component.getPreferredSize().width + 10;
                    rowHeight = Math.max(rowHeight, component.getPreferredSize().height + 5);
                    if (currentRowWidth > d.width) {
                        rowsCount++;
                        currentRowWidth = component.getPreferredSize().width + 10;
                    }
                }
                return new Dimension(d.width, rowHeight * rowsCount);
            }

            // Keeping the minimum equal to the preferred size stops the grid bag from squeezing
            // the legend below its wrapped height.
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        legendPanel.setColorSchemeGetter((ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_151, ColorKey.B_204));

        layoutControls();
        reset();
        initLayout();
        setChartVisible(false);
        cd.addListener(PaletteUtils.PALETTE_KEY, this);
    }

    //
    //  Initial Layout ->
    //                      controls
    //                      mainPanel (charts or iconPanel & progressBar)
    //                      legendPanel
    //

    private void layoutControls() {
        setLayout(new EnhancedGridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(controls, gbc);

        // Weights apply only to the main panel; weighty is reset to 0 before the legend so all
        // extra height goes to the charts.
        gbc.insets.left = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.;
        gbc.weighty = 1.;

        // Panels 0 and 1 are put here only initially; initLayout clears and refills every
        // container for the current view mode.
        vPairPanel = new JPanel(new GridLayout(2, 1));
        vPairPanel.add(chartPanels.get(0));
        vPairPanel.add(chartPanels.get(1));

        quadPanel = new JPanel(new GridLayout(2, 2, 2, 10));
        hPairPanel = new JPanel(new GridLayout(1, 2, 2, 10));

        // One-cell grid; the view-switching code clears it and adds the container it needs.
        mainPanel = new JPanel(new GridLayout(1, 1, 0, 0));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 0, 2));
        mainPanel.add(quadPanel);

        gbc.fill = GridBagConstraints.BOTH;
        add(mainPanel, gbc);
        gbc.weighty = 0.;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(legendPanel, gbc);

        // The placeholder is wrapped with a progress view and added last; setChartVisible(false)
        // later leaves it as the main panel's only child.
        mainPanel.add(iconPanel = ViewWithTrailingIconFactory.wrapWithProgress(cd, new JPanel()));
    }

    /**
     * Showing charts rebuilds the layout for the current view mode; hiding them swaps the
     * placeholder back in.
     */
    public void setChartVisible(boolean b) {
        chartPanels.setVisible(b);
        iconPanel.setVisible(!b);
        if (!b) {
            mainPanel.removeAll();
            mainPanel.add(iconPanel);
        } else {
            initLayout();
        }
        quadPanel.setVisible(b);
    }

    //
    //  When update is requested ->
    //                              charts update
    //                              legend draw
    //

    public void update(boolean needToForceUpdate) {
        update(false, needToForceUpdate);
    }

    /**
     * Configuration is applied to the controls before the charts redraw so the redraw sees the
     * restored selections.
     */
    public void update(boolean applyConfiguration, boolean needToForceUpdate) {
        if (applyConfiguration) {
            controls.applyConfiguration();
        }
        chartPanels.update(needToForceUpdate);
        updateLegend();
    }

    /**
     * Existing legend labels are reused by position and new ones appended; entries that are not
     * OptionSeriesWrapper are skipped without using a slot. Example: three labels and two wrappers
     * update labels 0 and 1 and remove label 2.
     */
    private void updateLegend() {
        List<Object> wrappers = model.getSelectedSeries();
        int i = 0;
        for (Object object : wrappers) {
            OptionSeriesWrapper wrapper = object instanceof OptionSeriesWrapper ? (OptionSeriesWrapper) object : null;
            if (wrapper != null) {
                if (i < legendPanel.getComponentCount()) {
                    LegendLabel label = (LegendLabel) legendPanel.getComponent(i);
                    label.updateWrapper(wrapper);
                } else {
                    legendPanel.add(new LegendLabel(cd, model, wrapper));
                }
                i++;
            }
        }
        // Removing at index i repeatedly works because the later components shift down after each
        // removal.
        while (i < legendPanel.getComponentCount()) {
            legendPanel.remove(i);
        }
        legendPanel.repaint();
    }

    //
    //  Called from Model ->
    //                        Layout init
    //                        charts update
    //

    @Override
    public void update(AbstractOptionsChartModel.EventType event) {
        switch (event) {
            case VIEW_MODE:
            case LOWER_VALUE:
                initLayout();
                break;
            case STRIKE_QTY:
                chartLayoutController.resubscribe();
                break;
            case SERIES_SELECTION:
                // Quotes are resubscribed only when the selected series change, since their option
                // symbols are subscribed. The redraw happens on every selection change.
                List<Object> series = model.getSelectedSeries();
                // List.equals compares elements in order, so a new list holding the same series
                // does not resubscribe.
                if (!series.equals(selectedSeries)) {
                    selectedSeries = series;
                    chartLayoutController.resubscribe();
                }
                // Forces a chart redraw and rebuilds the legend for the new selection.
                update(true);
                break;
        }
    }

    /**
     * Result is the underlying symbol plus the call and put symbols of every strike pair the
     * selected series yield for the model's strike quantity around the underlying's mark; the set
     * removes repeats across series. A null symbol gives an empty set.
     */
    public Set<String> getSubscriptionSymbols(String symbol) {
        Set<String> result = new HashSet<String>();
        if (symbol != null) {
            result.add(symbol);
            double stockPrice = FullQuoteAgent.getFullQuote(cd, symbol).getMark(Utils.getOms(cd));
            for (Object object : model.getSelectedSeries()) {
                OptionSeriesWrapper osw = object instanceof OptionSeriesWrapper ? (OptionSeriesWrapper) object : null;
                if (osw != null) {
                    List<OptionPair> pairs = osw.getOptionSeriesMonth().getOptionPairs(model.getStrikeQuantity(), stockPrice);
                    for (OptionPair pair : pairs) {
                        result.add(pair.getCallInstrument().getSymbol());
                        result.add(pair.getPutInstrument().getSymbol());
                    }
                }
            }
        }
        return result;
    }

    private void initLayout() {
        GridBagConstraints bgbc = new GridBagConstraints();
        bgbc.fill = GridBagConstraints.HORIZONTAL;
        // No lower parameter means only the upper row of charts is shown.
        boolean hideLowerChart = model.getLowerParameter() == null;
        switch (model.getViewMode()) {
            // The grid is filled 0, 2, 1, 3, so the left column is calls and the right column
            // puts, with the upper parameter on the first row and the lower on the second; without
            // a lower parameter it is one row of panels 0 and 2.
            case QUADRO:
                chartPanels.get(0).setOptionsType(AbstractOptionsChartModel.OptionType.CALLS);
                chartPanels.get(1).setOptionsType(AbstractOptionsChartModel.OptionType.CALLS);
                chartPanels.get(2).setOptionsType(AbstractOptionsChartModel.OptionType.PUTS);
                chartPanels.get(3).setOptionsType(AbstractOptionsChartModel.OptionType.PUTS);

                quadPanel.removeAll();
                quadPanel.setLayout(new GridLayout(hideLowerChart ? 1 : 2, 2, 2, 10));
                quadPanel.add(chartPanels.get(0));
                quadPanel.add(chartPanels.get(2));
                if (!hideLowerChart) {
                    quadPanel.add(chartPanels.get(1));
                    quadPanel.add(chartPanels.get(3));
                }
                mainPanel.removeAll();
                mainPanel.add(quadPanel);
                controls.getLowerValueControl().setVisible(true);
                controls.getUpperValueControl().setKeyLabelText(UPPER_LABEL);
                break;
            case V_PAIR:
                // Both stacked panels show the option type chosen in the model; panel 1 is dropped
                // when there is no lower parameter.
                chartPanels.get(0).setOptionsType(model.getOptionsType());
                chartPanels.get(1).setOptionsType(model.getOptionsType());

                vPairPanel.removeAll();
                vPairPanel.setLayout(new GridLayout(hideLowerChart ? 1 : 2, 1));
                vPairPanel.add(chartPanels.get(0));
                if (!hideLowerChart) {
                    vPairPanel.add(chartPanels.get(1));
                }
                mainPanel.removeAll();
                mainPanel.add(vPairPanel);
                controls.getLowerValueControl().setVisible(true);
                controls.getUpperValueControl().setKeyLabelText(UPPER_LABEL);
                break;
            case H_PAIR:
                // Calls and puts side by side for a single parameter, so the lower value control
                // is hidden.
                chartPanels.get(0).setOptionsType(AbstractOptionsChartModel.OptionType.CALLS);
                chartPanels.get(2).setOptionsType(AbstractOptionsChartModel.OptionType.PUTS);

                hPairPanel.removeAll();
                hPairPanel.setLayout(new GridLayout(1, 2, 2, 10));
                hPairPanel.add(chartPanels.get(0));
                hPairPanel.add(chartPanels.get(2));
                mainPanel.removeAll();
                mainPanel.add(hPairPanel);
                controls.getLowerValueControl().setVisible(false);
                controls.getUpperValueControl().setKeyLabelText(VALUE_LABEL);
                break;
            case SINGLE:
                // Panel 0 goes straight into the main panel with no wrapping grid.
                chartPanels.get(0).setOptionsType(model.getOptionsType());
                mainPanel.removeAll();
                mainPanel.add(chartPanels.get(0));
                controls.getLowerValueControl().setVisible(false);
                controls.getUpperValueControl().setKeyLabelText(VALUE_LABEL);
                break;
        }
        // Panels may have changed option type or container, so they are refreshed without forcing
        // before repainting.
        chartPanels.update(false);
        Util.trueRepaint(this);
    }

    //
    //  Configuration implementation ->
    //

    @Override
    public void reset() {
        // Only the controls hold resettable state here; the palette is reset by the controller.
        controls.resetControls();
    }

    @Override
    public void configure(Preferences node) {
        controls.configure(node);
    }

    public void loadConfiguration(Preferences node) {
    }

    @Override
    public void storeConfiguration(Preferences node) {
    }

    @Override
    public String getLayoutName() {
        return "OPTIONS_CHART";
    }

    //
    //  Listen to palette change
    //

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are shared constants, so identity comparison is enough.
        if (key == PaletteUtils.PALETTE_KEY) {
            update(false);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JPanel's constructor calls updateUI before the subclass fields are assigned, so
        // chartPanels can still be null here.
        if (chartPanels != null) {
            chartPanels.updateAllPanelsUI();
        }
    }
}
