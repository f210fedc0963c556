/*
 * Creates chart gadgets bound to their own context descriptors and wraps one in a WizardFacade
 * that drives the chart's command object. Each gadget gets a property listener that reconfigures
 * the chart when the composite-gadget or charting property fires. The first time the Active Trader
 * item becomes visible, the listener applies Active Trader defaults. When the pairs-trading flag
 * is set, it applies pairs-trading defaults instead. The class also shows a modal warning listing
 * linked user-defined scripts, with a checkbox that writes back the show-again preference, and it
 * can strip UI and children from a component tree.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderCancelAllAtPrice;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderMain;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.LocalDrawingsService;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.WizardFacade;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Facade over the commands of one chart gadget; the gadget must already have its charting built
 * when the constructor runs.
 */
public class WizardCharting extends WizardFacade {

    /**
     * Localized type labels passed as the type argument of the warning methods; CUSTOM_COLUMN and
     * FILTER also suppress the closing sentence of the message.
     */
    public static final String ALERT = LocalizerHook.getString_u("userbase.alert.WizardCharting.Alert", "alert");
    public static final String ORDER = LocalizerHook.getString_u("userbase.alert.WizardCharting.Order", "order condition");
    public static final String CUSTOM_COLUMN = LocalizerHook.getString_u("userbase.alert.WizardCharting.CustomColumn", "custom column");
    public static final String FILTER = LocalizerHook.getString_u("userbase.alert.WizardCharting.Filter", "filter");

    /**
     * Most-recent bar count used when the descriptor is the main Active Trader; other Active
     * Trader charts get 10.
     */
    private static final int ACTIVE_TRADER_DEFAULT_BAR_COUNT = 50;
    /**
     * Behaviour used only by createIsolated; its feature set holds every ChartFeature except
     * MY_TOOLS.
     */
    private static final ChartBehaviour CHART_BEHAVIOUR = new ChartBehaviour(300, 80, 2.5,
            EnumSet.complementOf(EnumSet.of(ChartFeature.MY_TOOLS))
    );

    private static final String USER_DEFINED_WARNING_DIALOG =
            LocalizerHook.getString_u("userbase.alert.WizardCharting.UserDefinedWarningDialog", "User defined study");
    private static final String DO_NOT_SHOW_AGAIN_CHECKBOX =
            LocalizerHook.getString_u("userbase.alert.WizardCharting.DoNotShowAgainCheckbox", "Don't show this message again");
    /**
     * Format arguments are the type label (%1$s and %3$s) and the text of the referenced script
     * set (%2$s).
     */
    private static final String USER_DEFINED_WARNING_START_SCRIPT =
            LocalizerHook.getString_u("userbase.alert.WizardCharting.UserDefinedWarningStartScript",
                    "This %1$s is linked to the custom thinkScript: %2$s.\n" +
                            "If you make changes to any linked script those changes WILL NOT be reflected in this %3$s.\n");
    private static final String USER_DEFINED_WARNING_START_SCRIPTS =
            LocalizerHook.getString_u("userbase.alert.WizardCharting.UserDefinedWarningStartScripts",
                    "This %1$s is linked to the custom thinkScripts: %2$s.\n" +
                            "If you make changes to any linked script those changes WILL NOT be reflected in this %3$s.\n");
    private static final String USER_DEFINED_WARNING_END_SCRIPT = LocalizerHook.getString_u("userbase.alert.WizardCharting.UserDefinedWarningEndScript",
            "You may find an actual used version of the script in %1$s details dialog.\n");
    private static final String USER_DEFINED_WARNING_END_SCRIPTS = LocalizerHook.getString_u("userbase.alert.WizardCharting.UserDefinedWarningEndScripts",
            "You may find an actual used version of the scripts in %1$s details dialog.\n");

    private final ChartGadget chartPanel;

    /**
     * The superclass reads the commands through the gadget's charting, so getCharting() must not
     * return null here.
     */
    private WizardCharting(ChartGadget chartPanel) {
        super(chartPanel.getCharting().getChart().getContext().getCommands());
        this.chartPanel = chartPanel;
    }

    public ChartGadget getChartPanel() {
        return this.chartPanel;
    }

