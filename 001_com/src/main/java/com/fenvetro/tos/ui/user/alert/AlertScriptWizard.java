/*
 * Runs a modal dialog for building a thinkScript expression alert, with a live chart preview and a
 * computed current value for the expression. The static showConfigDialog builds the wizard, and
 * its constructor wires the calculator agent, the chart, the OK and Cancel buttons and the
 * starting aggregation from the incoming request. showStudySelection then prepares the GUI and
 * dialog, shows it, and afterwards returns a new Config built from the current panel only if OK
 * closed it. While the dialog is open, expression changes resubscribe the calculator, whose values
 * flow into alertPrice, which moves the chart price level and re-evaluates the buttons.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.model.WizardFacade;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class AlertScriptWizard extends AlertScriptPanel {
    private static final Logging log = Logging.getLogging(AlertScriptWizard.class);
    public static final String CREATE_ALERT = LocalizerHook.getString_u("userbase.alert.AlertScriptWizard.CreateAlert",
            "Create Alert");

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Set only by the OK button listener. showStudySelection reads it after Dialogs.showDialog
     * returns to choose between null and a result, so Cancel or closing the window leaves it
     * false.
     */
    private boolean isClosedWithOkButton;
    /**
     * Computes the current value of the subscribed expression. Its listener pushes each value into
     * alertPrice as the unlocked price and then refreshes the button state.
     */
    private final ScriptCalculatorAgent calculatorAgent;

    /**
     * Input and output of the wizard: the script request, the order data node that carries the
     * alert rules and operator, and optionally the referenced scripts. isPriceModeEditable is a
     * public mutable flag.
     */
    public static class Config {
        private final ThinkScriptRequest request;
        private final OrderDataNode node;
        private final Set<String> referencedScripts;
        public boolean isPriceModeEditable;

        public Config(ThinkScriptRequest request, OrderDataNode node, Set<String> referencedScripts) {
            this.request = request;
            this.node = node;
            this.referencedScripts = referencedScripts;
        }

        /**
         * With this constructor referencedScripts stays null, so getReferencedScripts can return
         * null.
         */
        public Config(ThinkScriptRequest request, OrderDataNode node) {
            this.request = request;
            this.node = node;
            this.referencedScripts = null;
        }

        public ThinkScriptRequest getRequest() {
            return request;
        }

        public OrderDataNode getOrderDataNode() {
            return node;
        }

        /**
         * Delegates to the request, so a Config with a null request fails here.
         */
        public String getSymbol() {
            return request.getSymbol();
        }

        public Set<String> getReferencedScripts() {
            return referencedScripts;

        }

        @Override
        public String toString() {
            // node and referencedScripts are left out of the text.
            @NonNls String string = "Config{" +
                    "request=" + request +
                    ", isPriceModeEditable=" + isPriceModeEditable +
                    '}';
            return string;
        }
    }

    private final Config config;

    public Config getConfig() {
        return config;
    }

    private final ScriptEditorConfigurationProvider scriptEditorConfigurationProvider;
    private final Component parentComponent;

    /**
     * These two mirror the last values passed to setChartingAggregationPeriod. withExtendedSession
     * starts true until the constructor copies the request's flag.
     */
    private ChartRange chartRange;
    private ChartAggregationPeriod aggregationPeriod;
    private boolean withExtendedSession = true;

    private AlertScriptWizard(ContextDescriptor contextDescriptor, Config config, ThinkScriptEditorConfigurationProvider.WindowType windowType, Component parentComponent, boolean isSharingAvailable) {
        super(contextDescriptor, config.getSymbol(), isSharingAvailable);
        this.config = config;
        this.parentComponent = parentComponent;
        this.scriptEditorConfigurationProvider = new ThinkScriptEditorConfigurationProvider(contextDescriptor, windowType);
        this.calculatorAgent = new ScriptCalculatorAgent(cd);
        calculatorAgent.setListener(new ScriptCalculatorListener() {
            @Override
            public void valueUpdated(String symbol, double value) {
                alertPrice.setUnlockedPrice(value);
                updateButtonsState();
            }
        });

        // OK and share start disabled and are enabled only by updateButtonsState once the panel is
        // valid and a price or a boolean operator is present.
        okButton.setEnabled(false);
        if (shareConfigButton != null) {
            shareConfigButton.setEnabled(false);
        }
        // Runs before setChartingAggregationPeriod and setWithExtendedSession below, which both
        // act on the chart.
        initCharting();

        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose so that it is already true when
                // showStudySelection resumes.
                isClosedWithOkButton = true;
                dialog.dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        // The chart range is derived from the request's aggregation period through DefaultRanges
        // rather than taken from the request.
        ChartAggregationPeriod period = getConfig().getRequest().getAggregationPeriod();
        ChartRange range = DefaultRanges.getDefaultRange(period);
        setChartingAggregationPeriod(range, period);
        setWithExtendedSession(getConfig().getRequest().withExtendedSession());

        // currentPanel is assigned last. updateButtonsState treats a null panel as disabled, so
        // calls made before this point leave the buttons off.
        currentPanel = new ExpressionAlertConfigurationPanel(this);
    }

    @Override
    protected void prepareDialog(String title) {
        super.prepareDialog(title);
        // The dialog size comes from the stored editor settings, which savePreferredSize updates
        // when the window closes.
        EditorSettings settings = scriptEditorConfigurationProvider.takeEditorSettings();
        dialog.setSize(new Dimension(settings.getEditorWidth(), settings.getEditorHeight()));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) { // save size before the dialog contents are torn down
                savePreferredSize(e.getWindow().getSize());

                // This removes every window listener, including this one, then empties the content
                // pane and root pane, releasing the dialog's components after the size has been
                // saved.
                WindowListener[] listeners = dialog.getWindowListeners();
                for (WindowListener listener : listeners) {
                    dialog.removeWindowListener(listener);
                }
                dialog.getContentPane().removeAll();
                dialog.removeAll();
                dialog.nullRootPane();
            }
        });

        // The dialog is centered on the parent's window only when parentComponent lies inside one.
        // Otherwise the location set by super.prepareDialog stays.
        Window window = SwingUtilities.windowForComponent(parentComponent);
        if (window != null) {
            dialog.setLocationRelativeTo(window);
        }
    }

    /**
     * Stores the panel settings and the given dialog size in the editor settings.
     */
    protected void savePreferredSize(Dimension size) {
        EditorSettings editorSettings;
        // If takeEditorSettings throws a NullPointerException, nothing is saved, neither the panel
        // settings nor the size.
        try {
            editorSettings = scriptEditorConfigurationProvider.takeEditorSettings();
        } catch (NullPointerException e) {
            return;
        }
        currentPanel.saveSettings(editorSettings);
        // The panel writes its settings into the same object that then receives the new size, so
        // both are stored together. Casting to int truncates fractional sizes.
        scriptEditorConfigurationProvider.assignEditorSettings(EditorSettings.applyEditorSize(editorSettings,
            (int) size.getWidth(), (int) size.getHeight()));
    }

    private NodeTable threshold;

    public void setThreshold(NodeTable inThreshold) {
        threshold = inThreshold;
    }

    /**
     * Requires setThreshold to have been called first.
     */
    public void doThreshold() {
        threshold.repaint();
    }

    /**
     * Returns null when the dialog was not closed with OK. On OK it copies the rule fields from
     * the incoming node into the panel's node and wraps the panel's request, with the symbol set,
     * the fixed node and the referenced scripts. The finally block detaches cd on both paths.
     */
    @Nullable
    private Config showStudySelection(Config config, String title) {
        prepareGUI(config.request.getAggregationPeriod(), config.request.withExtendedSession());
        prepareDialog(title);
        Dialogs.showDialog(dialog);

        try {
            if (!isClosedWithOkButton) {
                return null;
            }
            AlertRules.copyRulesFields(config.getOrderDataNode(), currentPanel.getDataNode());
            // fixPrice mutates the panel's own node in place, after the rule fields have been
            // copied into it.
            return new Config(currentPanel.getRequest().setSymbol(symbol), fixPrice(currentPanel.getDataNode()), currentPanel.getReferencedScripts());
        } finally {
            if (cd != null) {
                cd.detachFromParent();
            }
        }
    }

    @Override
    protected OrderDataNode getOrderDataNode() {
        // Works on a copy, so the panel's node is not changed. The copy takes the incoming rules,
        // the THINKSCRIPT field and the request text without the symbol.
        OrderDataNode result = new OrderDataNode(currentPanel.getDataNode());
        AlertRules.copyRulesFields(config.getOrderDataNode(), result);
        result.setAlertField(AlertField.THINKSCRIPT);
        result.setAlertExpressionAndAP(currentPanel.getRequest().toStringWithoutSymbol());
        return result;
    }

    /**
     * Boolean operators have no threshold, so the price is zeroed. For example, a boolean operator
     * with price 12.5 leaves with 0.0. The same node is returned.
     */
    private static OrderDataNode fixPrice(OrderDataNode dataNode) {
        if (dataNode.getAlertOperator().isBoolean()) {
            dataNode.setPrice(0.0);
        }
        return dataNode;
    }

    private void initCharting() {
        charting.init(symbol);
        charting.setWizardPriceListener(alertPrice);
    }

    @Override
    public void removeStudyFromCharting() {
        charting.deleteStudy();
        updateButtonsState();
    }

    @Override
    protected void createAlertPrice() {
        // Detaches the old instance from entity-list listeners before it is replaced.
        if (alertPrice != null) {
            alertPrice.removeFromEntityListListeners();
        }
        alertPrice = new AlertPrice(
                currentPanel.getThreshold().getModel().getEntityList(),
                currentPanel.getDataNode()
        );
        // Clears the subscription, so no calculator value arrives until onExpressionChange sets a
        // new expression.
        calculatorAgent.setSubscription(Collections.<String>emptySet());
        alertPrice.setListener(new AlertPriceListener() {
            @Override
            public void onAlertPriceChange() {
                charting.setPriceLevel(alertPrice.getValue());
                updateButtonsState();
            }
        });
        // The chart must point at the new instance, or price drags would update the discarded one.
        charting.setWizardPriceListener(alertPrice);
    }

    public void redrawCharting() {
        // When charting is null, only the button state is refreshed.
        if (charting != null) {
            WizardFacade.redraw(charting.getChartPanel().getCharting().getCommands().getChart().getContext());
            charting.setPriceLevel(alertPrice.getValue());
        }
        updateButtonsState();
    }

    @Override
    public void onExpressionChange() {
        calculatorAgent.setSubscription(
                Collections.singleton(currentPanel.getSubscriptionString())
        );
    }

    public void deleteStudy() {
        charting.deleteStudy();
    }

    public void updateChartingStudy(CompiledStudy study) {
        // The checkbox decides the subgraph. For example, if it is selected and the study prefers
        // LOWER, the model is rebuilt with BASE before the study is shown.
        IndicatorLocation location = isOnBaseSubgraph() ? IndicatorLocation.BASE : IndicatorLocation.LOWER;
        if (location != study.getPreferredIndicatorLocation()) {
            ThinkscriptIndicatorModel newModel = createIndicatorModelWithNewLocation(study.getIndicatorModel(),
                    location);
            study.assignIndicatorModel(newModel);
        }
        charting.replaceStudy(study);

        // The price line is drawn only for non-boolean operators, since boolean ones carry no
        // price.
        if (!currentPanel.getDataNode().getAlertOperator().isBoolean()) {
            charting.setPriceLevel(alertPrice.getValue());
        }
        updateButtonsState();
    }

    /**
     * Keeps the id, inputs, volume flag, type, UI and data box settings; only the location
     * changes.
     */
    private static ThinkscriptIndicatorModel createIndicatorModelWithNewLocation(
            ThinkscriptIndicatorModel model, IndicatorLocation location) {
        ThinkscriptCalculateSettings oldCalculateSettings = model.getCalculateSettings();
        ThinkscriptCalculateSettings newCalculateSettings =
                new ThinkscriptCalculateSettings(oldCalculateSettings.getId(),
                        oldCalculateSettings.getInputs(), location,
                        oldCalculateSettings.isVolumeDependant());
        return new ThinkscriptIndicatorModel(model.getType(), newCalculateSettings,
                model.getUiSettings(), model.getDataBoxSettings());
    }

    public boolean isOnBaseSubgraph() {
        return onBaseSubgraph.isSelected();
    }

    public void setChartingAggregationPeriod(ChartRange chartRange, ChartAggregationPeriod aggregationPeriod) {
        this.chartRange = chartRange;
        this.aggregationPeriod = aggregationPeriod;
        TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createTickOrTimeAggregation(chartRange, aggregationPeriod);
        // The stored fields are what getChartRange and getAggregationPeriod later return.
        charting.getChartPanel().getCharting().getCommands().applyChartAggregationOnlyIfChanged(settings);
    }

    public boolean isWithExtendedSession() {
        return withExtendedSession;
    }

    public void setWithExtendedSession(boolean withExtendedSession) {
        this.withExtendedSession = withExtendedSession;
        // The chart flag is the inverse: no extended session means trading hours only.
        charting.setTradingHoursOnly(!withExtendedSession);
    }

    public void updateButtonsState() {
        // Enabled needs a valid panel and either a numeric alertPrice or a boolean operator. For
        // example, a NaN price with a non-boolean operator keeps OK disabled. When the panel is
        // null, the check stops before alertPrice is read.
        boolean enabled = currentPanel != null && currentPanel.isInValidState()
                && (!Double.isNaN(alertPrice.getValue()) || currentPanel.getDataNode().getAlertOperator().isBoolean());
        okButton.setEnabled(enabled);
        if (shareConfigButton != null) {
            shareConfigButton.setEnabled(enabled);
        }
    }

    @Nullable
    public static Config showConfigDialog(ContextDescriptor cd, Config config, String okText, String title,
 ThinkScriptEditorConfigurationProvider.WindowType windowType, Component parentComponent,
 boolean isSharingAvailable) {
        AlertScriptWizard dialog = new AlertScriptWizard(cd, config, windowType, parentComponent, isSharingAvailable);
        dialog.okButton.setText(okText);

        Config result = dialog.showStudySelection(config, title);
        // A null result means the dialog was cancelled or closed. Otherwise the node's field is
        // forced to THINKSCRIPT.
        if (result != null) {
            result.getOrderDataNode().setAlertField(AlertField.THINKSCRIPT);
        }
        return result;
    }

    /**
     * A null expression is replaced with the first most-recent expression in user-friendly form,
     * which requires that list to be non-empty.
     */
    public static String applyDefault(String expression) {
        if (expression == null) {
            return ScriptBodyUtils.getUserFriendlyRequestString(
                    MostRecentExpressions.getEntries().get(0));
        }
        return expression;
    }

    public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
        return scriptEditorConfigurationProvider;
    }

    @Override
    protected void showAlertRules(Component parent) {
        // The rules popup edits the incoming config's node, which showStudySelection and
        // getOrderDataNode later copy from.
        AlertRules.popup(cd, parent, config.getOrderDataNode());
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public ChartRange getChartRange() {
        return chartRange;
    }
}
