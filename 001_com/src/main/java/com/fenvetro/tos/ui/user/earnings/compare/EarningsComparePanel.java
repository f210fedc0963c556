/*
 * Shows the earnings compare chart next to a left column of quarter and chart-type selectors. The
 * agent reports available quarters and chart data. The first non-empty quarter list builds the
 * content. Data reaches the chart only once content exists; until then it is kept in chartData for
 * rebuildChart to apply. Settings changes from CompareModeModel update the chart and switch the
 * placeholder between the chart and its empty view. A look-and-feel change swaps in a new chart
 * built for that look and feel.
 */
package com.fenvetro.tos.ui.user.earnings.compare;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.HeaderPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsAgent;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsCompareAgent;
import com.fenvetro.tos.ui.user.earnings.BaseEarningsViewPanel;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.earnings.EarningsModel;
import com.fenvetro.tos.ui.user.earnings.dialog.SelectEstimateLinesDialog;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosEccLookAndFeel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PlaceholderContainer;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.facade.EarningsCompareChart;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BOLD_FONT_SETTINGS;
import static java.awt.BorderLayout.CENTER;
import static java.awt.BorderLayout.NORTH;
import static java.awt.BorderLayout.WEST;

public class EarningsComparePanel extends BaseEarningsViewPanel implements LAFAware {

    @NonNls private static final String CHART_CONTAINER_ID = "chartContainer";

    // Labels
    private static final String SHOW_TEXT =
        getString_u("userbase.earnings.compare.EarningsComparePanel.ShowText", "Show:");
    private static final String ALL_TEXT =
        getString_u("userbase.earnings.compare.EarningsComparePanel.AllText", "All");
    private static final String NONE_TEXT =
        getString_u("userbase.earnings.compare.EarningsComparePanel.NoneText", "None");
    private static final String FILTER_TEXT =
        getString_u("userbase.earnings.compare.EarningsComparePanel.FilterText", "Filter");

    // Panel Layouts
    private static final float CONTROLS_GAP_FS = 0.2f;
    private static final float SHOW_LABEL_RIGHT_GAP = 0.5f;
    private static final float SHOW_LABEL_LEFT_GAP = 1f;

    private final EarningsModel earningsModel;

    private final CompareModeModel model;

    /**
     * Last data from the agent, kept even while no content exists so rebuildChart can apply it
     * later.
     */
    private EccExternalModel chartData; // no check for contentExists
    /**
     * Last quarter list from the agent; the All button selects exactly this list.
     */
    private List<EarningsQuarter> availableQuarters;

    private JComponent chartContainer;

    private QuartersSelectionPanel quartersSelectionPanel;

    private EarningsCompareChart chart;

    private PlaceholderContainer chartPlaceholderContainer;

    public EarningsComparePanel(ContextDescriptor cd, EarningsModel earningsModel, CompareModeModel model) {
        super(cd);
        this.earningsModel = earningsModel;
        this.model = model;
        // The immediate fire happens before any content exists, so settingsChanged returns early.
        // The initial settings reach the chart instead through rebuildChart calling
        // model.getSettings().
        model.addAndFireSettingsListener(this::settingsChanged);
        linkToSymbolProperty();
    }

    private void settingsChanged(EccSettings settings) {
        // Needed because chart and chartPlaceholderContainer are created only in createContent.
        if (!contentExists())
            return;

        chart.setSettings(settings);

        // The chart area is shown when at least one DataType is enabled. When every chart type is
        // off, the placeholder's empty view replaces it.
        if (Arrays.stream(DataType.values()).anyMatch(settings::isShow))
            chartPlaceholderContainer.showData(CHART_CONTAINER_ID);
        else
            chartPlaceholderContainer.showEmpty();
    }

    @Override protected EarningsAgent createAgent() {
        return new EarningsCompareAgent(cd, new EarningsCompareAgent.Listener() {
            public void chartDataUpdated(EccExternalModel data) {
                setChartData(data);
            }

            public void availableQuartersUpdated(List<EarningsQuarter> quarters) {
                setAvailableQuarters(quarters);
            }
        });
    }

    private void setChartData(EccExternalModel data) {
        // A null update clears the stored data but leaves the chart's current model on screen.
        // Only non-null data, with content present, reaches the chart and calls showContent.
        chartData = data;
        if (chartData == null)
            return;

        if (!contentExists())
            return;

        chart.setDataModel(data);
        showContent();
    }

    private void setAvailableQuarters(List<EarningsQuarter> quarters) {
        availableQuarters = quarters;
        // An empty list is stored and then ignored. Content is never built for a symbol with no
        // quarters, and an existing panel keeps its old quarter selectors.
        if (availableQuarters.isEmpty())
            return;

        // Content is created lazily on the first non-empty list, and createContent also builds the
        // chart.
        if (!contentExists())
            setContent(createContent());

        // Must run before setQuarters, which reads colours for these quarters from
        // model.getQuarterColorMap().
        model.setAvailableQuarters(quarters);
        if (quarters.isEmpty())
            quartersSelectionPanel.clear();
        else {
            // The last element becomes the upcoming quarter and the rest are past quarters. For
            // four quarters, indices 0 to 2 go in the past list and index 3 goes under the
            // Upcoming title.
            int last = quarters.size() - 1;
            quartersSelectionPanel.setQuarters(quarters.subList(0, last), quarters.get(last), model.getQuarterColorMap());
        }
    }

