/*
 * Builds the Swing row for one scanner pattern filter: a label, a strip of controls and a remove
 * button, laid out in one grid-bag row. The strip holds a pattern drop-down, an Edit button that
 * opens a parameters dialog, and the range and aggregation combos of a time-frame control. Every
 * user edit goes straight back into the PatternFilterPanelModel given to the constructor. Patterns
 * go through setSelectedPatterns, the time frame through setSelectedIntervalAndAggPeriod, dialog
 * results through setSelectedParameters and the remove button through onRemoval. The content is
 * built once, in the constructor, from the model's current selections.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.core.RegularMode;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettingsControl;
import com.fenvetro.util.Pair;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public class PatternFilterPanel {
    private static final String EDIT = LocalizerHook.getString_u("userbase.scanner.PatternFilterPanel.EditButton", "Edit...");
    private static final String TIME_FRAME = LocalizerHook.getString_u("userbase.scanner.PatternFilterPanel.TimeFrameLabel", "Time frame:");
    public static final String PATTERN = LocalizerHook.getString_u("userbase.scanner.PatternFilterPanel.PatternLabel", "Pattern");

    /**
     * These three ranges are removed from the chart's range list before it is offered to the
     * time-frame control.
     */
    private static final Set<ChartRange> RANGES_TO_EXCLUDE = new HashSet<>(Arrays.asList(
        ChartRange.TODAY, ChartRange.WTD, ChartRange.YTD));

    /**
     * Computed once at class load from a new RegularMode configuration. It keeps the configured
     * order and drops only the members of RANGES_TO_EXCLUDE. For example, a list starting TODAY,
     * DAY1 yields a list starting DAY1.
     */
    private static final List<ChartRange> ALLOWED_RANGES = Arrays.stream(
        new RegularMode().getConfiguration().getChartRanges())
        .filter(range -> !RANGES_TO_EXCLUDE.contains(range))
        .collect(Collectors.toList());

    /**
     * Only these five periods are offered to the aggregation combo, in this order, from DAY down
     * to MIN15.
     */
    private static final List<ChartAggregationPeriod> ALLOWED_PERIODS = Arrays.asList(
        ChartAggregationPeriod.DAY, ChartAggregationPeriod.HOUR4, ChartAggregationPeriod.HOUR1,
        ChartAggregationPeriod.MIN30, ChartAggregationPeriod.MIN15
    );

    /**
     * A fixed size scheme with a font size of 15 that is used only by the pattern drop-down, apart
     * from the panel size scheme used elsewhere.
     */
    private static final ResourceGetter<LayoutSizeScheme> PATTERNS_SELECTOR_RG =
        new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(
                new FontSizeDimension((float) 15, null)));

    private final JPanel content;
    /**
     * Looked up once from the model's context descriptor and passed to each settings dialog opened
     * by Edit.
     */
    private final String tsReferenceUrl;
    /**
     * One look-and-feel instance is shared by the time-frame control and every settings dialog
     * opened from this panel.
     */
    private final TosChartLookAndFeel lafOwner;
    private final PatternFilterPanelModel model;

    public PatternFilterPanel(@NotNull PatternFilterPanelModel model) {
        this.model = model;
        this.lafOwner = new TosChartLookAndFeel(model.getCD(), LAFUtil.getCurrent());
        this.tsReferenceUrl = TosConfigurationProvider.getThinkscriptReferenceUrl(model.getCD());
        // This must stay last: createContent and the listeners it installs read lafOwner,
        // tsReferenceUrl and model.
        this.content = createContent();
    }

    /**
     * Returns the panel built in the constructor, so repeated calls give the same component.
     */
    JPanel getContent() { return content; }

    private JPanel createContent() {
        // One row of three cells: pattern label, controls strip and remove button.
        CustomPanel contentPanel = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "PatternFilterPanel.7");
        contentPanel.setLayoutSizeSchemeGetter(ScanPanels.PANEL_SIZE_GETTER);
        contentPanel.setColorSchemeGetter((ResourceGetter) ScanPanels.BACKGROUND_GETTER);

        JLabel patternLabel = UIName.set(ScanPanels.createLeftLabel(PATTERN), "PatternFilterPanel.8");
        patternLabel.setHorizontalAlignment(SwingConstants.LEFT);

        Border leftBorder = new SeahorseEmptyBorder(0, 0.8f, 0, 0);
        patternLabel.setBorder(leftBorder);

        // The same constraints object is changed and reused for the later cells, so every field
        // set for one cell carries over unless it is reset.
        GridBagConstraints gbc = new GridBagConstraints();
        contentPanel.add(patternLabel, gbc);

        // Weight 1 gives the controls strip all spare width, and WEST keeps its contents next to
        // the label instead of centred.
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        JPanel controlsPanel = createControlsPanel();
        controlsPanel.setBorder(new SeahorseEmptyBorder(0, 0.6f, 0, 0));
        contentPanel.add(controlsPanel, gbc);

        // These are reset so the remove button keeps its preferred size and stays centred in its
        // own cell.
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        JButton removeButton = UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "PatternFilterPanel.12");
        // The panel never removes itself; the model hands removal to its owner, which updates the
        // view.
        removeButton.addActionListener(e -> model.onRemoval());
        contentPanel.add(removeButton, gbc);

        return contentPanel;
    }

    private JPanel createControlsPanel() {
        CustomPanel controlsPanel = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "PatternFilterPanel.1");
        controlsPanel.setLayoutSizeSchemeGetter(ScanPanels.PANEL_SIZE_GETTER);

        // The drop-down is seeded with the model's current pattern set.
        PatternsDropDownSelector patternsSelector =
            UIName.set(new PatternsDropDownSelector(model.getSelectedPatterns()), "PatternFilterPanel.2");
        patternsSelector.setLayoutSizeSchemeGetter(PATTERNS_SELECTOR_RG);

        GridBagConstraints gbc = new GridBagConstraints();
        controlsPanel.add(patternsSelector, gbc);

        CustomButton editButton = UIName.set(new CustomButton(EDIT), "PatternFilterPanel.3");
        editButton.addActionListener(this::openSettingsDialog);
        // A fresh constraints object for each cell keeps one cell's left inset from leaking into
        // the next.
        gbc = new GridBagConstraints();
        gbc.insets.left = 8;
        controlsPanel.add(editButton, gbc);

        gbc = new GridBagConstraints();
        gbc.insets.left = 27;
        controlsPanel.add(UIName.set(new JLabel(TIME_FRAME), "PatternFilterPanel.4"), gbc);

        TimeFrameSettingsControl<ChartAggregationPeriod> timeFrameSettingsControl =
            TimeFrameSettingsControl.createTimeControl(ALLOWED_RANGES, lafOwner, true, ALLOWED_PERIODS, false);
        // The initial time frame is set before the change listener is attached, so seeding the
        // control cannot call the model setter or notify the external listener.
        timeFrameSettingsControl.setTimeFrame(model.getSelectedInterval(), model.getSelectedAggPeriod());
        // Each change reads the range and period together and stores them in one call, so the
        // external listener is notified once per change.
        timeFrameSettingsControl.addSettingsChangeListener(() -> {
            Pair<ChartRange, ChartAggregationPeriod> timeFrame = timeFrameSettingsControl.getTimeFrame();
            model.setSelectedIntervalAndAggPeriod(timeFrame);
        });

        gbc = new GridBagConstraints();
        gbc.insets.left = 6;
        controlsPanel.add(UIName.set(timeFrameSettingsControl.getRangeCombo(), "PatternFilterPanel.5"), gbc);

        gbc = new GridBagConstraints();
        gbc.insets.left = 8;
        controlsPanel.add(UIName.set(timeFrameSettingsControl.getAggregationPeriodCombo(), "PatternFilterPanel.6"), gbc);

        // Attached after the drop-down is built; the model setter notifies the external listener
        // on every selection change.
        patternsSelector.setSelectionListener(model::setSelectedPatterns);

        return controlsPanel;
    }

    private void openSettingsDialog(ActionEvent e) {
        // The dialog is parented to the window that contains the clicked Edit button.
        Window window = UiUtils.getWindowForEventSource(e.getSource());
        // The dialog starts from the model's current parameters and hands its result to
        // setSelectedParameters, which stores it and notifies the external listener.
        Dialogs.showDialog(new PatternSettingsDialog(window, model.getSelectedParameters(), tsReferenceUrl, lafOwner,
            model::setSelectedParameters));
    }
}