    /**
     * Create Wizard Charting helper for editing.
     *
     * @param cd            parent context descriptor; an own child descriptor is created from it.
     * @param registerAction true if the at-price cancel action should be registered during creation
     */
    public static WizardCharting createIsolated(ContextDescriptor cd, boolean registerAction) {
        // A child descriptor keeps the CHARTING binding and the optional action registration off
        // the caller's descriptor.
        ContextDescriptor newCD = new ContextDescriptor(cd);
        newCD.bind(ChartGadget.CHARTING);
        if (registerAction)
            ActionRegistry.registerAction(newCD, SymbolActionItem.AT_PRICE_CANCEL,
                    new ActiveTraderCancelAllAtPrice());
        // Uses the "isolated" chart group, the restricted behaviour and a local drawings service,
        // so drawings stay with this chart.
        ChartGadget chartPanel = createChartPanel(newCD, "isolated", CHART_BEHAVIOUR,
            ChartAggregationPeriod.MIN5, new LocalDrawingsService(), GadgetType.CHART);
        // Must run before the constructor below, because the constructor dereferences the
        // charting.
        chartPanel.initializeExternal();
        return new WizardCharting(chartPanel);
    }


    public static ChartGadget createChartPanel(ContextDescriptor cd, ChartAggregationPeriod aggregationPeriod) {
        // Uses the "default" chart group and passes null behaviour and a null drawings service
        // through to the builder.
        return createChartPanel(cd, "default", aggregationPeriod, GadgetType.CHART);
    }

    public static ChartGadget createChartPanel(ContextDescriptor cd, final String chartGroupId, ChartAggregationPeriod defaultAggregationPeriod, GadgetType gadgetType) {
        return createChartPanel(cd, chartGroupId, null, defaultAggregationPeriod, null, gadgetType);
    }

    private static ChartGadget createChartPanel(ContextDescriptor newCD, final String chartGroupId,
                                         @Nullable final ChartBehaviour customChartBehaviour, ChartAggregationPeriod defaultAggregationPeriod,
                                         final DrawingsService drawingsService, GadgetType gadgetType) {
        // Anonymous subclass, so the builder captures the group id, behaviour and drawings service
        // given to this call.
        ChartGadget result = new ChartGadget(newCD, false, SymbolProperty.KEY, gadgetType) {
            @Override
            protected TosChartingBuilder getChartingBuilder(ContextDescriptor cd) {
                return new TosChartingBuilder(cd, this, chartGroupId, false, customChartBehaviour, null, drawingsService);
            }
        };

        // Registered on the gadget's own descriptor, so the gadget's properties trigger the chart
        // reconfiguration.
        addCompositeGadgetListener(result.getContextDescriptor(), result, defaultAggregationPeriod);
        return result;
    }

