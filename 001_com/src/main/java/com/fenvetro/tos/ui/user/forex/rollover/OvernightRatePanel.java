/*
 * Shows a table of per-symbol rollover rates for one server day and one position size, with a top
 * bar of date, view mode, watch list, symbol group and position size controls, followed by a
 * notice label. The control listeners push the day, the quantity and the view mode into an
 * OvernightRateEntityList, which rebuilds or recalculates its entities through a filter that calls
 * acceptEntity. Nothing is subscribed or calculated until the first paint, because viewModeChanged
 * returns early while painted is false. The EventController ec is entered while the panel changes
 * its own controls, and the spinner and watch list callbacks check it so those changes are not
 * taken as user input. Watch-list marks are kept in step between the table's SymbolMarkHelper and
 * a WatchListMarkAgent, with requestInProgress telling the two directions apart, and the panel
 * also supports export and saving or restoring its layout.
 */
package com.fenvetro.tos.ui.user.forex.rollover;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.mark.WatchListMarkAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.mark.WatchListMarkListener;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.forex.ForexInstrumentsProvider;
import com.fenvetro.tos.ui.user.mticker.Settings;
import com.fenvetro.tos.ui.user.oeditor.FormattedUpDownModel;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.ColumnListConfigurator;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.tables.colors.BrightMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.tables.colors.DarkMarkedTableColorScheme;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.ui.user.util.SymbolMarkHelper;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TosSpecialList;
import com.fenvetro.tos.widgets.AbstractSpinnerSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.event.ListSelectionEvent;

import org.jetbrains.annotations.NonNls;

/**
 * Panel to display rollover rates for positions and watch list.
 */
