/*
 * Builds a Swing panel that shows a pie chart for the model's current EtfPieChartState, a "Group
 * by" segmented selector that switches the overview mode, and, underneath, either a hint or a
 * summary of the selected holding. The constructor creates every component, then registers state
 * and selected-entity listeners on the model and calls each handler once so the first display
 * matches the model. createPieChart is handed to SwitchablePanel as the chart factory for each
 * state. Mouse presses on a chart and clicks on the mode toggles are reported through
 * FundamentalsAnalyticsReporter.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPieChart;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.MultiColorPieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.EntityPieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PieChartSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ExclusiveChoice;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.EtfHoldingColumn;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.IndustryNode;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.SwitchablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * A panel that shows ETF pie chart state for industry sectors and holdings views with
 * a corresponding element selector.
 */
public class EtfPieChartPanel extends JPanel {

    /**
     * Hint text for every state except OVERVIEW_SECTORS, shown only while no entity is selected.
     */
    private static final String SELECT_SYMBOL_HINT =
            getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanel.SelectSymbolHint",
                    "For details select a symbol on the chart or from the table.");

    /**
     * Hint text used only in OVERVIEW_SECTORS.
     */
    private static final String SELECT_INDUSTRY_HINT =
            getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanel.SelectIndustryHint",
                    "Select an industry on the chart for details.");

    private static final String SECTORS_TOOLTIP =
            getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanel.SectorsTooltip",
                    "Sectors");

    private static final String HOLDINGS_TOOLTIP =
            getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanel.HoldingsTooltip",
                    "Holdings");

    private static final String GROUP_BY =
            getString_u("userbase.fundamentals.section.fundweighting.piechart.EtfPieChartPanel.GroupBy",
                    "Group by");

    /**
     * Outer insets for this panel's SeahorseEmptyBorder, in the same units as the other float
     * sizes passed to Seahorse layout classes.
     */
    private static final float TOP_INSET = 2f;
    private static final float LEFT_INSET = 2f;
    private static final float BOTTOM_INSET = 1f;
    private static final float RIGHT_INSET = 0.5f;

    private static final float PIE_CHART_LEFT_INSET = 4f;

    private static final float PIE_CHART_DIAMETER = 24f;

    private static final float PIE_CHART_RIGHT_INSET = 8f;
    private static final float PIE_CHART_BOTTOM_GAP = 1.8f;

    /**
     * Fixed width of the content panel: 4 + 24 + 8 = 36.
     */
    private static final float CONTENT_WIDTH = PIE_CHART_LEFT_INSET + PIE_CHART_DIAMETER + PIE_CHART_RIGHT_INSET;

    /**
     * Only one of the two hint insets is non-zero, depending on the sign of PIE_CHART_LEFT_INSET;
     * with 4 the hint gets right inset max(0, 4) = 4 and left inset max(0, -4) = 0.
     */
    private static final float HINT_RIGHT_INSET = Math.max(0f, PIE_CHART_LEFT_INSET);
    private static final float HINT_LEFT_INSET = Math.max(0f, -PIE_CHART_LEFT_INSET);

    /**
     * Shared by the "Group by" label and the hint label so both use the same dark and bright text
     * colors.
     */
    private static final ResourceGetter<ComponentColorScheme> TEXT_COLOR =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    private final EtfPieChartPanelModel model;

    private final FundamentalsAnalyticsReporter analyticsReporter;

    /**
     * Holds the chart for each EtfPieChartState; stateChanged switches which one is shown.
     */
    private final SwitchablePanel<EtfPieChartState> switchablePanel;

    /**
     * Hidden in the CATEGORIES state, where no overview mode applies.
     */
    private final JComponent selectorPanel;
    private final SymbolSummaryComponent symbolSummaryComponent;
    private final JLabel hint;

    /**
     * Fields are created before the content is assembled because PieChartPanel and
     * createBottomPanel use them, and stateChanged needs hint to exist.
     */
    public EtfPieChartPanel(ContextDescriptor cd, EtfPieChartPanelModel model) {
        this.model = model;
        analyticsReporter = new FundamentalsAnalyticsReporter(cd);

        // Starts on the model's current state; the chart for each state comes from createPieChart.
        switchablePanel = new SwitchablePanel<>(EtfPieChartState.values(), this::createPieChart, model.getState());
        selectorPanel = createSelectorPanel();
        symbolSummaryComponent = new SymbolSummaryComponent(cd);
        hint = createHint();

        // The vertical gap separates the chart row from the hint and summary area.
        CustomPanel content = new CustomPanel(new SeahorseBorderLayout(0f, PIE_CHART_BOTTOM_GAP));
        // Fixes the content width at CONTENT_WIDTH and passes null for the other size.
        content.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(CONTENT_WIDTH, null)));
        content.add(new PieChartPanel(switchablePanel, selectorPanel), BorderLayout.CENTER);
        // This strut shifts the chart row right by PIE_CHART_LEFT_INSET. The SOUTH panel still
        // spans the full width.
        content.add(SeahorseBox.createHorizontalStrut(PIE_CHART_LEFT_INSET), BorderLayout.WEST);
        content.add(createBottomPanel(), BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(TOP_INSET, LEFT_INSET, BOTTOM_INSET, RIGHT_INSET));
        add(content, BorderLayout.NORTH);

        model.addStateListener(s -> stateChanged());
        // Called once right away so the chart, selector visibility and hint text reflect the model
        // before any state event fires.
        stateChanged();

        model.addSelectedEntityListener(e -> selectedEntityChanged());
        // Called once right away so the hint or summary starts out matching the current selection.
        selectedEntityChanged();
    }

    private JComponent createSelectorPanel() {
        CustomLabel label = new CustomLabel(GROUP_BY);
        label.setColorSchemeGetter(TEXT_COLOR);
        // The label and the segmented control sit in a single left-aligned row.
        CustomPanel panel = new CustomPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.5f));
        panel.add(label);
        // The method reference lets SegmentedControl build its buttons, which read the current
        // overview mode when created.
        panel.add(new SegmentedControl(this::createSelectorButtons));
        return panel;
    }

    /**
     * The hint sits above the summary. selectedEntityChanged keeps exactly one of them visible.
     */
    private JComponent createBottomPanel() {
        JPanel hintPanel = new JPanel(new BorderLayout());
        hintPanel.setBorder(new SeahorseEmptyBorder(0f, HINT_LEFT_INSET, 0f, HINT_RIGHT_INSET));
        hintPanel.add(hint, BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(symbolSummaryComponent, BorderLayout.CENTER);
        panel.add(hintPanel, BorderLayout.NORTH);

        return panel;
    }

    /**
     * Switches the visible chart, hides the selector for CATEGORIES and picks the hint text. For
     * example, OVERVIEW_SECTORS shows the selector with the industry hint, and CATEGORIES hides
     * the selector and uses the symbol hint.
     */
    private void stateChanged() {
        EtfPieChartState state = model.getState();
        switchablePanel.switchTo(state);
        selectorPanel.setVisible(state != EtfPieChartState.CATEGORIES);
        hint.setText(state == EtfPieChartState.OVERVIEW_SECTORS ? SELECT_INDUSTRY_HINT : SELECT_SYMBOL_HINT);
    }

    /**
     * A null selection shows the hint and hides the summary. setEntity is still called with null
     * so the summary does not keep the previous holding.
     */
    private void selectedEntityChanged() {
        EtfHolding entity = model.getSelectedEntity();
        hint.setVisible(entity == null);
        symbolSummaryComponent.setVisible(entity != null);
        symbolSummaryComponent.setEntity(entity);
    }

    /**
     * Builds one chart for the given state from the model's PieChartModel for that state, with a
     * fixed diameter, colors from the model and a mouse listener for analytics.
     */
    private JComponent createPieChart(EtfPieChartState state) {
        PieChartModel pieChartModel = model.getPieChartModel(state);
        CustomPieChart pieChart = new CustomPieChart(pieChartModel);
        pieChart.setSizeSchemeGetter(
                new FixedResourceGetter<>(new PieChartSizeSchemeImpl() {
                    @Override
                    public float getPreferredDiameter() {
                        return PIE_CHART_DIAMETER;
                    }
                })
        );
        // The dark look and feel takes the first color of the model's pair for each color id and
        // the bright one takes the second. Both pass 0.35f to MultiColorPieChartColorScheme.
        pieChart.setColorSchemeGetter(new ResourceGetter<PieChartColorScheme>() {
            @Override
            public PieChartColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new MultiColorPieChartColorScheme(
                        laf, colorId -> model.getColors(colorId).getFirst(), 0.35f);
            }

            @Override
            public PieChartColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new MultiColorPieChartColorScheme(
                        laf, colorId -> model.getColors(colorId).getSecond(), 0.35f);
            }
        });

        pieChart.addMouseListener(createPieChartMouseListener(pieChartModel));
        return pieChart;
    }

    /**
     * Only charts whose model is an EntityPieChartModel report anything. On a press, the first
     * element of the current entity selection is named and reported with the overview mode.
     * Nothing is reported when the selection is empty or the entity has no name.
     */
    private MouseListener createPieChartMouseListener(PieChartModel pieChartModel) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (pieChartModel instanceof EntityPieChartModel) {
                    Set<?> entities = ((EntityPieChartModel) pieChartModel).getEntitySelection();
                    if (!entities.isEmpty()) {
                        Object entity = entities.iterator().next();
                        String symbol = getEntityName(entity);
                        if (symbol != null) {
                            analyticsReporter.reportPieChartSectorSelected(model.getOverviewMode(), symbol);
                        }
                    }
                }
            }
        };
    }

    /**
     * Unwraps a CategoryOrItem to its category or its item, whichever it holds, before naming it.
     * Any other object is named directly.
     */
    @Nullable
    private static String getEntityName(Object entity) {
        if (entity instanceof CategoryOrItem) {
            CategoryOrItem<?, ?> categoryOrItem = (CategoryOrItem<?, ?>) entity;
            Object value = categoryOrItem.isCategory() ? categoryOrItem.asCategory() : categoryOrItem.asItem();
            return getValueName(value);
        }
        return getValueName(entity);
    }

    /**
     * An IndustryNode gives its name and an EtfHolding gives its symbol or description through
     * EtfHoldingColumn. Any other value, including null, gives null and suppresses the analytics
     * report.
     */
    @Nullable
    private static String getValueName(Object value) {
        if (value instanceof IndustryNode) {
            return ((IndustryNode) value).getName();
        } else if (value instanceof EtfHolding) {
            return EtfHoldingColumn.getSymbolOrDescription((EtfHolding) value);
        } else {
            return null;
        }
    }

    /**
     * Each toggle starts selected only if it matches the current overview mode.
     * ExclusiveChoice.STRICT groups the two buttons as a single choice.
     */
    private List<? extends SegmentButton> createSelectorButtons() {
        CustomToggleButton sectors = new CustomToggleButton(
                SeahorseIconsCache.getIcon(IconFontCharacter.SECTORS));
        sectors.setSelected(model.getOverviewMode() == EtfPieChartOverviewMode.SECTORS);
        sectors.addActionListener(e -> setOverviewMode(EtfPieChartOverviewMode.SECTORS));
        sectors.setToolTipText(SECTORS_TOOLTIP);

        CustomToggleButton holdings = new CustomToggleButton(
                SeahorseIconsCache.getIcon(IconFontCharacter.TOP_LIST));
        holdings.setSelected(model.getOverviewMode() == EtfPieChartOverviewMode.HOLDINGS);
        holdings.addActionListener(e -> setOverviewMode(EtfPieChartOverviewMode.HOLDINGS));
        holdings.setToolTipText(HOLDINGS_TOOLTIP);

        return ExclusiveChoice.STRICT.listOf(sectors, holdings);
    }

    /**
     * Returning early when the mode is unchanged keeps a click on the already selected toggle from
     * setting the mode again or sending a duplicate analytics event.
     */
    private void setOverviewMode(EtfPieChartOverviewMode mode) {
        if (model.getOverviewMode() == mode) {
            return;
        }
        model.setOverviewMode(mode);
        analyticsReporter.reportPieChartModeSelected(mode);
    }

    /**
     * The hint has no text until stateChanged sets it, and it is centered within its padded area.
     */
    private JLabel createHint() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(TEXT_COLOR);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    /**
     * Lays out the chart at the top left and the selector at the top right at their preferred
     * sizes, without a layout manager.
     */
    private static class PieChartPanel extends CustomPanel {
        private final JComponent pieChart;
        private final JComponent selector;

        public PieChartPanel(JComponent pieChart, JComponent selector) {
            this.pieChart = pieChart;
            this.selector = selector;
            add(pieChart);
            add(selector);
        }

        @Override
        public void doLayout() {
            Dimension pieChartSize = pieChart.getPreferredSize();
            Dimension selectorSize = selector.getPreferredSize();
            pieChart.setBounds(0, 0, pieChartSize.width, pieChartSize.height);
            // The selector's x is the panel width minus its own width. If the panel is narrower
            // than chart plus selector, the two overlap.
            selector.setBounds(getWidth() - selectorSize.width, 0, selectorSize.width, selectorSize.height);
        }

        @Override
        public Dimension getPreferredSize() {
            // A width of Short.MAX_VALUE asks the parent for all available width, which
            // CONTENT_WIDTH then limits. The height follows the chart alone, not the selector.
            return new Dimension(Short.MAX_VALUE, pieChart.getPreferredSize().height);
        }

        @Override
        public boolean isOptimizedDrawingEnabled() {
            // Returning false tells Swing the children may overlap, so repaints draw every child
            // instead of assuming they are disjoint.
            return false;
        }
    }
}