    private static void addCompositeGadgetListener(final ContextDescriptor new_cd, final ChartGadget result, final ChartAggregationPeriod aggregationPeriod) {
        final PropertyListener listener = new PropertyListener() {
            // Starts false and tracks the previous firing, so Active Trader defaults apply only
            // when visibility goes from hidden to shown.
            boolean wasActiveTraderVisible;


            @Override
            public void propertyFired(PropertyKey<?> key) {
                Charting charting = result.getCharting();
                // Nothing is done before charting exists, after the configuration is marked
                // overridden, or once the chart is closed.
                if (charting == null || result.isConfigurationOverriden() || charting.getChart().isClosed())
                    return;

                ChartContext chartContext = charting.getCommands().getChart().getContext();
                // The base Y axis model is rebuilt on every firing that passes the guard, even
                // when neither branch below applies.
                chartContext.getBaseSubgraph().setYAxisModel(chartContext.createYModel(true));

                CompositeGadget cg = CompositeGadget.KEY.getValue(new_cd);
                // A missing composite gadget counts as Active Trader hidden.
                boolean isActiveTraderVisible = (cg != null) && cg.isVisible(ItemType.ACTIVE_TRADER);

                // Example: for firings with visibility false, true, true, only the second applies
                // the defaults; the third sees wasActiveTraderVisible already true.
                if (isActiveTraderVisible && !wasActiveTraderVisible) {
                    // Uses the default range for the aggregation period given at creation, so the
                    // time span matches that period.
                    TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createTickOrTimeAggregation(
                            DefaultRanges.getDefaultRange(aggregationPeriod),
                            aggregationPeriod
                    );
                    charting.getCommands().setChartPaintingType(ChartPaintingType.CANDLE);
                    charting.getCommands().applyChartAggregationOnlyIfChanged(settings);
                    charting.getCommands().setOverlappedVolume(true);
                    charting.getCommands().setKeepTimeZoom(true);
                    chartContext.setZoomState(ZoomState.ZOOM_MOST_RECENT);

                    Boolean isATMain = ActiveTraderMain.IS_ACTIVE_TRADER.getValue(new_cd);

                    TosConfigurationProvider configurationProvider = (TosConfigurationProvider) charting.getConfigurationProvider();
                    // Example: on the main Active Trader descriptor the chart keeps the 50 most
                    // recent bars; otherwise it keeps 10.
                    configurationProvider.setMostRecentBars(isATMain ? ACTIVE_TRADER_DEFAULT_BAR_COUNT : 10);
                    // Once set, the guard above returns early on every later firing, so these
                    // defaults are applied at most once per gadget.
                    result.setConfigurationOverriden(true);
                } else if (PairsTradingGadget.PAIRS_TRADING.getValue(new_cd)) {
                    charting.getCommands().setOverlappedVolume(true);
                    updateToPairsTraderDefault(charting, false);
                }

                // Stored after both branches so the next firing compares against this one.
                wasActiveTraderVisible = isActiveTraderVisible;

                redraw(chartContext);
            }
        };
        // The same listener instance serves both keys, so its visibility state is shared between
        // them.
        new_cd.addListener(CompositeGadget.KEY, listener);
        new_cd.addListener(ChartGadget.CHARTING, listener);
    }

    /**
     * Switches to a one-day line chart at one-minute aggregation, shows studies and adds the
     * PairCorrelation study if absent. It redraws only when asked.
     */
    public static void updateToPairsTraderDefault(final Charting charting, boolean redraw) {
        ChartContext chartContext = charting.getCommands().getChart().getContext();
        TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createTickOrTimeAggregation(
                ChartRange.DAY1, ChartAggregationPeriod.MIN1);
        charting.getCommands().setChartPaintingType(ChartPaintingType.LINE);
        // The aggregation is only applied when it differs, so repeated calls from the listener do
        // not reapply it.
        charting.getCommands().applyChartAggregationOnlyIfChanged(settings);
        chartContext.getCommonStyleSettings().setShowStudies(true);

        // The lookup by name keeps repeated calls from adding a second PairCorrelation study.
        if (charting.getChart().findStudyByName("PairCorrelation") == null) {
            charting.getCommands().addIndicator("PairCorrelation");
        }
        if (redraw) {
            redraw(chartContext);
        }
    }

    /**
     * Shows a modal warning only when at least one script is referenced and the preference stored
     * under UD_WARNING_KEY is still true. An empty set shows nothing.
     */
    public static void showUserDefinedWarningIfNeeded(ContextDescriptor cd, String type, Set<String> referenced, Component c) {
        if (!referenced.isEmpty() && ThinkScriptEditorConfigurationProvider.UD_WARNING_KEY.getValue(cd)) {
            // The owner's type picks the dialog constructor: a Dialog owner, a Frame owner, or no
            // owner.
            Container parent = Dialogs.frameForComponent(c);
            JDialog dialog;
            if (parent instanceof Dialog) {
                dialog = UIName.set(new PreconfiguredDialog((Dialog)parent, USER_DEFINED_WARNING_DIALOG, true), "WizardCharting.1");
            } else if (parent instanceof Frame) {
                dialog = UIName.set(new PreconfiguredDialog((Frame)parent, USER_DEFINED_WARNING_DIALOG, true), "WizardCharting.3");
            } else {
                dialog = UIName.set(new PreconfiguredDialog(USER_DEFINED_WARNING_DIALOG, true), "WizardCharting.7");
            }
            dialog.setContentPane(createUserDefinedWarningPanel(cd, type, referenced, dialog));
            // Packing first gives the dialog the real size the centering math needs.
            dialog.pack();
            // Centers the dialog over the parent in parent coordinates, e.g. a 800x600 parent and
            // a 300x200 dialog give (250, 200), which the next line converts to screen
            // coordinates.
            Point location = new Point((parent.getSize().width - dialog.getSize().width)/2,
                    (parent.getSize().height - dialog.getSize().height)/2);
            SwingUtilities.convertPointToScreen(location, parent);
            dialog.setLocation(location);
            Dialogs.showDialog(dialog);
        }
    }

