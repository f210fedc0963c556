/*
 * Edits one covered-call rolling strategy inside a drop-down panel that stays hidden while nothing
 * is being edited. setStrategy verifies the strategy and loads it into the settings and
 * additional-options subpanels. It also points the chart at the parent instrument's symbol and
 * fills a one-row table with a two-leg covered order. getStrategy builds a fresh copy from the
 * subpanels' current values, and confirm may send that copy through OrderAgent after a
 * confirmation dialog. The strategy field is the shared state: cancel, confirm, hard account
 * resets and current-account changes can clear it, and registered listeners are told when editing
 * is cancelled or a strategy is sent.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.ccroller.formatters.CCRollingStrategyFormatter;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.ui.user.controls.selections.SelectedTextUtil;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

/**
 * The panel allows editing CC rolling strategies.
 */
public final class StrategyEditorPanel extends DropDownPanel implements
    PropertyListener, AccountListener, ActionListener
{
    private static final long serialVersionUID = 4665514874860660276L;

    private static final String TITLE_TEXT = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.TitleText", "Edit Rolling Strategy");
    private static final String CONFIRM_AND_ACTIVATE = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.ConfirmAndActivate", "Confirm and Activate");

    /**
     * Bound to the context descriptor in the constructor before the subpanels are created, so the
     * key exists when they receive the same descriptor.
     */
    public static final PropertyKey<String> STRATEGY_TYPE_KEY = new PropertyKey<>(String.class);

    /**
     * Matched as an exact string, so the values here, including the spelling of STANDART, must not
     * be changed on their own.
     */
    @NonNls
    public static final String WEEKLY_STRATEGY = "WEEKLY";

    @NonNls
    public static final String STANDART_STRATEGY = "STANDART";

    private static final String SUMMARY = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.Summary", "Summary");
    private static final String STRATEGY_SETTINGS = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.StrategySettings", "Strategy Settings");
    private static final String ADDITIONAL_OPTIONS = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.AdditionalOptions", "Additional Options");
    private static final String NOTIFICATION = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.Notification", "Notification");

    private static final String STRATEGY_ACCOUNT_NOT_SET = LocalizerHook.getString_u("userbase.ccroller.StrategyEditorPanel.StrategyAccountNotSet", "Strategy account not set");

    /**
     * Private key that holds the symbol the chart shows; it starts as "GOOG" in the constructor
     * and is replaced by the parent instrument's symbol in setStrategy.
     */
    private static final PropertyKey<String> CHART_SYMBOL_KEY = new PropertyKey<>(String.class);

    /**
     * Column spec passed to TosColumnListFactory.createColumnList together with
     * OrderEntityColumn's columns; each comma-separated entry is a column code, a number and two
     * further fields, and the order here is the order in which the columns are listed.
     */
    @NonNls
    private static final String COLUMNS =
        "SPREAD:35:F:F," +
        OrderColumnCode.LEG_SIDE + ":25:F:F," +
        OrderColumnCode.LEG_QTY + ":40:F:F," +
        "I.SYMBOL_SPC:25:F:F," +
        "I.EXPIRATION:30:F:F," +
        "I.STRIKE:25:F:F," +
        "I.TYPE:25:F:F";

    /**
     * Column widths.
     */
    private static final float COL1_WIDTH = 11F;
    /**
     * Fixed layout scheme that sets only a width of COL1_WIDTH font-size units and leaves the
     * height null; createTitleLabel applies it so that title labels line up.
     */
    static final ResourceGetter<LayoutSizeScheme> COL1_LAYOUT_SIZE_GETTER =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(COL1_WIDTH, null)));
    private static final float COL2_WIDTH = 6F;
    static final ResourceGetter<LayoutSizeScheme> COL2_LAYOUT_SIZE_GETTER =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(COL2_WIDTH, null)));
    private static final float COL3_WIDTH = 6F;
    static final ResourceGetter<LayoutSizeScheme> COL3_LAYOUT_SIZE_GETTER =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(COL3_WIDTH, null)));

    /**
     * Height applied to the chart panel in createChartPanel; the width is left null, so it comes
     * from the layout.
     */
    private static final float CHART_HEIGHT = 59F;

    public static final int WEEK = -1;

    /**
     * Assigned in createTablePart during init rather than at declaration; setPositionModel depends
     * on init having run first.
     */
    private TosNodeTableModel<OrderData> positionModel;

    private final ContextDescriptor cd;
    private final ChartGadget chart;
    private final JButton confirmButton = UIName.set(new JButton(CONFIRM_AND_ACTIVATE), "StrategyEditorPanel.16");
    private final JButton cancelButton = UIName.set(new JButton(Buttons.CANCEL), "StrategyEditorPanel.10");
    private final JLabel warningIcon = UIName.set(new JLabel(TosIconFactory.getWarningTriangleIcon()),
            "StrategyEditorPanel.18");
    private final AbstractButton resetButton = UIName
            .set(new FlatButton(Buttons.RESET_ALL), "StrategyEditorPanel.7");

    /**
     * Strategy being edited, or null when nothing is open; setPositionModel writes the current
     * quantity back into this object.
     */
    private CCRollingStrategy strategy;

    private final SettingsPanel settingsPanel;
    private final AdditionalOptionsPanel additionalOptionsPanel;
    private final NotificationPanel notificationPanel;
    /**
     * Assigned in createScrollPart during init; setStrategy uses it, so it must be set before any
     * strategy is loaded.
     */
    private DropDownPanel notificationDropDownPanel;
    private final MultilineLabelPane summaryText = UIName.set(new MultilineLabelPane(true),
            "StrategyEditorPanel.8");

    private final List<StrategyEditorPanelListener> listeners = new ArrayList<>();
    /**
     * Projected-account resolver used both to check that a replaced strategy may be replaced and
     * to compute the eligible quantity.
     */
    private final CCREligiblePositionResolver resolver;

    /**
     * Order matters: the chart is created before init adds its content, the keys are bound before
     * the subpanels share cd, init builds every component that update touches, and listeners are
     * attached last.
     */
    public StrategyEditorPanel(final ContextDescriptor cd) {
        super(TITLE_TEXT);
        // Hides and collapses the panel until a strategy is set.
        setActive(false);
        this.cd = cd;
        chart = createChartGadget();
        OptionQtyChangeListener optionQtyChangeListener = new OptionQtyChangeListener() {
            @Override
            public void optionQtyChanged(double optionQty) {
                // Quantity changes that arrive while nothing is being edited are dropped, because
                // setPositionModel dereferences the strategy.
                if (strategy == null) {
                    return;
                }
                // Rebuilds the table for the new quantity, which also stores that quantity in the
                // edited strategy.
                setPositionModel(strategy, optionQty);
            }
        };
        cd.bind(STRATEGY_TYPE_KEY);
        settingsPanel = UIName.set(new SettingsPanel(cd, this, optionQtyChangeListener),
                "StrategyEditorPanel.15");
        additionalOptionsPanel = UIName.set(new AdditionalOptionsPanel(cd, this),
                "StrategyEditorPanel.17");
        notificationPanel = UIName.set(new NotificationPanel(cd, this), "StrategyEditorPanel.2");
        cd.bind(ChartGadget.CHARTING);
        cd.bind(CHART_SYMBOL_KEY);
        resolver = CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(cd));
        // Default chart symbol, used until a strategy with a parent instrument is loaded.
        CHART_SYMBOL_KEY.setValue(cd, "GOOG");
        init();

        // Runs with strategy still null; createStrategy then builds a default CCRollingStrategy,
        // so the summary shows empty values.
        update();
        addListeners();
    }

    /**
     * Visibility and expansion are always switched together.
     */
    private void setActive(boolean active) {
        setExpanded(active);
        setVisible(active);
    }

    private void addListeners() {
        confirmButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // The predicate accepts only an account whose id equals the edited strategy's and is false
        // while strategy is null, so account updates are followed for whichever strategy is
        // current.
        new SingleAccountAgent(cd, account -> strategy != null && strategy.getAccountId() == account.getAccountId()).setListener(this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        resetButton.addActionListener(this);
    }

    /**
     * Chart with the "default" charting builder and its alert menu turned off; listening to
     * CHARTING on the chart's own descriptor is what triggers onChartingPropertyKey.
     */
    private ChartGadget createChartGadget() {
        ChartGadget chart = new ChartGadget(cd, false, CHART_SYMBOL_KEY) {
            @Override
            protected TosChartingBuilder getChartingBuilder(ContextDescriptor chartingCD) {
                return new TosChartingBuilder(chartingCD, this, "default", false);
            }
        };
        chart.setConfigurationOverriden(false);
        chart.setAlertMenuEnabled(false);
        chart.getContextDescriptor().addListener(ChartGadget.CHARTING, this);
        return chart;
    }

    /**
     * Reapplies the chart setup on every CHARTING fire: six months of daily aggregation (applied
     * only if changed), orders shown, alerts hidden, overlapped volume and studies on.
     * ProbabilityOfExpiringCone is added only when no study with that name exists, so repeated
     * fires do not stack copies.
     */
    private void onChartingPropertyKey() {
        Commands commands = chart.getContext().getCommands();
        commands.applyChartAggregationOnlyIfChanged(getChartSettings());
        commands.setOrderShowMode(OrderShowType.SHOW);
        commands.setAlertShowMode(AlertShowType.DO_NOT_SHOW);
        commands.setOverlappedVolume(true);
        commands.getChart().getContext().getCommonStyleSettings().setShowStudies(true);

        boolean studyExist = false;
        for (Study study : commands.getChartStudies()) {
            if ("ProbabilityOfExpiringCone".equals(study.getEssence().getName())) {
                studyExist = true;
                break;
            }
        }
        if (!studyExist) {
            commands.addIndicator("ProbabilityOfExpiringCone");
        }
    }

    /**
     * True when a current account exists, the strategy's account id is non-zero, and the current
     * account has the same id or id -1. For example, current 7 with strategy 42 gives false, which
     * makes propertyFired cancel editing; current -1 with strategy 42 gives true.
     */
    private boolean isAccountReferredBy(int strategyAccountId) {
        Account curAccount = AccountAgent.getCurrentAccount(cd);
        return curAccount != null && strategyAccountId != 0 &&
                (curAccount.getAccountId() == strategyAccountId ||
                        curAccount.getAccountId() == -1);
    }

    /**
     * Requires a non-null strategy. Returns false when the account is not found, when a
     * replacement is not allowed, or when the limit is below the strategy's quantity; for example,
     * limit 3 against quantity 5 makes compare negative, so it fails and the limits stay
     * unchanged. Only on success are the limits pushed to the settings panel.
     */
    private boolean checkStrategyAndSetQuantityLimits() {
        Account account = AccountAgent.getAccount(cd, strategy.getAccountId());

        if (account == null) {
            return false;
        }
        if (!isValidReplacedStrategy(account, strategy, resolver)) {
            return false;
        }
        double eligibleQuantityLimit = getStrategyQuantityLimit(account, strategy, resolver);
        if (TosMath.compare(eligibleQuantityLimit, strategy.getQuantity()) < 0) {
            return false;
        }
        updateQuantityLimits(eligibleQuantityLimit);
        return true;
    }

    /**
     * Return strategy object.
     *
     * @return CCRollingStrategy
     */

    public CCRollingStrategy getStrategy() {
        // Returns a new object that carries the current UI values, never the stored instance, and
        // null when nothing is being edited.
        return strategy != null ? createStrategy() : null;
    }

    /**
     * Copies the stored strategy, or starts from a default one when none is set, then lets both
     * subpanels write their values into the copy; the stored strategy is left untouched.
     */
    private CCRollingStrategy createStrategy() {
        CCRollingStrategy result = strategy != null ? new CCRollingStrategy(strategy) : new CCRollingStrategy();
        settingsPanel.fillStrategy(result);
        additionalOptionsPanel.fillStrategy(result);
        return result;
    }

    /**
     * Set strategy to edit.
     *
     * @param strategy strategy
     */
    public void setStrategy(CCRollingStrategy strategy, boolean replacedStrategy) {
        // Passing the same instance again does nothing; it is compared by identity, not by equals.
        if (this.strategy == strategy) {
            return;
        }
        // Verify actuality of selected account
        if (strategy == null || strategy.getAccountId() == 0) {
            onCancelButton();
            return;
        }
        try {
            strategy.verify();
        } catch (InvalidStructureException e) {
            // Editing is cancelled (state cleared, panel hidden, listeners notified) before the
            // exception reaches the caller.
            onCancelButton();
            throw new IllegalArgumentException(e.toString());
        }
        this.strategy = strategy;
        settingsPanel.setStrategy(strategy);
        additionalOptionsPanel.setStrategy(strategy, replacedStrategy);

        Instrument instrument;
        // The symbols change only when a parent instrument exists; otherwise the chart keeps its
        // previous symbol.
        if ((instrument = getParentInstrument(strategy)) != null) {
            CHART_SYMBOL_KEY.setValue(cd, instrument.getSymbol());
            SymbolProperty.KEY.setValue(cd, instrument.getSymbol());
        }

        // Must follow the assignment to this.strategy, because changeStrategy writes the quantity
        // into the field.
        setPositionModel(strategy);
        setActive(true);
        // A collapsed notification section is expected when no warning is shown.
        if (!isNotificationsSet() && notificationDropDownPanel.isExpanded()) {
            notificationDropDownPanel.setExpanded(false);
        }
        update();
        // Same rule as in updateNotification: confirm is allowed for a replacement, or when no
        // notification warning is shown.
        confirmButton.setEnabled(strategy.isReplace() || !isNotificationsSet());
        // The result is ignored here: a failed check leaves the panel open without new quantity
        // limits.
        checkStrategyAndSetQuantityLimits();
    }

    /**
     * A projected strategy gets its own quantity as both arguments, which fixes the limit;
     * otherwise the eligible quantity is passed with -1. The casts truncate, so an eligible
     * quantity of 4.7 becomes 4.
     */
    private void updateQuantityLimits(double eligibleQuantity) {
        if (strategy.isProjected()) {
            settingsPanel.setQuantityLimits((int) strategy.getQuantity(), (int) strategy.getQuantity());
        } else {
            settingsPanel.setQuantityLimits((int) eligibleQuantity, -1);
        }
    }

    private void setPositionModel(CCRollingStrategy strategy) {
        setPositionModel(strategy, strategy.getQuantity());
    }

    /**
     * Builds one COVERED LIMIT order with two legs. The first leg is on the parent instrument with
     * quantity -SPC × orderCount and OPENING effect; the second is on the rolled instrument with
     * quantity orderCount. For example, SPC 100 and orderCount 2 give legs of -200 and 2. The
     * table's list is replaced, not appended to.
     */
    private void setPositionModel(CCRollingStrategy strategy, double orderCount) {
        EntityList<OrderData> entityList = new ArrayEntityList<>();

        List<OrderLeg> legs = new ArrayList<>(2);
        legs.add(new OrderLeg(strategy.getRolledInstrument().getParentInstrument(), -strategy.getRolledInstrument().getSPC() * orderCount, PositionEffect.OPENING, false, false));
        legs.add(new OrderLeg(strategy.getRolledInstrument(), orderCount, PositionEffect.UNDEFINED, false, false));
        OrderData data = new OrderData(Spread.COVERED, OrderType.LIMIT, legs);

        entityList.add(data);
        positionModel.setEntityList(entityList);

        // Also stores the quantity in this.strategy, so quantity edits reach getStrategy and the
        // summary.
        changeStrategy(orderCount);
    }

    private void changeStrategy(double orderCount) {
        strategy.setQuantity(orderCount);
    }

    /**
     * Name aside, true only when the notification panel reports a warning.
     */
    private boolean isNotificationsSet() {
        return notificationPanel != null && notificationPanel.isWarning();
    }

    /**
     * Refreshes the reset button, the warning icon and confirm state, then the summary text from
     * the current UI values.
     */
    public void update() {
        updateAdditionalOptions();
        updateNotification();
        updateSummary();
    }

    /**
     * Shared by the cancel button, invalid input and account changes; the strategy is cleared
     * before listeners run, so they already see no strategy.
     */
    private void onCancelButton() {
        strategy = null;
        settingsPanel.reset();
        additionalOptionsPanel.reset();
        setActive(false);
        for (StrategyEditorPanelListener listener : listeners) {
            listener.onCancelEditing();
        }
    }

    /**
     * init panel layout.
     */
    private void init() {
        resetButton.setHorizontalAlignment(SwingConstants.RIGHT);
        warningIcon.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel content = UIName.set(new JPanel(new BorderLayout()), "StrategyEditorPanel.12");
        content.add(createControlPanel(), BorderLayout.WEST);
        content.add(createChartPanel(), BorderLayout.CENTER);
        setContent(content);
    }

    private JPanel createButtonsPanel() {
        HorizontalLinePanel.FormLinePanel panel = new HorizontalLinePanel.FormLinePanel(HorizontalAlign.RIGHT,
                confirmButton, cancelButton);
        panel.setBorder(FormConst.createInnerGapBorder());
        return panel;
    }

    private JPanel createControlPanel() {
        // Overrides only the width, with the additional-options panel's preferred width, and keeps
        // the computed height.
        JPanel panel = UIName.set(new JPanel(new BorderLayout()) {
            // strategy panel takes the preferred width of the additional options panel
            @Override
            public Dimension getPreferredSize() {
                final Dimension prefSize = super.getPreferredSize();
                prefSize.width = additionalOptionsPanel.getPreferredSize().width;
                return prefSize;
            }
        }, "StrategyEditorPanel.3");
        panel.add(createScrollPart(), BorderLayout.CENTER);
        panel.add(createControlSouthPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createControlSouthPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "StrategyEditorPanel.14");
        panel.add(createStrategyPanel(SUMMARY, summaryText), BorderLayout.CENTER);
        panel.add(createButtonsPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Sections are stacked in order: table, settings, additional options (collapsed, with the
     * reset button in its title) and notification (expanded only if a warning exists when it is
     * built).
     */
    private JComponent createScrollPart() {
        JPanel panel = UIName.set(new JPanel(new VerticalLineLayout()), "StrategyEditorPanel.11");
        boolean warning = notificationPanel.isWarning();
        panel.add(createTablePart());
        panel.add(createStrategyPanel(STRATEGY_SETTINGS, settingsPanel));

        panel.add(createDropdownStrategyPanel(ADDITIONAL_OPTIONS, resetButton, additionalOptionsPanel, false));

        warningIcon.setBorder(new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f));
        notificationDropDownPanel = createDropdownStrategyPanel(NOTIFICATION, warningIcon, notificationPanel, warning);
        panel.add(notificationDropDownPanel);
        return panel;
    }

    /**
     * Unsorted single-row table: setting the sorting model to null keeps the order given. The
     * viewport is two rows high and the table is fixed at three rows; for example, a row height of
     * 20 gives a 40-pixel viewport and a 60-pixel table. The vertical scrollbar is never shown.
     */
    private JComponent createTablePart() {
        TosColumnList columns = TosColumnListFactory.createColumnList(OrderEntityColumn.getColumns(), COLUMNS);
        positionModel = new TosNodeTableModel<>(cd, new ArrayEntityList<OrderData>(), columns);
        positionModel.setSortingModel(null);
        TosNodeTableWithEditableHeader<OrderData> table = UIName
                .set(new TosNodeTableWithEditableHeader<>(cd, ActionGroup.ORDER, positionModel),
                        "StrategyEditorPanel.5");
        JScrollPane scrollPane = UIName.set(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), "StrategyEditorPanel.9");
        int width = table.getPreferredSize().width;
        int height = 2 * table.getRowHeight();
        table.setPreferredScrollableViewportSize(new Dimension(width, height));
        table.setMinimumSize(new Dimension(0, height + table.getRowHeight()));
        table.setMaximumSize(new Dimension(Integer.MAX_VALUE, height + table.getRowHeight()));
        table.setSize(width, height + table.getRowHeight());
        table.setPreferredSize(new Dimension(width, height + table.getRowHeight()));
        scrollPane.setMinimumSize(table.getMinimumSize());
        scrollPane.setMaximumSize(table.getMaximumSize());
        return scrollPane;
    }

    private JPanel createChartPanel() {
        CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()), "StrategyEditorPanel.1");
        panel.setLayoutSizeSchemeGetter(new FixedResourceGetter<LayoutSizeScheme>
                (new LayoutSizeSchemeImpl(new FontSizeDimension(null, CHART_HEIGHT))));
        panel.add(chart.getContent(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Reset is enabled only while the additional options differ from their defaults.
     */
    void updateAdditionalOptions() {
        if (additionalOptionsPanel != null) {
            resetButton.setEnabled(!additionalOptionsPanel.isDefault());
        }
    }

    /**
     * Stops early if additionalOptionsPanel.onDaysSpinner() returns true. Without a selected
     * account an error is shown and editing continues. Dialog result 0 returns with the strategy
     * kept; result 2 assigns a new id, sends the copy, hides the panel and notifies onSendStategy;
     * result 1 hides the panel and notifies cancel. Any non-zero result ends by clearing the
     * field, but unlike onCancelButton it does not reset the subpanels.
     */
    private void onConfirmButton() {
        if (additionalOptionsPanel.onDaysSpinner()) {
            return;
        }
        // This local copy shadows the field; it is the object that is sent and handed to
        // listeners.
        CCRollingStrategy strategy = getStrategy();
        if (!isAccountSelected()) {
            Dialogs.showError(this, STRATEGY_ACCOUNT_NOT_SET);
        } else {

            int res = RollingStrategyConfirmationDialog.showDialog(this, cd, strategy);
            if (res == 0) {
                return;
            }
            if (res == 2) {
                // A fresh id is taken from the default provider for each send.
                strategy.setStrategyId(OrderGroupIdProvider.DEFAULT.getNextId());
                OrderAgent.sendOrderStrategies(cd, Collections.singletonList(strategy));
                setActive(false);
                for (StrategyEditorPanelListener listener : listeners) {
                    listener.onSendStategy(strategy);
                }
            }
            if (res == 1) {
                setActive(false);
                for (StrategyEditorPanelListener listener : listeners) {
                    listener.onCancelEditing();
                }
            }
            this.strategy = null;
        }
    }

    /**
     * Checks the stored strategy, not the copy; account ids 0 and -1 both count as no account.
     */
    private boolean isAccountSelected() {
        if (strategy == null) {
            return false;
        }
        int id = strategy.getAccountId();
        return id != 0 && id != -1;
    }

    void updateNotification() {
        boolean warning = isNotificationsSet();
        warningIcon.setVisible(warning);
        // Confirm stays enabled despite a warning only for a replacement strategy.
        confirmButton.setEnabled(!warning || strategy != null && strategy.isReplace());
    }

    void updateSummary() {
        // Formats a fresh copy, so the summary shows unsaved edits and also works when no strategy
        // is set.
        SelectedText description =
                CCRollingStrategyFormatter.format(createStrategy(), settingsPanel);
        SelectedTextUtil.setFormattedText(summaryText, description);
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        if (hardReset) {
            if (strategy != null && strategy.getAccountId() == account.getAccountId()) {
                onAccountChanged();
            }
        }
    }

    /**
     * Rechecks the account, replacement and quantity rules, and closes the editor when any of them
     * fails.
     */
    private void onAccountChanged() {
        if (!checkStrategyAndSetQuantityLimits()) {
            onCancelButton();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == confirmButton) {
            onConfirmButton();
        } else if (event.getSource() == cancelButton) {
            onCancelButton();
        } else if (event.getSource() == resetButton) {
            additionalOptionsPanel.reset();
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ChartGadget.CHARTING) {
            onChartingPropertyKey();
        } else if (key == CurrentAccountProperty.KEY && strategy != null && !isAccountReferredBy(strategy.getAccountId())) {
            onCancelButton();
        }
    }

    /**
     * A non-replacing strategy is always valid. Otherwise the first working strategy on the same
     * rolled option whose id or ref id equals this ref id decides, through canBeReplaced; if none
     * matches, the result is false. For example, with ref id 10, a working strategy with id 9 and
     * ref id 3 is skipped, and one with id 10 decides.
     */
    private static boolean isValidReplacedStrategy(Account account, CCRollingStrategy strategy,
                                                   CCREligiblePositionResolver resolver)
    {
        if (!strategy.isReplace()) {
            return true;
        }

        Instrument instrument = strategy.getRolledInstrument();
        List<CCRollingStrategy> workingStrategies = resolver
                .getWorkingCCRStrategiesByOption(account, instrument);
        for (CCRollingStrategy workingStrategy : workingStrategies) {
            if (strategy.getRefStrategyId() != workingStrategy.getStrategyId()
                    && strategy.getRefStrategyId() != workingStrategy.getRefStrategyId()) {
                continue;
            }
            return workingStrategy.canBeReplaced();
        }
        return false;
    }

    /**
     * A projected strategy yields its own quantity if the resolver finds it eligible now, else 0,
     * which fails the check for any positive quantity. Otherwise the position is looked up by the
     * underlying symbol; with no position the result is 0, else the resolver's eligible balance,
     * given the ref id when replacing and null otherwise.
     */
    private static double getStrategyQuantityLimit(Account account, CCRollingStrategy strategy,
                                                   CCREligiblePositionResolver resolver)
    {
        Long toBeReplacedStrategy = strategy.isReplace() ? strategy.getRefStrategyId() : null;
        double qty = strategy.getQuantity();
        Instrument instrument = strategy.getRolledInstrument();
        long time = System.currentTimeMillis();

        if (strategy.isProjected()) {
            return resolver.isEligibleProjectedStrategy(account, instrument, qty, time)
                    ? strategy.getQuantity() : 0.;
        }
        Position position = account.getPosition(instrument.getUnderlyingInstrument().getSymbol());
        if (position == null) {
            return 0.;
        }
        return resolver.getEligibleBalanceQuantity(account, position,
                instrument, time, toBeReplacedStrategy);
    }

    /**
     * Null-safe helpers: a null strategy or instrument gives null, not an exception.
     */
    private static Instrument getInstrument(CCRollingStrategy strategy) {
        return strategy != null ? strategy.getRolledInstrument() : null;
    }

    private static Instrument getParentInstrument(CCRollingStrategy strategy) {
        Instrument instrument;
        return (instrument = getInstrument(strategy)) != null
                ? instrument.getParentInstrument()
                : null;
    }

    /**
     * Six months of daily aggregation; onChartingPropertyKey applies it only if it differs from
     * the current one.
     */
    private static TimeFrameAggregationSettings getChartSettings() {
        return TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.MONTH6, ChartAggregationPeriod.DAY);
    }

    /**
     * Overwrites the body's border with the inner gap border before wrapping it in a titled
     * section.
     */
    private static JPanel createStrategyPanel(String title, JComponent body) {
        body.setBorder(FormConst.createInnerGapBorder());
        return UIName.set(new StaticSection(title, null, body), "StrategyEditorPanel.19");
    }

    /**
     * Shows titlePanel in the title area, next to the title.
     */
    private static DropDownPanel createDropdownStrategyPanel(String title, JComponent titlePanel, JComponent body, boolean expanded) {
        DropDownPanel panel = new DropDownPanel(
                title,
                UIName.set(new DefaultTitlePanel(null, new JComponent[]{titlePanel}), "StrategyEditorPanel.6"),
                body);
        panel.setExpanded(expanded);
        return panel;
    }

    /**
     * Package-visible factory for right-aligned title labels that use the first column's fixed
     * width.
     */
    static JLabel createTitleLabel(String text) {
        CustomLabel label = UIName.set(new CustomLabel(text), "StrategyEditorPanel.4");
        label.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0.5f));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setLayoutSizeSchemeGetter(COL1_LAYOUT_SIZE_GETTER);
        return label;
    }

    /**
     * No duplicate check: a listener added twice is notified twice, and all listeners are notified
     * in the order they were added.
     */
    public void addListener(StrategyEditorPanelListener listener) {
        listeners.add(listener);
    }
}
