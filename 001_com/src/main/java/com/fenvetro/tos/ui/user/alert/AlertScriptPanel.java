/*
 * Builds the modal dialog for editing a study-based alert or order condition on one symbol. A
 * subclass supplies currentPanel, the alert price and the order data. prepareGUI must run before
 * prepareDialog, because prepareDialog installs the content pane that prepareGUI built.
 * currentPanel must be set by then, since prepareDialog calls it directly. The content pane stacks
 * a setup section above a chart preview drawn by an isolated WizardCharting. The setup section
 * holds the aggregation period, extended hours, an optional price type and the share button.
 * Control listeners pass changes to currentPanel and do nothing while it is null, and the OK
 * button can replay a click that was held back while a script compiled.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.datetime.DefaultRanges;
import com.fenvetro.tos.thinkscript.widgets.AggregationPeriodExtHrsPanel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.AlertTemplateSharedConfigBuilder;
import com.fenvetro.tos.ui.user.PriceTypeControl;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.SmartSplitPane;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.util.GenericListener;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Serves as the AlertProvider given to the share action's builder, which reads the alert through
 * getSharedAlert.
 */
public abstract class AlertScriptPanel implements AlertTemplateSharedConfigBuilder.AlertProvider {

    public static final String TITLE_ALERTS = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.TitleAlerts",
        "Study Alerts");

    public static final String TITLE_CONDITION = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.TitleCondition",
        "Study Order Condition");

    private static final String BASE_SUBGRAPH_CHECKBOX = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.BaseSubgraphCheckbox",
        "Plot on the Base Subgraph");

    private static final String SHARE_ACTION_NAME = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.ShareActionName",
        "Share");

    /**
     * The content pane returns this same instance as its OK button, so the dialog and this class
     * act on one button.
     */
    protected EditScriptOkButton okButton = new EditScriptOkButton();

    /**
     * Stays null unless sharing is both permitted and available, and createUpperPanel adds it only
     * when it is non-null.
     */
    protected JButton shareConfigButton;

    protected JButton cancelButton = UIName.set(new JButton(Buttons.CANCEL), "AlertScriptPanel.11");

    protected final WizardCharting charting;
    protected AlertPrice alertPrice;

    private JPanel content;

    private static final String CREATE_RULES_BUTTON = LocalizerHook.getString_u("userbase.alert.AlertScriptDialogContentPane.CreateRulesButton",
        "Set Alert Rules...");


    /**
     * Set by subclasses. prepareDialog needs it to be non-null, and every control listener here
     * skips its work while it is null.
     */
    protected ExpressionAlertConfigurationPanel currentPanel;

    private final PriceTypeControl priceTypeControl;

    private static final String CONDITION_PREVIEW = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.ConditionPreview",
        "Condition Preview");

    private static final String CONDITION_SETUP = LocalizerHook.getString_u("userbase.alert.AlertScriptPanel.ConditionSetup",
        "Condition Setup");

    /**
     * Gets currentPanel's component in prepareDialog, and createUpperPanel shows it as the content
     * of the Condition Setup dropdown.
     */
    private final JPanel upperPanel = UIName.set(new JPanel(new BorderLayout(10, 10)), "AlertScriptPanel.6");
    protected JCheckBox onBaseSubgraph = UIName.set(new JCheckBox(BASE_SUBGRAPH_CHECKBOX), "AlertScriptPanel.7");

    protected final ContextDescriptor cd;

    protected PreconfiguredDialog dialog;

    protected final String symbol;

    /**
     * Shows the subscription-limit message and is added to the setup title row hidden.
     */
    protected final FlatLabel warningLabel = UIName.set(new FlatLabel(ScriptCalculatorCentral.CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED), "AlertScriptPanel.5");

    /**
     * Stores a child of cd (null stays null). The symbol is bound and written in that child, so the
     * passed-in cd keeps its own symbol.
     */
    protected AlertScriptPanel(ContextDescriptor cd, String symbol, boolean isSharingAvailable) {
        if (cd != null) {
            this.cd = new ContextDescriptor(cd);
            this.cd.bind(SymbolProperty.KEY);
            SymbolProperty.KEY.setValue(this.cd, symbol);
        } else
            this.cd = null;
        this.symbol = symbol;
        // Price changes made before currentPanel is set are dropped. After that, the chart gets
        // the new candle price and the subclass re-evaluates the expression through
        // onExpressionChange.
        this.priceTypeControl = new PriceTypeControl(new GenericListener<CandlePrice>() {
            @Override
            public void onEvent(CandlePrice priceType) {
                assert priceType != null;
                if (currentPanel == null) {
                    return;
                }
                charting.setPriceType(priceType);
                onExpressionChange();
            }
        });
        // Built from the child descriptor, which may be null. createLowerPanel shows this chart
        // only when cd is non-null.
        charting = WizardCharting.createIsolated(this.cd, true);
        // Starts the chart on the control's initial price type, so both agree before any change
        // event arrives.
        charting.setPriceType(priceTypeControl.getPriceType());

        // Permission is checked on the descriptor that was passed in, while the action itself gets
        // the child descriptor.
        if (ShareConfigAction.isPermitted(cd) && isSharingAvailable) {
            shareConfigButton = UIName.set(new FlatButton(
                new ShareConfigAction(this.cd, new AlertTemplateSharedConfigBuilder(SharedConfigType.SCRIPT_ALERT, this),
                    null, SHARE_ACTION_NAME, TosIconFactory.getShareIcon())
            ), "AlertScriptPanel.1");
        }
    }

    @Override
    public OrderDataNode getSharedAlert() {
        return getOrderDataNode();
    }

    abstract void onExpressionChange();

    public WizardCharting getCharting() {
        return charting;
    }

    protected JPanel createLowerPanel() {
        // Toggling the base-subgraph box makes currentPanel rebuild its study, so the preview
        // reflects the choice.
        onBaseSubgraph.addActionListener(e -> {
            if (currentPanel != null) {
                currentPanel.updateStudy();
            }
        });
        onBaseSubgraph.setFocusable(false);
        DropDownPanel captionPanel = UIName.set(new DropDownPanel(CONDITION_PREVIEW), "AlertScriptPanel.3");
        JPanel titlePanel = UIName.set(new JPanel(new BorderLayout()), "AlertScriptPanel.12");
        titlePanel.add(onBaseSubgraph, BorderLayout.EAST);
        captionPanel.setTitle(titlePanel);

        JPanel lower = UIName.set(new JPanel(new BorderLayout(5, 10)), "AlertScriptPanel.8");
        // Without a descriptor, the preview dropdown holds only an empty panel and no chart.
        if (cd != null) {
            ChartGadget chartingPanel = charting.getChartPanel();
            JComponent content = chartingPanel.getContent();
            lower.add(content, BorderLayout.CENTER);
        }
        captionPanel.setContent(lower);
        captionPanel.setExpanded(true);
        return captionPanel;
    }

    protected DropDownPanel createUpperPanel(ChartAggregationPeriod aggregationPeriod, boolean withExtendedSession) {
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        // A newly chosen period is sent to currentPanel together with its default range from
        // DefaultRanges.
        builder.setRangeSelectionListener(period -> {
            if (currentPanel != null) {
                currentPanel.onAggregationPeriodChange(DefaultRanges.getDefaultRange(period), period);
            }

        });
        builder.setAggregationPeriod(aggregationPeriod);
        builder.setExtendedSessionListener(withExtSession -> {
            if (currentPanel != null) {
                currentPanel.onRTHChange(withExtSession);
            }
        });

        builder.setWithExtended(withExtendedSession);
        // The extended-hours toggle is hidden only when every leg of the symbol is a forex symbol.
        builder.setShowExtHrs(!isAllForex());
        builder.setButtonFirst(true);
        builder.setLaf(StudyBasedAlertConfigurationPanel.LAF);

        AggregationPeriodExtHrsPanel panel1 = builder.build();
        JPanel titleRight = UIName.set(new JPanel(new OneLineFlowLayout()), "AlertScriptPanel.2");
        // The price-type selector appears only when the whole symbol string is a forex symbol.
        if (isForexMode()) {
            titleRight.add(Box.createRigidArea(new Dimension(10, 0)));
            JPanel panel2 = StudyBasedAlertConfigurationPanel.createComponentWithCaption(priceTypeControl.getControl(), PriceTypeControl.PRICE_TYPE);
            titleRight.add(panel2);
        }
        titleRight.add(warningLabel);
        warningLabel.setVisible(false);
        if (shareConfigButton != null) {
            titleRight.add(shareConfigButton);
        }

        JPanel upperPanelTitle = UIName.set(new JPanel(new BorderLayout()), "AlertScriptPanel.13");
        upperPanelTitle.add(panel1, BorderLayout.CENTER);
        upperPanelTitle.add(titleRight, BorderLayout.EAST);

        DropDownPanel upperPanelWithCaption = UIName.set(new DropDownPanel(CONDITION_SETUP), "AlertScriptPanel.14");
        upperPanelWithCaption.setTitle(upperPanelTitle);
        upperPanelWithCaption.setContent(upperPanel);
        upperPanelWithCaption.setExpanded(true);
        return upperPanelWithCaption;
    }

    private boolean isAllForex() {
        // Splits a composite symbol into its legs and tests each one. A plain forex pair gives one
        // leg that decides the result, and an empty leg list yields true, because allMatch on an
        // empty stream returns true.
        return CompositeSymbolUtils.parseCompositeToSymbols(symbol).stream().allMatch(SymbolUtil::isForexSymbol);
    }

    public abstract void removeStudyFromCharting();

    public static class EditScriptOkButton extends GreenButton implements FocusListener {
        private boolean needClickEmulation;
        public EditScriptOkButton() {
            addFocusListener(this);
        }

        // A disabled button focused from a text field remembers the click to replay it once compilation succeeds.
        @Override
        public void focusGained(FocusEvent e) {
            if (isEnabled()) {
                return;
            }
            if (e.getOppositeComponent() instanceof JTextField) {
                needClickEmulation = true;
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
        }

        /**
         * Clears the pending flag on every call, so a failed compilation drops the held click
         * instead of keeping it for a later success. Example: focus moves from a text field to the
         * disabled button, which sets the flag. Compilation then succeeds and the button is
         * enabled, so doClick fires exactly once.
         */
        public void onCompilationFinished(boolean success) {
            boolean needed = needClickEmulation;
            needClickEmulation = false;
            if (needed && success && isEnabled()) {
                doClick();
            }
        }
    }

    protected abstract void createAlertPrice();

    protected abstract void showAlertRules(Component component);

    protected abstract OrderDataNode getOrderDataNode();

    protected void prepareDialog(String title) {
        // The owner is the detached frame found for cd, or no owner when cd is null.
        dialog = UIName.set(new PreconfiguredDialog(cd != null ? DetachedFrame.lookup(cd) : null), "AlertScriptPanel.10");
        // currentPanel must already be non-null. Its onShow runs before the alert price is created
        // and before its component is placed in upperPanel.
        currentPanel.onShow();
        createAlertPrice();
        upperPanel.add(currentPanel.getPanel());
        Dialogs.addTopmostWindow(dialog);
        dialog.setTitle(title);
        dialog.setResizable(true);
        // content comes from prepareGUI, and pack then sizes the dialog from the content pane's
        // fixed preferred size of 850 by 500.
        dialog.setContentPane(content);
        dialog.pack();
        PopupHelperUtil.setLocation(null, null, dialog);
        // Modality is set last, after layout and placement, and this method does not show the
        // dialog.
        dialog.setModal(true);
    }

    protected void prepareGUI(ChartAggregationPeriod aggregationPeriod, boolean withExtendedSession) {
        // The content pane builds both panels in its constructor, so this call must come before
        // prepareDialog.
        content = new AlertScriptDialogContentPane(aggregationPeriod, withExtendedSession);
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public String getSymbol() {
        return symbol;
    }

    public CandlePrice getPriceType() {
        return priceTypeControl.getPriceType();
    }

    public boolean isForexMode() {
        // Tests the symbol string as a whole, while isAllForex tests each leg of a composite.
        return SymbolUtil.isForexSymbol(getSymbol());
    }

    private class AlertScriptDialogContentPane extends DialogContentPane {

        private final ChartAggregationPeriod aggregationPeriod;
        private final boolean withExtendedSession;

        public AlertScriptDialogContentPane(ChartAggregationPeriod aggregationPeriod,
                                            boolean withExtendedSession) {
            // Both fields are assigned before createContent, which calls createContentPanel and
            // reads them.
            this.aggregationPeriod = aggregationPeriod;
            this.withExtendedSession = withExtendedSession;
            createContent();
        }

        @Override
        protected Component createContentPanel() {
            // This local name shadows the outer upperPanel field, and the dropdown it holds wraps
            // that field as its content.
            JPanel upperPanel = AlertScriptPanel.this.createUpperPanel(aggregationPeriod, withExtendedSession);
            JPanel lowerPanel = AlertScriptPanel.this.createLowerPanel();
            return UIName.set(new SmartSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, lowerPanel), "AlertScriptPanel.9");
        }


        @Override
        protected void fillLeftButtonsPanel(JPanel panel) {
            JButton button = createRulesButton();
            // Passes the clicked button itself to showAlertRules.
            button.addActionListener(e -> showAlertRules(button));
            panel.add(button);
        }

        protected JButton createRulesButton() {
            JButton button = UIName.set(new JButton(CREATE_RULES_BUTTON), "AlertScriptPanel.4");
            button.setIcon(TosIconFactory.getMediumAddIcon());
            return button;
        }

        @Override
        protected JButton createOkButton() {
            // Returns the shared field instead of a new button, so the outer class keeps control
            // of the OK and Cancel buttons.
            return okButton;
        }

        @Override
        public JButton createCancelButton() {
            return cancelButton;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(850, 500);
        }


    }
}