    private JComponent createContent() {
        // Uses BorderLayout: the left column goes in WEST with the controls at its NORTH, and the
        // placeholder wrapping the chart takes CENTER.
        CustomPanel content = set(new CustomPanel(new BorderLayout()), "EarningsComparePanel.2");
        content.setColorSchemeGetter(CONTENT_BACKGROUND_GETTER);

        // Both fields are assigned here because setAvailableQuarters and rebuildChart use them
        // right after.
        quartersSelectionPanel = set(new QuartersSelectionPanel(model.getQuartersSelectionModel()), "EarningsComparePanel.11");
        chartContainer = set(new JPanel(new BorderLayout()), "EarningsComparePanel.12");

        JPanel controlsPanel = set(new JPanel(new SeahorseVerticalLineLayout(CONTROLS_GAP_FS)), "EarningsComparePanel.8");
        controlsPanel.setBorder(new SeahorseEmptyBorder(0, 0, CONTROLS_GAP_FS, 0));
        controlsPanel.add(createHeaderOfLeftPanel(cd, model.getQuartersSelectionModel(), earningsModel));
        controlsPanel.add(quartersSelectionPanel);
        controlsPanel.add(set(new ChartsSelectionPanel(model.getChartSelectionModel()), "EarningsComparePanel.7"));

        JPanel leftPanel = set(new JPanel(new BorderLayout()), "EarningsComparePanel.13");
        leftPanel.add(controlsPanel, NORTH);
        // In the column's CENTER, this panel takes the height left below the controls.
        leftPanel.add(set(new EarningsControlPanel(null), "EarningsComparePanel.10"), CENTER);
        content.add(leftPanel , WEST);

        chartPlaceholderContainer = set(new PlaceholderContainer(cd, null), "EarningsComparePanel.1");
        // Registers the chart container under CHART_CONTAINER_ID so settingsChanged can switch to
        // it with showData.
        chartPlaceholderContainer.addDataComponent(CHART_CONTAINER_ID, chartContainer);
        content.add(chartPlaceholderContainer, CENTER);

        // Must come after chartContainer is created, because rebuildChart fills it.
        rebuildChart();
        return content;
    }

    /**
     * Drops the old view and builds a new chart for the current look and feel, then reapplies the
     * current settings and any stored data. As a result, no state lives only in the old chart
     * instance.
     */
    private void rebuildChart() {
        chartContainer.removeAll();

        TosEccLookAndFeel chartLaf = new TosEccLookAndFeel(cd, LAFUtil.getCurrent(this));
        chart = new EarningsCompareChart(chartLaf);
        chart.setSettings(model.getSettings());
        if (chartData != null)
            chart.setDataModel(chartData);
        chartContainer.add(chart.getView(), CENTER);
    }

    private JComponent createHeaderOfLeftPanel(ContextDescriptor cd, MultiSelectionModel<EarningsQuarter> quartersSelectionModel, EarningsModel earningsModel) {
        DefaultTitlePanel content = set(new DefaultTitlePanel(), "EarningsComparePanel.5");

        CustomLabel showLabel = set(new CustomLabel(SHOW_TEXT), "EarningsComparePanel.9");
        showLabel.setFontSettings(BOLD_FONT_SETTINGS);
        showLabel.setBorder(new SeahorseEmptyBorder(0, SHOW_LABEL_LEFT_GAP, 0, SHOW_LABEL_RIGHT_GAP));
        content.addToTheLeft(showLabel);

        AbstractButton allButton = set(new FlatButton(ALL_TEXT), "EarningsComparePanel.3");
        // Reads availableQuarters when clicked, so it selects whatever list the agent sent last.
        allButton.addActionListener(ae -> quartersSelectionModel.setSelectedItems(availableQuarters));
        content.addToTheLeft(allButton);

        AbstractButton noneButton = set(new FlatButton(NONE_TEXT),"EarningsComparePanel.4");
        noneButton.addActionListener(ae -> quartersSelectionModel.reset());
        content.addToTheLeft(noneButton);

        AbstractButton filterButton = set(new FlatButton(FILTER_TEXT), "EarningsComparePanel.6");
        // The dialog is given the selection model's setSelectedItems as its callback.
        filterButton.addActionListener(ae -> new SelectEstimateLinesDialog(cd, earningsModel, quartersSelectionModel::setSelectedItems));
        content.addToTheLeft(filterButton);

        JPanel header = set(new HeaderPanel(new BorderLayout()), "EarningsComparePanel.14");
        header.add(content);
        return header;
    }

    @Override public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Before content exists there is nothing to rebuild; createContent later builds the chart
        // with whatever look and feel is current then.
        if (contentExists())
            rebuildChart(); // recreate the chart with the new look and feel
    }

}