    private static JPanel createUserDefinedWarningPanel(ContextDescriptor cd, String type, Set<String> referenced, JDialog dialog) {
        // The label is given a 30-column width with a height of 1 before its text is set; pack
        // later gives the panel its final size.
        MultilineLabel message = UIName.set(new MultilineLabel(true), "WizardCharting.6");
        message.setColumns(30);
        message.setSize(message.getPreferredSize().width, 1);
        message.setText(getUserDefinedWarningMessage(type, referenced));

        JCheckBox doNotShowAgain = UIName.set(new JCheckBox(DO_NOT_SHOW_AGAIN_CHECKBOX), "WizardCharting.2");
        // Stores the inverse of the checkbox, so a checked box writes false and later calls skip
        // the dialog at the preference check.
        doNotShowAgain.addActionListener(e ->
            ThinkScriptEditorConfigurationProvider.UD_WARNING_KEY.setValue(cd, !doNotShowAgain.isSelected())
        );

        JButton ok = UIName.set(new JButton(Buttons.OKAY), "WizardCharting.8");
        // The OK button only hides the dialog.
        ok.addActionListener(e -> dialog.setVisible(false));

        JPanel okPanel = UIName.set(new JPanel(), "WizardCharting.9");
        okPanel.add(ok);

        JPanel bottomPanel = UIName.set(new JPanel(new BorderLayout()), "WizardCharting.4");
        bottomPanel.add(doNotShowAgain, BorderLayout.NORTH);
        bottomPanel.add(okPanel, BorderLayout.CENTER);

        JPanel dialogPanel = UIName.set(new JPanel(new BorderLayout()), "WizardCharting.5");
        dialogPanel.add(message, BorderLayout.CENTER);
        dialogPanel.add(bottomPanel, BorderLayout.SOUTH);
        dialogPanel.setBorder(new SeahorseEmptyBorder(1f, 1f, 1f, 1f));
        return dialogPanel;
    }

    private static String getUserDefinedWarningMessage(String type, Set<String> referenced) {
        // Picks singular or plural text by set size, e.g. type "alert" and one script A yields
        // "This alert is linked to the custom thinkScript: " followed by the set's toString, such
        // as [A].
        String message = String.format(referenced.size() == 1 ? USER_DEFINED_WARNING_START_SCRIPT : USER_DEFINED_WARNING_START_SCRIPTS,
                type, referenced.toString(), type);
        // Compared by equals against the localized constants, so callers must pass those same
        // strings for the closing sentence to be dropped.
        if (!type.equals(CUSTOM_COLUMN) && !type.equals(FILTER)) {
            message += String.format(referenced.size() == 1 ? USER_DEFINED_WARNING_END_SCRIPT : USER_DEFINED_WARNING_END_SCRIPTS, type);
        }
        return message;
    }

    /**
     * Drops UI for specified component.
     *
     * <ul>
     * <li>Sets UI to {@code null} in text components among the component and all sub-components.
     * <li>Removes all children from the component and all sub-components.
     * </ul>
     *
     * @param c a component to drop UI from
     */
    public static void dropUI(JComponent c) {
        // A null component is ignored, which also ends the recursion safely.
        if (c == null) {
            return;
        }
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).setUI(null);
        }
        // Recurses only into JComponent children; other children are not descended into but are
        // still removed by removeAll below.
        for (Component child : c.getComponents()) {
            if (child instanceof JComponent) {
                dropUI((JComponent) child);
            }
        }
        // Children are removed after the recursion, so every nested text component has already had
        // its UI cleared.
        c.removeAll();
    }
}