class OvernightRatePanel extends JPanel implements LAFAware, WatchListMarkListener,
                                                   ConfigurableLayout, Exportable, SymbolMarkHelper.SymbolMarkListener {

    /**
     * Serves as the starting value of watchListId and as the default of the WATCH_LIST_ID
     * preference node.
     */
    private static final int DEFAULT_WATCH_LIST_ID = TosSpecialList.ALL_NON_COMMISSION_FOREX.getWatchListId();

    /**
     * getColumns always returns this layout string, so it is both the default in loadConfiguration
     * and the configurable list in createMenu; the appended arrow entry is the column into which
     * OvernightRateTable.getValueAt puts the mark icon.
     */
    @NonNls private static final String FINANCING_COLUMNS = SupportedColumns.getAsString(SupportedColumns.SYMBOL,
            SupportedColumns.LONG_CLOSE_PRICE, SupportedColumns.LONG_PL, SupportedColumns.CONVERTED_LONG_PL,
            SupportedColumns.SHORT_PL, SupportedColumns.CONVERTED_SHORT_PL) + ",<arrow>:20:F:F";

    /**
     * Preference nodes read and written by loadConfiguration and storeConfiguration, each carrying
     * a default value.
     */
    private static final Node<Integer> WATCH_LIST_ID = Node.ofInteger("WATCH_LIST_ID", DEFAULT_WATCH_LIST_ID);
    private static final Node<ViewMode> VIEW_MODE = Node.ofEnum("VIEW_MODE", ViewMode.ALL, ViewMode.class);

    /**
     * Rendered by lblWarning as HTML with every space turned into a non-breaking space.
     */
    private static final String WARN_TEXT =
        LocalizerHook.getString_u("userbase.forex.rollover.RolloverRatePanel.WarningText",
            "NOTICE: Rollover occurs at 4pm CT and posts about 6pm CT. " +
            "The rollover rates provided here are a guideline, individual rates may vary. " +
            "Please see your Forex customer statement for the rates you have received."
        );
    private static final String DATE =
        LocalizerHook.getString_u("userbase.forex.rollover.RolloverRatePanel.Date",
            "Date:"
        );
    private static final String POSITION_SIZE = LocalizerHook.getString_u(
        "userbase.forex.rollover.RolloverRatePanel.PositionSize",
            "Position size:"
        );
    /**
     * The %s is filled with the formatted position size to make the export caption.
     */
    private static final String POSITION_SIZE_FORMATTER = LocalizerHook.getString_u(
        "userbase.forex.rollover.RolloverRatePanel.PositionSizeFormatted",
            "Position size: %s"
        );
    private static final String ROLLOVER_RATES = LocalizerHook.getString_u(
        "userbase.forex.rollover.RolloverRatePanel.RolloverRates",
            "Rollover Rates"
        );
    /**
     * Shown by processChangeDate when the picked day is later than the server's today.
     */
    private static final String YOU_CAN_NOT_SET_A_DATE_IN_THE_FUTURE = LocalizerHook.getString_u(
        "userbase.forex.rollover.RolloverRatePanel.YouCanNotSetADateInTheFuture",
            "You can not set a date in the future"
        );
    /**
     * Used by getTitle, with %s filled by the formatted selected date.
     */
    private static final String ROLLOVER_RATES_ON = LocalizerHook.getString_u(
        "userbase.forex.rollover.RolloverRatePanel.RolloverRatesOnDate",
            "Rollover Rates on %s"
        );

    private final ContextDescriptor cd;
    private Account currentAccount;
    /**
     * busy() is true between enter() and leave(); the spinner listener and processWatchListUpdated
     * check it to ignore changes the panel makes itself.
     */
    private final EventController ec = new EventController();

    private final DatePickerSpinner dateSelector;
    private final DropDownWithSpinner<Integer, FormattedValue, SpinnerModeInterface> boxQuantity;
    private final FlatComboBox<ViewMode> boxViewMode;
    private final CustomLabel lblWarning;

    private final OvernightRateEntityList overnightRateEntityList;
    private final TosColumnList columnList;
    private final TosNodeTableModel<OvernightRateEntity> tableModel;
    private final OvernightRateTable table;
    /**
     * Remembers the chosen watch list even outside WATCH_LIST mode; viewModeChanged subscribes to
     * 0 in other modes, and Spinner jumps back to this id.
     */
    private int watchListId = DEFAULT_WATCH_LIST_ID;
    private final WatchListMarkAgent wlmAgent;
    /**
     * Set when setWatchListId asks for stored marks; while set, incoming marks are merged instead
     * of replacing the current ones, and user mark changes are not written back.
     */
    private boolean requestInProgress;
    /**
     * Symbols of the subscribed watch list, refilled by processWatchListUpdated; acceptEntity
     * reads them in WATCH_LIST mode, and markInformationChanged trims marks to them.
     */
    private final Set<String> watchListSymbols = new HashSet<>();
    private final WatchListAgent watchListAgent;
    private final WatchListSpinner spinner;
    /**
     * Last layout string loaded into columnList, so updateColumns reloads only when the string
     * changes.
     */
    private String currentColumns;
    /**
     * Stays false until the first paint; viewModeChanged does nothing before then.
     */
    private boolean painted;

    /**
     * The steps depend on order: columnList must be loaded before tableModel wraps it, and the
     * table must exist before createMenu and the mark helper use it. The two addAndFireListener
     * calls come last because they run processPropertyFired at once, which needs boxQuantity,
     * tableModel and the entity list.
     */
    OvernightRatePanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        ConfigurationPoint.registerChildComponent(cd, this);
        SymbolProperty.bindKeyAndGroup(cd);

        // Accepts an account only when it has the same id as currentAccount; if either is null it
        // is rejected, so nothing is accepted until the current account property has set
        // currentAccount.
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd,
                account -> currentAccount != null && account != null &&
                currentAccount.getAccountId() == account.getAccountId());
        // affectedSymbols is ignored, and processAccountChanged acts only on hard resets.
        accountAgent.setListener((hardReset, account, affectedSymbols) -> processAccountChanged(hardReset, account));

        // The filter calls acceptEntity on each evaluation, so it uses whatever view mode, account
        // and watch list symbols are current at build time.
        EntityFilter<OvernightRateEntity> entityFilter = entity -> acceptEntity((OvernightRateEntity) entity);
        FinancingCalculatorProvider financingCalculatorProvider = new FinancingCalculatorProvider(cd);
        ForexInstrumentsProvider instrumentsProvider = ForexInstrumentsProvider.getInstance(cd);
        overnightRateEntityList = new OvernightRateEntityListImpl(entityFilter, financingCalculatorProvider,
                instrumentsProvider, 10000);

        dateSelector = UIName.set(new DatePickerSpinner(), "OvernightRatePanel.3");
        dateSelector.addChangeListener(e -> processChangeDate());
        boxQuantity = createQuantityBox(overnightRateEntityList);
        // HTML does not break lines at non-breaking spaces, so the notice is laid out as one line.
        lblWarning = UIName.set(new CustomLabel("<html><body>" + WARN_TEXT.replaceAll(" ", "&nbsp;")), "OvernightRatePanel.4");
        lblWarning.setColorSchemeGetter((ResourceGetter) ColoredCustomLabel.RED);
        boxViewMode = createViewModeBox();

        columnList = TosColumnListFactory.createColumnList();
        // currentColumns is still null here, so this first call always loads FINANCING_COLUMNS
        // into columnList.
        updateColumns();
        tableModel = new TosNodeTableModel<>(cd,
                overnightRateEntityList.getEntityList(), columnList);
        table = new OvernightRateTable(new ContextDescriptor(cd), ActionGroup.SYMBOL, tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setAutoscrolls(true);

        watchListAgent = new WatchListAgent(cd);
        // Picking a watch list in the spinner stores that list and switches to WATCH_LIST mode;
        // while ec is busy, the panel's own spinner.setSelectedEntity in viewModeChanged is not
        // treated as a user choice.
        AbstractSpinnerSelector.Listener<Integer> spinnerListener = watchListId -> {
            if (!ec.busy()) {
                setWatchListId(watchListId);
                setViewMode(ViewMode.WATCH_LIST);
            }
        };
        spinner = new Spinner(cd, watchListAgent, spinnerListener);
        // The watch list agent reports new data through processWatchListUpdated, which refreshes
        // watchListSymbols.
        watchListAgent.setListener(changedId -> processWatchListUpdated());

        createMenu();

        // Mark changes in the table arrive at markInformationChanged, and marks loaded by wlmAgent
        // arrive at watchListMarkUpdated.
        getSymbolMarkHelper().addMarkListener(this);
        wlmAgent = new WatchListMarkAgent(cd);
        wlmAgent.setListener(this);

        PropertyListener propertyListener = this::processPropertyFired;
        // Both listeners fire immediately, so the quantity presets and the current account are set
        // up during construction.
        cd.addAndFireListener(UserProperties.KEY, propertyListener);
        cd.addAndFireListener(CurrentAccountProperty.KEY, propertyListener);

        add(createTopPanel(), BorderLayout.NORTH);
        add(UIName.set(new JScrollPane(table), "OvernightRatePanel.1"), BorderLayout.CENTER);
    }

    /**
     * Reloads the column list only when getColumns differs from the last loaded layout.
     */
    private void updateColumns() {
        String newColumns = getColumns();
        if (!newColumns.equals(currentColumns)) {
            setColumLayout(newColumns);
        }
    }

    /**
     * Copies the columns, day, position size, view mode and watch list from another panel. The
     * view mode is set before the watch list id, so that setWatchListId re-runs viewModeChanged
     * when the copied mode is WATCH_LIST.
     */
    void initForDetachment(OvernightRatePanel ratePanel) {
        setColumLayout(ratePanel.getColumnLayout());
        setDayId(ratePanel.getDayId());
        setPositionSize(ratePanel.getPositionSize());
        setViewMode(ratePanel.getViewMode());
        setWatchListId(ratePanel.getWatchListId());
    }

    private SymbolMarkHelper getSymbolMarkHelper() {
        return table.getSymbolMarkHelper();
    }

    /**
     * Builds the top area as one title row of controls in a StaticSection, followed by glue and
     * the warning label, stacked by VerticalFlowLayout.
     */
    private JPanel createTopPanel() {
        JPanel topPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "OvernightRatePanel.2");

        StaticSection staticSection = UIName.set(new StaticSection(), "OvernightRatePanel.5");
        staticSection.setFixedButtonWidth(0);
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(true), "OvernightRatePanel.6");
        titlePanel.addToTheLeft(UIName.set(new LabeledComponent(DATE, dateSelector), "OvernightRatePanel.7"));
        titlePanel.addToTheLeft(boxViewMode);
        titlePanel.addToTheLeft(spinner);
        titlePanel.addToTheLeft(SymbolGroupActionItem.createSymbolGroupButton(cd));
        titlePanel.addToTheLeft(UIName.set(new LabeledComponent(POSITION_SIZE, boxQuantity), "OvernightRatePanel.10"));
        staticSection.setTitle(titlePanel);

        topPanel.add(staticSection);
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(lblWarning);
        return topPanel;
    }

    /**
     * Attaches a header popup to the table, with a column customize item and a "no sorting" item.
     */
    private void createMenu() {
        JPopupMenu customizeMenu = UIName.set(new JPopupMenu(), "OvernightRatePanel.9");

        String configurableColumnsList = FINANCING_COLUMNS;
        // Both the current layout and the configurable list come from FINANCING_COLUMNS.
        ColumnListDesc<?> desc = new ColumnListDesc.Default<>(
                OvernightRateEntityColumn.getColumns(), getColumns(), configurableColumnsList);
        ActionListener listener = ColumnListConfigurator.createConfigureAction(table, desc, ROLLOVER_RATES);
        ColumnListConfigurator.createCustomizeItem(customizeMenu).addActionListener(listener);

        JMenuItem miNoSorintg = customizeMenu.add(UIName.set(new JMenuItem(Settings.NO_SORTING), "OvernightRatePanel.11"));
        miNoSorintg.addActionListener(e -> resetSorintg());

        table.getTableHeader().addMouseListener(new TableHeaderMenuListener(customizeMenu));
    }

    /**
     * Static, so the quantity box reaches the panel's list only through the entityListProxy
     * argument.
     */
    private static DropDownWithSpinner<Integer, FormattedValue, SpinnerModeInterface> createQuantityBox(OvernightRateEntityList entityListProxy) {
        SpinnerModel spinnerModel = new FormattedUpDownModel(1, 0, Double.MAX_VALUE, 10_000, DoubleFormat.INTEGER_SEPARATORS);
        DropDownWithSpinner<Integer, FormattedValue, SpinnerModeInterface> quantityBox = UIName.set(new DropDownWithSpinner<>(spinnerModel,
                new DefaultComboBoxModel(), null, new DefaultListModel()), "OvernightRatePanel.8");
        // The value comes from the spinner when it fired the event, and from the combo selection
        // otherwise. A FormattedValue gives its doubleValue, a Double is used as is, any other
        // object falls back to 10_000.0, and null leaves the quantity unchanged. For example,
        // picking a preset FormattedValue of 50,000 calls setQuantity(50000.0).
        quantityBox.addChangeListener(e -> {
            final double quantity;
            JSpinner spinner = quantityBox.getSpinner();
            Object valueObject = e.getSource() == spinner ? spinner.getValue() : quantityBox.getSelectedItem();
            if (valueObject != null) {
                if (valueObject instanceof FormattedValue) {
                    quantity = ((FormattedValue) valueObject).doubleValue();
                } else if (valueObject instanceof Double) {
                    quantity = (Double) valueObject;
                } else {
                    quantity = 10_000.0;
                }
                entityListProxy.setQuantity(quantity);
            }
        });

        return quantityBox;
    }

    /**
     * Wraps a preset quantity for the combo box so that it shows with integer separators.
     */
    private static FormattedValue toFormattedValue(double value) {
        return FormattedValue.getDouble(value, DoubleFormat.INTEGER_SEPARATORS);
    }

    private int getDayId() {
        return dateSelector.getDayId();
    }

    /**
     * Sets the picker to the given day and rebuilds the entity list.
     */
    private void setDayId(int dayId) {
        dateSelector.setDayId(dayId);
        overnightRateEntityList.buildEntityList();
    }

    /**
     * Runs whenever the user properties fire. The spinner's extent is set to the user's forex
     * quantity step, and the combo is refilled with the predefined forex quantities. ec is busy
     * while the combo model is replaced, so listeners that check ec.busy() ignore that window.
     */
    private void setupBoxQuantity() {
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper helper = provider.getHelper();
        AbstractProperty.Int qtyStepProp = helper.getQuantityStepProperty(OrderRulesSet.FOREX);

        FormattedUpDownModel model = (FormattedUpDownModel) boxQuantity.getSpinner().getModel();
        model.setExtent((double) UserProperties.get(cd, qtyStepProp));

        try {
            ec.enter();
            List<Double> predefinedQuantities = helper.getPredefinedQuantities(OrderRulesSet.FOREX);
            List<FormattedValue> values = new ArrayList<>();
            for (Double quantity : predefinedQuantities) {
                values.add(toFormattedValue(quantity));
            }
            boxQuantity.setModel(new DefaultComboBoxModel<>(values.toArray(new FormattedValue[0])));
        } finally {
            ec.leave();
        }
    }

    /**
     * Expects the spinner value to be a FormattedValue.
     */
    private double getPositionSize() {
        return ((FormattedValue) boxQuantity.getSpinner().getValue()).doubleValue();
    }

    private void setPositionSize(double value) {
        boxQuantity.getSpinner().setValue(value);
    }

    /**
     * Converts the picked date to a server day id and never lets it pass today. For example, with
     * today 20 and picked 21, the picker is reset to 20, the notice is shown, and the list gets
     * 20; a picked day of 19 or 20 is used unchanged. The list is then rebuilt for that day.
     */
    void processChangeDate() {
        int todayId = TimeDef.SERVER.today().day_id;
        int selectedDayId = TimeDef.SERVER.getByTime(dateSelector.getDate().getTime()).day_id;
        if (todayId < selectedDayId) {
            dateSelector.setDayId(todayId);
            Dialogs.showInfo(this, YOU_CAN_NOT_SET_A_DATE_IN_THE_FUTURE);
            selectedDayId = todayId;
        }
        overnightRateEntityList.setDayId(selectedDayId);
        loadFinancingData();
    }

    private void loadFinancingData() {
        overnightRateEntityList.buildEntityList();
    }

    /**
     * A user property change reloads the quantity presets; a current account change fetches the
     * account and hard-resets on it.
     */
    private void processPropertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            setupBoxQuantity();
        } else if (key == CurrentAccountProperty.KEY) {
            currentAccount = AccountAgent.getCurrentAccount(cd);
            // currentAccount has just been set to this same account, so the id check in
            // processAccountChanged passes whenever the account is non-null.
            processAccountChanged(true, currentAccount);
        }
    }

    /**
     * Always returns the fixed FINANCING_COLUMNS layout.
     */
    private static String getColumns() {
        return FINANCING_COLUMNS;
    }

    /**
     * While a request from setWatchListId is pending, the flag is cleared and the received marks
     * are added to the current ones. If marks already existed before the merge, for example ones
     * the user set while waiting, the combined set is written back through
     * markInformationChanged(true); this works only because the flag was cleared first. Otherwise
     * the received marks replace the current ones.
     */
    @Override
    public void watchListMarkUpdated(Collection<String> markedSymbols) {
        if (requestInProgress) {
            requestInProgress = false;
            boolean isModified = !getSymbolMarkHelper().isEmpty();
            getSymbolMarkHelper().addMarkedSymbols(markedSymbols);
            if (isModified)
                markInformationChanged(true);
        } else {
            getSymbolMarkHelper().setMarkedSymbols(markedSymbols);
        }
    }

    /**
     * Writes marks back only for user changes, only when no request is pending, and only when the
     * agent has a watch list. For example, marks {A, B} on watch list {B, C} are stored as {B}.
     */
    @Override
    public void markInformationChanged(boolean byUser) {
        if (byUser && !requestInProgress && wlmAgent.isWatchListSet()) {
            Set<String> symbols = getSymbolMarkHelper().getMarkedSymbols();
            symbols.retainAll(watchListSymbols); // clean up garbage: marked not only from current group
            wlmAgent.setWathchListMark(symbols);
        }
    }

    /**
     * The first paint sets painted before calling viewModeChanged, which would otherwise return
     * early, and then builds the list, so subscriptions and calculation start only once the panel
     * is shown.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!painted) {
            painted = true;
            viewModeChanged();
            overnightRateEntityList.buildEntityList();
        }
    }

    /**
     * Width comes from LAFUtil's conversion of font size 12 for the current look and feel; height
     * matches the watch list spinner.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        boxQuantity.setPreferredSize(new Dimension(LAFUtil.convertFontSizeToPixels(laf, 12),
                spinner.getPreferredSize().height));
    }

    private ViewMode getViewMode() {
        return (ViewMode) boxViewMode.getSelectedItem();
    }

    /**
     * Selecting a new item fires the item listener from createViewModeBox, which runs
     * viewModeChanged.
     */
    private void setViewMode(ViewMode mode) {
        boxViewMode.setSelectedItem(mode);
    }

    /**
     * Points the mark agent at the new list and drops the current marks. When the agent has a
     * watch list, it flags requestInProgress and asks for that list's stored marks. The
     * subscription is refreshed only in WATCH_LIST mode.
     */
    private void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        wlmAgent.setWatchListId(watchListId);
        getSymbolMarkHelper().clearMarkedSymbols();
        if (wlmAgent.isWatchListSet()) {
            requestInProgress = true;
            wlmAgent.requestWatchListSelection();
        }
        if (getViewMode() == ViewMode.WATCH_LIST) {
            viewModeChanged();
        }
    }

    private int getWatchListId() {
        return watchListId;
    }

    /**
     * Only SELECTED events react, so a selection change runs viewModeChanged once, not again for
     * the deselected item.
     */
    private FlatComboBox<ViewMode> createViewModeBox() {
        FlatComboBox<ViewMode> box = UIName.set(new FlatComboBox<>(ViewMode.values()), "OvernightRatePanel.12");
        box.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                viewModeChanged();
            }
        });
        return box;
    }

    /**
     * In WATCH_LIST mode, subscribes the agent and the spinner to watchListId; in other modes it
     * uses 0. It then pushes the spinner's position size and recalculates. All of this happens
     * inside ec, so the spinner listener and processWatchListUpdated skip their follow-up actions.
     */
    private void viewModeChanged() {
        if (!painted) {
            return;
        }
        try {
            ec.enter();
            int wlId = getViewMode() == ViewMode.WATCH_LIST ? watchListId : 0;
            watchListAgent.setSubscription(wlId);
            spinner.setSelectedEntity(wlId);
            overnightRateEntityList.setQuantity(getPositionSize());
            overnightRateEntityList.recalculate();
        } finally {
            ec.leave();
        }
    }

    /**
     * POSITIONS keeps only symbols with a non-hidden total position in the current account, and
     * nothing when there is no account. WATCH_LIST keeps only symbols in watchListSymbols, which
     * is empty until data arrives. ALL, or no selection, keeps everything.
     */
    private boolean acceptEntity(OvernightRateEntity entity) {
        ViewMode mode = getViewMode();

        if (mode == ViewMode.POSITIONS) {
            Position position = currentAccount != null ? currentAccount.getTotalPosition(entity.getSymbol()) : null;
            return position != null && !position.isHidden();
        }

        if (mode == ViewMode.WATCH_LIST) {
            return watchListSymbols.contains(entity.getSymbol());
        }

        return true;
    }

    /**
     * Acts only on a hard reset for the same account id as currentAccount. It then swaps in the
     * new account object, re-pushes the position size in POSITIONS mode, rebuilds the list, and
     * binds the table model to the list's current entity list. The column check runs in every
     * case.
     */
    void processAccountChanged(boolean hardReset, Account account) {
        if (hardReset && currentAccount != null && account != null &&
            currentAccount.getAccountId() == account.getAccountId()) {
            currentAccount = account;
            overnightRateEntityList.setAccount(currentAccount);
            if (getViewMode() == ViewMode.POSITIONS) {
                overnightRateEntityList.setQuantity(getPositionSize());
            }
            overnightRateEntityList.buildEntityList();
            tableModel.setEntityList(overnightRateEntityList.getEntityList());
        }
        updateColumns();
    }

    /**
     * Returns until the agent has a result. watchListSymbols is refreshed even while ec is busy,
     * so a recalculation inside viewModeChanged sees the new symbols. Adopting the agent's list id
     * is skipped while busy, which stops viewModeChanged and setWatchListId from calling each
     * other in a loop.
     */
    private void processWatchListUpdated() {
        if (!watchListAgent.isResultReceived()) {
            return;
        }
        watchListSymbols.clear();
        watchListSymbols.addAll(watchListAgent.getResult(true).getSymbols());

        if (ec.busy()) {
            return;
        }

        if (getViewMode() == ViewMode.WATCH_LIST) {
            setWatchListId(watchListAgent.getWatchListId());
        }

    }


    // -------------------------- Exportable --------------------------

    @Override
    public String getTitle() {
        // The export title uses the selected date, not the export time.
        return String.format(ROLLOVER_RATES_ON, CommonFormatters.formatDate(dateSelector.getDate()));
    }

    @NonNls
    @Override
    public String getFileNameSuffix() {
        return "rollover-rates";
    }

    @Override
    public long getFileTimestamp() {
        // The timestamp for the export file name is taken at the time of the call.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        // Exports the table model's entities with the current column list, captioned with the
        // position size.
        String caption = String.format(POSITION_SIZE_FORMATTER, DoubleFormat.INTEGER_SEPARATORS.format(getPositionSize()));
        EntityExporter.exportTable(cd, caption, EntityExporter.getEntities(tableModel, null), columnList, exporter);
    }

    @Override
    public boolean canExport() {
        // Export is offered only when the entity list has at least one row.
        return !overnightRateEntityList.getEntityList().isEmpty();
    }

    private String getColumnLayout() {
        return columnList.storeColumnList();
    }

    /**
     * Records the loaded string, so updateColumns skips reloading the same layout.
     */
    private void setColumLayout(String columns) {
        columnList.loadColumnList(OvernightRateEntityColumn.getColumns(), columns);
        currentColumns = columns;
    }

    // -------------------------- ConfigurableLayout --------------------------

    @Override
    public void storeConfiguration(Preferences node) {
        node.put("COLUMNS", columnList.storeColumnList());
        node.put(WATCH_LIST_ID, watchListId);
        node.put(VIEW_MODE, getViewMode());
        SymbolSelector.storeGroup(cd, node);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * watchListId is assigned directly instead of through setWatchListId, so no mark request or
     * subscription happens here; the first paint's viewModeChanged subscribes. Missing columns
     * fall back to FINANCING_COLUMNS, and a quantity of 10_000d takes the Double branch in the
     * quantity box listener.
     */
    public void loadConfiguration(Preferences node) {
        watchListId = node.get(WATCH_LIST_ID);
        setViewMode(node.get(VIEW_MODE));
        String columns = node.get("COLUMNS", getColumns());
        setColumLayout(columns);

        // show the previous day by default
        dateSelector.setDate(new Date());
        dateSelector.setDayId(dateSelector.getDayId() - 1);
        boxQuantity.setSelectedItem(10_000d);

        SymbolSelector.restoreGroup(cd, node);
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "OvernightRatePanel";
    }

    /**
     * Turns sorting off on whichever column is currently sorted.
     */
    private void resetSorintg() {
        table.getSortingModel().setSorting(table.getSortingModel().getSortingColumn(), SortingMode.OFF);
    }

    /**
     * toString returns the localized label, which is what the view mode combo box displays.
     */
    private enum ViewMode {
        ALL(LocalizerHook.getString_u("userbase.forex.rollover.RolloverRatePanel.ShowAll", "Show All")),
        POSITIONS(LocalizerHook.getString_u("userbase.forex.rollover.RolloverRatePanel.Positions", "Positions")),
        WATCH_LIST(LocalizerHook.getString_u("userbase.forex.rollover.RolloverRatePanel.Watchlist", "Watchlist"));

        private final String label;

        ViewMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Selects the row matching the context's SymbolProperty and publishes the symbol of a clicked
     * row, tints marked rows, subscribes full quotes for every listed symbol, and builds action
     * contexts from those quotes.
     */
    private static class OvernightRateTable extends ConfigurableNodeTable<OvernightRateEntity>
            implements EntityListListener<OvernightRateEntity>, PropertyListener {

        private final FullQuoteAgent fqAgent;
        private String selectedSymbol;
        private boolean scrollToCenter;
        private final SymbolMarkHelper helper;

        private OvernightRateTable(ContextDescriptor cd, ActionGroup actionGroup, NodeTableModel<OvernightRateEntity> model) {
            super(cd, actionGroup, model);
            fqAgent = new FullQuoteAgent(cd);
            helper = SymbolMarkHelper.install(cd, this);
            // Both the dark and the bright scheme ask the mark helper which rows are marked.
            setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
                @Override
                public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkMarkedTableColorScheme(laf, helper::isMarkedRow);
                }

                @Override
                public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightMarkedTableColorScheme(laf, helper::isMarkedRow);
                }
            });
            cd.addListener(SymbolProperty.KEY, this);
            model.getEntityList().addEntityListListener(this);
        }

        /**
         * For marked rows, cells of an ArrowColumn show the mark icon instead of their value.
         */
        @Override
        public Object getValueAt(int row, int column) {
            if (getEntityColumn(column) instanceof ArrowColumn && helper.isMarkedRow(row)) {
                return SymbolMarkHelper.MARK_ICON;
            }
            return super.getValueAt(row, column);
        }

        /**
         * Publishes the selected row's symbol unless it equals selectedSymbol. selectedSymbol is
         * assigned before setValue, so when propertyFired handles this same value it finds the
         * symbols equal and does nothing.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            int row = getSelectedRow();
            if (row != -1) {
                OvernightRateEntity entity = getEntity(row);
                if (entity != null && !TosMath.equals(selectedSymbol, entity.getSymbol())) {
                    SymbolProperty.KEY.setValue(cd, selectedSymbol = entity.getSymbol());
                }
            }
        }

        /**
         * An outside symbol change selects the matching row and centers it. If no row matches, the
         * selection is cleared and selectedSymbol is reset to null, so the same symbol is looked
         * up again when it is fired later. scrollToCenter is reset in finally, so later scrolls
         * behave normally.
         */
        @Override
        public void propertyFired(PropertyKey<?> key) {
            if (key == SymbolProperty.KEY) {
                String symbol = SymbolProperty.KEY.getValue(cd);
                if (!TosMath.equals(selectedSymbol, symbol)) {
                    selectedSymbol = symbol;
                    try {
                        scrollToCenter = true;
                        if (selectEntityByFilter(new SymbolEntityFilter(selectedSymbol)) == null) {
                            clearSelection();
                            selectedSymbol = null;
                        }
                    } finally {
                        scrollToCenter = false;
                    }
                }
            }
        }

        /**
         * While centering, the requested rect is replaced by a viewport-sized rect shifted half a
         * viewport left and up. For example, with a 400x200 viewport and a row at y=1000, the
         * target spans y=900 to 1100, which puts the row in the middle.
         */
        @Override
        public void scrollRectToVisible(Rectangle rect) {
            if (scrollToCenter) {
                Rectangle vrect = getVisibleRect();
                rect = new Rectangle(rect.x - vrect.width / 2, rect.y - vrect.height / 2,
                        vrect.width, vrect.height); // center row in viewport
            }
            super.scrollRectToVisible(rect);
        }

        /**
         * Resubscribes full quotes to the symbols of every row in the list, not only the changed
         * entities.
         */
        @Override
        public void entityListChanged(EntityList<OvernightRateEntity> entityList, List<OvernightRateEntity> changedEntities) {
            Set<String> symbols = new HashSet<>();
            for (int i = 0; i < entityList.size(); i++) {
                symbols.add(entityList.get(i).getSymbol());
            }
            fqAgent.setSubscription(symbols);
        }

        /**
         * Passes a null context or one with no symbols through unchanged. Otherwise it rebuilds
         * the context with one FullQuoteEntity per symbol, keeping the action group, key, data
         * container and mouse event.
         */
        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason forReason) {
            ActionContext ac = super.getActionContext(me, forReason);
            if (ac == null) {
                return null;
            }
            List<String> symbols = ac.getSymbols();
            if (symbols.isEmpty()) {
                return ac;
            }
            List<FullQuoteEntity> fqes = new ArrayList<>(symbols.size());
            for (String symbol : symbols) {
                FullQuote fq = fqAgent.getFullQuote(symbol);
                fqes.add(new FullQuoteEntity(fq));
            }
            return new ActionContext(cd, ac.getBaseActionGroup(), ac.getActionKey(),
                    fqes, ac.getDataContainer(), ac.getMouseEvent());
        }

        public SymbolMarkHelper getSymbolMarkHelper() {
            return helper;
        }
    }

    private static class SymbolEntityFilter implements EntityFilter<OvernightRateEntity> {
        private final String symbol;

        private SymbolEntityFilter(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public boolean accept(OvernightRateEntity entity) {
            return TosMath.equals(entity.getSymbol(), symbol);
        }
    }

    /**
     * When the spinner shows id 0, which viewModeChanged sets outside WATCH_LIST mode, prev and
     * next jump to the remembered watchListId instead of stepping.
     */
    private class Spinner extends WatchListSpinner {
        private Spinner(ContextDescriptor cd, WatchListAgent wlAgent, AbstractSpinnerSelector.Listener<Integer> listener) {
            super(cd, wlAgent, listener, WatchListMenuMode.SIMPLE);
        }

        @Override
        protected void doPrev() {
            if (getSelectedEntityId() == 0) {
                setSelectedEntity(watchListId);
            } else {
                super.doPrev();
            }
        }

        @Override
        protected void doNext() {
            if (getSelectedEntityId() == 0) {
                setSelectedEntity(watchListId);
            } else {
                super.doNext();
            }
        }
    }
}
