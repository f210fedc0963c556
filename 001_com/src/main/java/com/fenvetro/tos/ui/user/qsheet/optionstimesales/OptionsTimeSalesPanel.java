/*
 * Shows option trades for one underlying in two tables: a small top table of the largest call and
 * put trades, and a main table of all trades that pass the current filter, newest first. Trade
 * data arrives from an OptionsTSHistoryAgent through historyTSDataUpdated. That method filters it,
 * keeps the largest trades per side and rebuilds or extends the main table. The symbol comes from
 * the OptionsPanelModel listener through setSymbol, which reloads series and strikes, resets
 * filter bounds and reruns filterUpdated. Filter state lives in one OTSFilter that is saved and
 * restored through the Preferences nodes, and a lazily built popup edits it.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.gui.widgets.scrollable.floatingheader.impl.DefaultComponentWithFloatingHeaderWrapperPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryAgent;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.qsheet.OptionsPanelModel;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.TableHeaderMenuListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Receives trade updates as the agent's listener and takes part in layout configuration under
 * LAYOUT_NAME. Both tables share one column list built from COLUMNS.
 */
public class OptionsTimeSalesPanel extends DetachableAllProductsPanel implements OptionsTSHistoryListener, ConfigurableLayout {

    /**
     * Starting upper bounds for the quantity and price controls in the filter popup.
     * historyTSDataUpdated only raises them, and setSymbol puts them back to these values.
     */
    private static final int INITIAL_MAX_QTY = 100;
    private static final double INITIAL_MAX_PRICE = 100;
    /**
     * Each side keeps at most this many largest trades, and the header menu offers this many
     * choices (2, 4, 6, 8, 10).
     */
    private static final int BIGGEST_TRADES_NUMBER = 5;

    /**
     * Sorts by quantity in ascending order, so after a sort index 0 holds the smallest trade and
     * the end of the list holds the largest.
     */
    private static final Comparator<OptionsTSHistoryData> BIGGEST_COMPARATOR = Comparator.comparingLong(OptionsTSHistoryData::getQty);

    private static final @NonNls String LAYOUT_NAME = "OPTIONS_TIME_AND_SALES";
    private static final String ORIGIN_BRANCH_NAME = "option_time_and_sales";

    /**
     * Persisted filter keys. The side is stored by enum name with BOTH as the default. Quantity
     * and price bounds default to null, and strikes are stored as doubles with 0.0 as the default.
     */
    private static final Node<OptionSide> SELECTED_SIDE =
            Node.withCodecs("SELECTED_SIDE", OptionSide.BOTH, Enum::name, OptionSide::fromName);
    private static final Node<Boolean> ALL_EXCHANGES_PROPERTY = Node.ofBoolean("ALL_EXCHANGES", true);
    private static final Node<String> SELECTED_EXCHANGES_PROPERTY = Node.ofString("SELECTED_EXCHANGES", "");
    private static final Node<Boolean> ALL_QUANTITIES_PROPERTY = Node.ofBoolean("ALL_QUANTITIES", true);
    private static final Node<Integer> MIN_QUANTITY_PROPERTY = Node.ofInteger("MIN_QUANTITY", null);
    private static final Node<Integer> MAX_QUANTITY_PROPERTY = Node.ofInteger("MAX_QUANTITY", null);
    private static final Node<Boolean> ALL_STRIKES_PROPERTY = Node.ofBoolean("ALL_STRIKES", true);
    private static final Node<Strike> MIN_STRIKES_PROPERTY = Node.withCodecs(
            Node.ofDouble("MIN_STRIKES", 0.0), Strike::doubleValue, d -> new Strike(d));
    private static final Node<Strike> MAX_STRIKES_PROPERTY = Node.withCodecs(
            Node.ofDouble("MAX_STRIKES", 0.0), Strike::doubleValue, d -> new Strike(d));
    private static final Node<Boolean> ALL_PRICE_PROPERTY = Node.ofBoolean("ALL_PRICE", true);
    private static final Node<Double> MIN_PRICE_PROPERTY = Node.ofDouble("MIN_PRICE", null);
    private static final Node<Double> MAX_PRICE_PROPERTY = Node.ofDouble("MAX_PRICE", null);
    private static final Node<Boolean> ALL_SERIES_PROPERTY = Node.ofBoolean("ALL_SERIES", true);
    /**
     * Series are stored as getSeriesConfig strings joined with ";", and conditions are joined with
     * ",".
     */
    private static final Node<List<String>> SELECTED_SERIES_PROPERTY = Node.list(Node.ofString("SELECTED_SERIES"), ";");
    private static final Node<Boolean> ALL_CONDITIONS_PROPERTY = Node.ofBoolean("ALL_CONDITIONS", true);
    private static final Node<List<String>> SELECTED_CONDITIONS_PROPERTY =
            Node.list(Node.ofString("SELECTED_CONDITIONS"), ",");

    private static final @NonNls String TIME_COLUMN = "TIME";
    /**
     * Column spec handed to TosColumnListFactory; the time column named here is also the one the
     * main table sorts on.
     */
    private static final @NonNls String COLUMNS = TIME_COLUMN + ":50:F:T,OPTION," + // TIME column
            "QTY,PRICE,EXCHANGE,MARKET,DELTA,IV,UNDERLYING,CONDITION,<arrow>:10:F:F"; // H/Arrow column

    /**
     * Dark and bright variants of a flat button scheme whose normal and hover backgrounds both
     * return the pressed colour. updateConfigureButton uses it so the filter button stays in its
     * pressed look while any filter is set.
     */
    private static final ResourceGetter<ButtonColorScheme> FILTER_BUTTON_SELECTED_COLOR_SCHEME_GETTER =
            new ResourceGetter<ButtonColorScheme>() {
                @Override
                public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                        @Override
                        public Color getBackgroundColor() {
                            return getButtonBackgroundPressedColor();
                        }

                        public Color getButtonBackgroundHoverColor() {
                            return getButtonBackgroundPressedColor();
                        }
                    };
                }

                @Override
                public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightFlatButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                        @Override
                        public Color getBackgroundColor() {
                            return getButtonBackgroundPressedColor();
                        }

                        public Color getButtonBackgroundHoverColor() {
                            return getButtonBackgroundPressedColor();
                        }
                    };
                }
            };

    /**
     * Bounds for the retry back-off used when trades arrive without instruments; see makeDelay.
     */
    private static final long MIN_DELAY = 100;
    private static final long MAX_DELAY = 3000;

    private static final String NUMBER_OF_TRADES =
            LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesPanel.NumberOfTrades", "Number of Trades");
    private static final String CONFIGURE_FILTERS_TOOLTIP =
            LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesPanel.ConfigureFiltersTooltip", "Configure filters");

    /**
     * Descriptor built in create that carries the saved origin branch; it is passed to the agents,
     * the table models and the filter.
     */
    final ContextDescriptor cd;

    /**
     * One shared empty list, used as the starting and collapsed content of both models. The main
     * table appends only when its list is non-empty, so this shared list is never added to.
     */
    private final EntityList<OptionsTSHistoryData> EMPTY_LIST = new ArrayEntityList<>();

    private final OptionsTimeSalesTableModel model;
    private final OptionsTimeSalesTableModel topModel;
    private final OptionsTimeSalesTable table;
    private final OptionsTimeSalesTable topTable;

    private final OptionsTSHistoryAgent tsAgent;
    /**
     * Largest trades per side, gathered across incremental updates. mergeBiggest keeps each one at
     * BIGGEST_TRADES_NUMBER entries or fewer, and rebuilds and collapsing clear them.
     */
    private final List<OptionsTSHistoryData> bCall = new LinkedList<>();
    private final List<OptionsTSHistoryData> bPut = new LinkedList<>();

    private final InstrumentAgent instrumentAgent;

    private String symbol;
    /**
     * Both stay null until the first non-null symbol is set. Until then createFiltersPopupPanel
     * returns null and loadConfiguration defers series selection.
     */
    private List<OptionSeries> seriesList;
    private List<Strike> strikes;

    private OTSFilter dataFilter;

    /**
     * Total number of largest trades shown in the top table, split evenly between calls and puts.
     * The default 2 matches the radio item that starts out selected.
     */
    private int numberOfBiggest = 2;
    /**
     * Series keys read by loadConfiguration before any symbol was known. updateSelectedSeries
     * applies them once and then drops them.
     */
    private Set<String> configuredSelectedSeries;

    private final FlatDropDownButton configureButton;
    private final JPanel filtersPanel;

    private long maxQty = INITIAL_MAX_QTY;
    private double maxPrice = INITIAL_MAX_PRICE;

    /**
     * Open filter popup, or null when none is showing; historyTSDataUpdated pushes new maximums
     * into it.
     */
    private FiltersPopupPanel filterPopup;

    /**
     * Current retry delay in milliseconds. makeDelay doubles it, and a successful rebuild resets
     * it to MIN_DELAY.
     */
    private long delay = MIN_DELAY;

    /**
     * Builds the title bar before the panel exists: a hidden filter summary on the left and the
     * filter drop-down button on the right. It then saves ORIGIN_BRANCH_NAME as the origin branch
     * on a new descriptor built from cd, and the panel uses that new descriptor.
     */
    public static OptionsTimeSalesPanel create(ContextDescriptor cd, OptionsPanelModel optionsPanelModel) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "OptionsTimeSalesPanel.4");

        JPanel filtersPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "OptionsTimeSalesPanel.1");
        filtersPanel.setVisible(false);
        titlePanel.addToTheLeft(filtersPanel);

        FlatDropDownButton configureButton = UIName.set(new FlatDropDownButton(TosIconFactory.getFilterIcon()),
                "OptionsTimeSalesPanel.14");
        configureButton.setToolTipText(CONFIGURE_FILTERS_TOOLTIP);
        titlePanel.addToTheRight(configureButton);

        ContextDescriptor optionPanelCD = new ContextDescriptor(cd);
        OrderOriginPathManager.saveOriginBranch(optionPanelCD, ORIGIN_BRANCH_NAME);

        return UIName.set(new OptionsTimeSalesPanel(optionPanelCD, optionsPanelModel, titlePanel,
                filtersPanel, configureButton), "OptionsTimeSalesPanel.2");
    }

    protected OptionsTimeSalesPanel(ContextDescriptor cd, OptionsPanelModel optionsPanelModel,
                                    DefaultTitlePanel title, JPanel filtersPanel, FlatDropDownButton configureButton)
    {
        // The content panel created here is filled by initContent, which replaces its layout with
        // a new BorderLayout.
        super(cd, AllProductsPanelType.OPTION_TIME_AND_SALES, title,
                UIName.set(new JPanel(new BorderLayout()), "OptionsTimeSalesPanel.9"));
        this.cd = cd;
        this.filtersPanel = filtersPanel;
        this.configureButton = configureButton;
        ConfigurationPoint.registerChildComponent(cd, this);

        tsAgent = new OptionsTSHistoryAgent(cd);
        dataFilter = new OTSFilter();

        // topTable
        TosColumnList columns = TosColumnListFactory.createColumnList(OptionsTimeSalesColumn.getColumns(), COLUMNS);
        topModel = new OptionsTimeSalesTableModel(cd, EMPTY_LIST, columns, true);
        topTable = UIName.set(new OptionsTimeSalesTable(cd, ActionGroup.ORDER, topModel), "OptionsTimeSalesPanel.12");
        JPopupMenu headerMenu = UIName.set(new JPopupMenu(), "OptionsTimeSalesPanel.5");
        headerMenu.add(UIName.set(new JMenuItem(NUMBER_OF_TRADES), "OptionsTimeSalesPanel.3"));
        headerMenu.addSeparator();
        BiggestTradeItemListener listener = new BiggestTradeItemListener();
        ButtonGroup group = new ButtonGroup();
        // Builds items labelled "2", "4", "6", "8" and "10". Only the first starts selected, which
        // matches numberOfBiggest; the ButtonGroup keeps exactly one selected.
        for (int i = 1; i <= BIGGEST_TRADES_NUMBER; i++) {
            JRadioButtonMenuItem item = UIName.set(
                    new JRadioButtonMenuItem(Integer.toString(i * 2), i == 1), "OptionsTimeSalesPanel.6");
            item.addItemListener(listener);
            group.add(item);
            headerMenu.add(item);
        }
        topTable.getTableHeader().addMouseListener(new TableHeaderMenuListener(headerMenu));
        // topTable end

        model = new OptionsTimeSalesTableModel(cd, EMPTY_LIST, columns, false);
        table = UIName.set(new OptionsTimeSalesTable(cd, ActionGroup.ORDER, model), "OptionsTimeSalesPanel.11");
        // Main table is sorted by TIME descending, so the newest trades show at the top.
        table.getSortingModel().setSorting(OptionsTimeSalesColumn.getColumns().get(TIME_COLUMN), SortingMode.DESC);

        instrumentAgent = new InstrumentAgent(cd);

        // initContent registers this panel as the agent's listener before the final filterUpdated
        // asks the agent for its current data.
        initContent();
        initTitle();

        optionsPanelModel.addListener(new OptionsPanelModel.Adapter() {
            @Override
            public void onInstrumentChange() {
                // An empty options list passes null, and setSymbol ignores null, so the previous
                // symbol stays in place.
                setSymbol(optionsPanelModel.isOptionsListEmpty() ? null : optionsPanelModel.getSymbol());
            }
        });

        // Fires on any user property change. It compares against the last seen weekly/quarterly
        // and mini settings and rebuilds only when one of the two flips.
        cd.addListener(UserProperties.KEY, new PropertyListener() {
            private boolean showWeekly = UserProperties.get(cd, UserProperty.SHOW_WEEKLY_QUARTERLY_OPTIONS);
            private boolean showMini = UserProperties.get(cd, UserProperty.SHOW_MINI_OPTIONS);

            @Override
            public void propertyFired(PropertyKey<?> key) {
                boolean newShowWeekly = UserProperties.get(cd, UserProperty.SHOW_WEEKLY_QUARTERLY_OPTIONS);
                boolean newShowMini = UserProperties.get(cd, UserProperty.SHOW_MINI_OPTIONS);
                boolean needUpdate = newShowWeekly != showWeekly || newShowMini != showMini;
                showWeekly = newShowWeekly;
                showMini = newShowMini;
                if (needUpdate) {
                    filterUpdated();
                }
            }
        });

        filterUpdated();
    }

    /**
     * Series label for display: localized, with the future underlying symbol included, and the
     * default namespace either kept or hidden.
     */
    public static String getSeriesText(OptionSeries series) {
        return formatSeries(series, true, true, false);
    }

    public static String getSeriesTextWithoutDefaultNamespace(OptionSeries series) {
        return formatSeries(series, true, true, true);
    }

    /**
     * Builds a label from the expiration, then the series details. Future options use the listed
     * month of the first option, and other options use its real expiration. Futures-based series
     * then add SPC, the optional underlying symbol, additional underlyings in parentheses and the
     * style or mini marks. Other series add SPC, DV, additional underlyings, style and mini
     * through a single formatter call. The series must contain at least one option, since get(0)
     * is read.
     */
    private static String formatSeries(OptionSeries series, boolean includeFutureUnderlying, boolean localize, boolean dropDefaultNamespace) {
        StringBuilder sb = new StringBuilder();

        Instrument firstOption = series.getOptions().get(0);
        ExpirationFormatters expirationFormatters = localize ? ExpirationFormatters.LOCALIZED : ExpirationFormatters.DEFAULT;
        sb.append(firstOption.isFutureOption() ? expirationFormatters.formatListedMonth(FuturesListedMonthExtractor.getListedMonth(firstOption)) : expirationFormatters.formatExpiration(firstOption.getRealExpiration()));
        sb.append(' ');

        Instrument underlying = series.getUnderlyingInstrument();
        InstrumentFormatters dataFormatters = localize ?
                (dropDefaultNamespace ? InstrumentFormatters.LOCALIZED_HIDE_NS : InstrumentFormatters.LOCALIZED) :
                (dropDefaultNamespace ? InstrumentFormatters.DEFAULT_HIDE_NS : InstrumentFormatters.DEFAULT);
        if (underlying.isFuture()) {
            sb.append(InstrumentFormatters.formatSPC(series.getSPC()));
            if (includeFutureUnderlying) {
                sb.append(' ');
                if (dropDefaultNamespace)
                    sb.append(FutureUtil.dropDefaultNamespace(underlying, underlying.getSymbol()));
                else
                    sb.append(underlying.getSymbol());
            }
            if (series.getAdditionalUnderlyings() != null && !series.getAdditionalUnderlyings().isEmpty()) {
                sb.append(" (").append(series.getAdditionalUnderlyings()).append(')');
            }
            dataFormatters.appendWknOrStyleMini(sb, series.getExpirationStyle(), series.getOptions().get(0).getLastTradingTime(), series.isMini());
        } else {
            dataFormatters.appendSpcDvAdditionalUnderlyingsStyleMini(sb, series.getSPC(), series.getDV(), series.getAdditionalUnderlyings(),
                    series.getExpirationStyle(), series.isMini());
        }
        return sb.toString();
    }

    /**
     * True only if every entry has an instrument; an empty list also counts as true.
     */
    private static boolean checkListForInstrumentAvailability(List<OptionsTSHistoryData> list) {
        return list.stream().allMatch(d -> d.getInstrument() != null);
    }

    /**
     * Merges one update's top trades into the accumulated list for that side. An empty target
     * simply takes all of them; put already capped the source at BIGGEST_TRADES_NUMBER. Otherwise
     * each entry, taken from smallest to largest, is added while there is room. Once full, it
     * replaces the current smallest only if its quantity is strictly larger.
     */
    private static void mergeBiggest(List<OptionsTSHistoryData> biggestFrom, List<OptionsTSHistoryData> biggestTo) {
        Collections.sort(biggestFrom, BIGGEST_COMPARATOR);

        if (biggestTo.isEmpty()) {
            biggestTo.addAll(biggestFrom);
        } else {
            for (OptionsTSHistoryData entry : biggestFrom) {
                if (biggestTo.size() == BIGGEST_TRADES_NUMBER) {
                    Collections.sort(biggestTo, BIGGEST_COMPARATOR);
                    if (biggestTo.get(0).getQty() < entry.getQty()) {
                        biggestTo.remove(0);
                        biggestTo.add(entry);
                    }
                } else {
                    biggestTo.add(entry);
                }
            }
        }
    }

    /**
     * Config key: non-localized formatters and no future underlying symbol. Persisted selections
     * therefore do not depend on localized text and can match series with the same key under a new
     * symbol.
     */
    private static String getSeriesConfig(OptionSeries series) {
        return formatSeries(series, false, false, false);
    }

    private static Set<String> getSeriesConfigSet(Collection<OptionSeries> series) {
        return series.stream().map(OptionsTimeSalesPanel::getSeriesConfig).collect(Collectors.toSet());
    }

    /**
     * Sets the visible height to a whole number of rows. For example, 2 rows at a 20-pixel row
     * height gives 40 pixels, with the width left at the table's preferred width.
     */
    private static void setTableHeight(JTable table, int rows) {
        int width = table.getPreferredSize().width;
        int height = rows * table.getRowHeight();
        table.setPreferredScrollableViewportSize(new Dimension(width, height));
    }

    private void updateConfigureButton() {
        // The null checks cover calls made before the button or filter is assigned.
        if (configureButton != null && dataFilter != null) {
            configureButton.setColorSchemeGetter(FiltersPopupPanelHelper.isFilterSet(dataFilter)
                    ? FILTER_BUTTON_SELECTED_COLOR_SCHEME_GETTER : SeahorseButtonDefaults.FLAT_BUTTON_COLOR_SCHEME_GETTER);
        }
    }

    /**
     * Returns a new OTSFilter built from the current one; setDataFilter installs a filter and
     * rebuilds the view.
     */
    public OTSFilter getDataFilterCopy() {
        return new OTSFilter(dataFilter);
    }

    public void setDataFilter(OTSFilter dataFilter) {
        this.dataFilter = dataFilter;
        filterUpdated();
    }

    private void initContent() {
        JPanel contentPanel = (JPanel) getContent();
        JPanel topPanel = UIName.set(new JPanel(new BorderLayout()), "OptionsTimeSalesPanel.10");
        topPanel.add(topTable.getTableHeader(), BorderLayout.NORTH);
        topPanel.add(topTable, BorderLayout.CENTER);

        tsAgent.setListener(this);

        contentPanel.setLayout(new BorderLayout());
        // Nests the top table inside the floating-header wrapper of the main table, so both tables
        // scroll as one area.
        contentPanel.add(new DefaultComponentWithFloatingHeaderWrapperPanel(topPanel,
                UIName.set(new DefaultComponentWithFloatingHeaderWrapperPanel(
                        table.getTableHeader(), table), "OptionsTimeSalesPanel.7")),
                BorderLayout.CENTER);
    }

    private void initTitle() {
        // The space for the filter summary depends on the panel width, so the summary is rebuilt
        // on every resize.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateAppliedFiltersText();
            }
        });
        // Builds the popup just before the button acts if none exists. The close listener clears
        // filterPopup, so the next opening builds a fresh popup with the current series, strikes
        // and maximums. Before a symbol is set nothing is built and no popup menu is attached.
        configureButton.setBeforeAction(() -> {
            if (filterPopup == null) {
                filterPopup = createFiltersPopupPanel();
                if (filterPopup != null) {
                    FormPopupMenu popupMenu = UIName.set(new FormPopupMenu(filterPopup), "OptionsTimeSalesPanel.13");
                    popupMenu.setCloseListener(() -> filterPopup = null);
                    configureButton.setPopupMenu(popupMenu);
                }
            }
        });
    }

    /**
     * Entry point for incremental updates from the agent; new trades are appended unless the main
     * table is empty.
     */
    public void historyTSDataUpdated(List<OptionsTSHistoryData> data) {
        historyTSDataUpdated(data, false);
    }

    /**
     * Processes a batch in a fixed order. First it raises the popup maximums, then applies every
     * filter except quantity. Next it gathers the largest calls and puts, and only then applies
     * the quantity filter to the main table. When rebuild is true, the accumulated largest trades
     * and the main table's list are replaced instead of extended.
     */
    public void historyTSDataUpdated(List<OptionsTSHistoryData> data, boolean rebuild) {
        // update max quantity and max price values for filter
        for (OptionsTSHistoryData entry : data) {
            maxQty = Math.max(maxQty, entry.getQty());
            maxPrice = Math.max(maxPrice, entry.getPrice());
        }

        if (filterPopup != null) {
            filterPopup.setMaxQty(maxQty);
            filterPopup.setMaxPrice(maxPrice);
        }

        // do not filter quantity for biggest trades calculation
        data = dataFilter.filterData(cd, data);

        // These locals hide the fields of the same name; they hold only this batch's top trades
        // before showBiggest merges them into the fields.
        List<OptionsTSHistoryData> bCall = new LinkedList<>();
        List<OptionsTSHistoryData> bPut = new LinkedList<>();

        data.stream().filter(entry -> entry.getInstrument() != null).forEach(entry -> {
            // Any option type other than CALL goes to the put side.
            if (entry.getInstrument().getOptionType() == OptionType.CALL) {
                put(bCall, entry);
            } else {
                put(bPut, entry);
            }
        });

        if (rebuild) {
            this.bCall.clear();
            this.bPut.clear();
        }
        showBiggest(bCall, bPut);

        // now filter quantity
        data = dataFilter.filterQuantity(data);

        // A full replace happens on rebuild or when the table is still empty. If any trade lacks
        // its instrument, the main table is left unchanged and a resubscription is scheduled. The
        // top table has already been updated at this point.
        if (rebuild || model.getEntityList().isEmpty()) {
            if (!checkListForInstrumentAvailability(data)) {
                // With the delay starting at 100, four retries are scheduled at 200, 400, 800 and
                // 1600 ms. The fifth returns 3200, which is not below MAX_DELAY, so it stops. No
                // further retries happen until a rebuild succeeds and resets the delay.
                if (makeDelay() < MAX_DELAY) {
                    resubsribe();
                }
                return;
            }
            delay = MIN_DELAY;
            model.setEntityList(new ArrayEntityList<>(data));
        } else {
            // Appends a copy of the filtered batch to the existing non-empty list.
            model.getEntityList().addAll(new ArrayList<>(data));
        }
        model.fireTableDataChanged();
    }

    /**
     * Keeps the list at BIGGEST_TRADES_NUMBER entries or fewer. For example, with a full list of
     * quantities 10, 20, 30, 40 and 50, a trade of 25 removes 10 and is added at the end. A trade
     * of 10 is dropped because ties do not replace. The list is left unsorted until the next sort.
     */
    private static void put(List<OptionsTSHistoryData> list, OptionsTSHistoryData entry) {
        if (list.size() == BIGGEST_TRADES_NUMBER) {
            Collections.sort(list, BIGGEST_COMPARATOR);
            if (list.get(0).getQty() < entry.getQty()) {
                list.remove(0);
                list.add(entry);
            }
        } else {
            list.add(entry);
        }
    }

    private void resubsribe() {
        // Asks the agent to resubscribe to the same symbol after the current delay, cast to int
        // milliseconds.
        Threads.invokeLater((int) delay, e -> tsAgent.resubscribeSameSymbol());
    }

    /**
     * Doubles the back-off delay, but only while the delay is still under MAX_DELAY. Starting from
     * MIN_DELAY the values are 200, 400, 800, 1600 and 3200 ms. resubsribe waits that long without
     * blocking the calling thread. Once the delay reaches 3200 it just returns that value.
     */
    private long makeDelay() {
        if (delay < MAX_DELAY) {
            delay *= 2;
        }
        return delay;
    }

    /**
     * Merges this batch into the per-side accumulators and redraws the top table.
     */
    private void showBiggest(List<OptionsTSHistoryData> bCall, List<OptionsTSHistoryData> bPut) {
        mergeBiggest(bCall, this.bCall);
        mergeBiggest(bPut, this.bPut);
        updateHeader();
    }

    /**
     * Takes numberOfBiggest / 2 trades from the end of each ascending list, so the largest come
     * first: calls first, then puts. For example, 6 gives 3 calls and 3 puts. A choice of 10 gives
     * at most 5 per side, because the accumulators hold no more. The top table keeps a height of
     * at least 2 rows even when empty.
     */
    private void updateHeader() {
        Collections.sort(bCall, BIGGEST_COMPARATOR);
        Collections.sort(bPut, BIGGEST_COMPARATOR);

        int c = numberOfBiggest / 2;

        ArrayEntityList<OptionsTSHistoryData> list = new ArrayEntityList<>();

        int ind = Math.max(bCall.size() - c, 0);
        for (int i = bCall.size() - 1; i >= ind; i--)
            list.add(bCall.get(i));
        int putInd = Math.max(bPut.size() - c, 0);
        for (int i = bPut.size() - 1; i >= putInd; i--)
            list.add(bPut.get(i));

        topModel.setEntityList(list);
        setTableHeight(topTable, Math.max(2, list.size()));
        topModel.fireTableDataChanged();

        Util.trueRepaint(table);
    }

    // change index to reference
    private String getSymbol(String symbol) {
        // The exchange suffix is removed first. Only a PRODUCT instrument that has a reference
        // symbol is replaced by that symbol; in every other case, including when the agent returns
        // no instrument, the stripped symbol is kept.
        symbol = Util.dropExchange(symbol);
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        if (instrument == null) return symbol;
        if (instrument.getType() != InstrumentType.PRODUCT) return symbol;
        return instrument.getRefSymbol() != null ? instrument.getRefSymbol() : symbol;
    }

    private void setSymbol(@Nullable String symbol) {
        if (symbol == null) {
            return;
        }
        symbol = getSymbol(symbol);
        // Compared after resolving, so inputs that map to the same reference symbol do not trigger
        // a reload.
        if (symbol.equals(this.symbol)) return;

        // Price and strike ranges belong to the previous underlying, so they are reset on a real
        // change but not for the very first symbol.
        if (this.symbol != null) {
            dataFilter.resetPrices();
            dataFilter.resetStrikes();
        }

        this.symbol = symbol;
        instrumentAgent.setSubscription(Collections.singleton(symbol));

        // seriesList must be assigned before updateSelectedSeries, which matches selected keys
        // against this list.
        seriesList = getSeriesList(symbol);
        updateSelectedSeries();

        strikes = getStrikes(symbol);

        // The popup maximums start again from the initial values for the new underlying.
        maxQty = INITIAL_MAX_QTY;
        maxPrice = INITIAL_MAX_PRICE;

        filterUpdated();
        // Collapses the panel after filterUpdated has already run on the agent's current data.
        setExpanded(false);
    }

    /**
     * Saves the current selection as config keys before clearing it. It then reselects the series
     * in the new list whose keys match either the pending configured keys, used once, or the
     * previous selection.
     */
    private void updateSelectedSeries() {
        Set<String> previousSelectedSeries = getSeriesConfigSet(dataFilter.getSelectedSeries());
        dataFilter.clearSelectedSeries();
        if (configuredSelectedSeries != null) {
            addSelectedSeriesToDataFilter(configuredSelectedSeries);
            configuredSelectedSeries = null;
        }
        addSelectedSeriesToDataFilter(previousSelectedSeries);
    }

    private void addSelectedSeriesToDataFilter(Set<String> seriesConfigSet) {
        for (OptionSeries osm : seriesList) {
            if (seriesConfigSet.contains(getSeriesConfig(osm))) {
                dataFilter.addSelectedSeries(osm);
            }
        }
    }

    /**
     * Returns the agent's traded series, or an empty list when there is no symbol or the agent
     * returns null; getStrikes follows the same rule for strikes.
     */
    private List<OptionSeries> getSeriesList(String symbol) {
        if (symbol != null) {
            List<OptionSeries> seriesList = instrumentAgent.getTradedOptionSeries(symbol);
            if (seriesList != null) {
                return seriesList;
            }
        }
        return Collections.emptyList();
    }

    private List<Strike> getStrikes(String symbol) {
        if (symbol != null) {
            List<Strike> strikes = instrumentAgent.getTradedStrikes(symbol);
            if (strikes != null) {
                return strikes;
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected void doSetExpanded(boolean b) {
        super.doSetExpanded(b);
        if (b) {
            // Expanding subscribes the trade agent to the current symbol, which may still be null.
            tsAgent.setSubscription(symbol);
        } else {
            // Collapsing unsubscribes, empties both tables and clears the accumulated largest
            // trades. The top table keeps its 2-row height.
            tsAgent.setSubscription(null);
            model.setEntityList(EMPTY_LIST);
            model.fireTableDataChanged();
            topModel.setEntityList(EMPTY_LIST);
            setTableHeight(topTable, 2);
            bCall.clear();
            bPut.clear();
        }
    }

    private FiltersPopupPanel createFiltersPopupPanel() {
        // Returns null until setSymbol has loaded both series and strikes.
        if (seriesList == null || strikes == null) {
            return null;
        }
        return UIName.set(new FiltersPopupPanel(this, dataFilter, seriesList, strikes, maxQty, maxPrice),
                "OptionsTimeSalesPanel.8");
    }

    /**
     * Common refresh path for the constructor, setDataFilter, setSymbol, loadConfiguration and the
     * user property listener. It updates the button look and the summary, then reprocesses the
     * agent's current data with rebuild set to true.
     */
    void filterUpdated() {
        updateConfigureButton();
        updateAppliedFiltersText();
        historyTSDataUpdated(tsAgent.getCurrentData(), true);
    }

    private void updateAppliedFiltersText() {
        // The width reserved for other items is the panel insets, twice the button width, and the
        // title text followed by a run of spaces. The summary gets what remains.
        int insets = getInsets().left + getInsets().right + 2 * configureButton.getWidth() +
                getFontMetrics(getFont()).stringWidth(AllProductsPanelType.OPTION_TIME_AND_SALES.getTitle() + "                      ");
        int textWidth = getWidth() - insets;
        JPanel realText = FiltersPopupPanelHelper.filterToString(cd, dataFilter, seriesList, textWidth,
                filtersPanel.getFontMetrics(filtersPanel.getFont()));

        filtersPanel.removeAll();
        // The summary area is shown only when the helper produced at least one component.
        if (realText.getComponentCount() > 0) {
            filtersPanel.add(realText);
            filtersPanel.setVisible(true);
        } else {
            filtersPanel.setVisible(false);
        }
    }

    /**
     * Restores every filter field from the node and then rebuilds. Loading side BOTH also sets
     * both sides on the filter.
     */
    public void loadConfiguration(@NonNls Preferences node) {
        dataFilter.setSide(node.get(SELECTED_SIDE));
        dataFilter.setBothSides(dataFilter.getSide().equals(OptionSide.BOTH));
        dataFilter.setAllExchanges(node.get(ALL_EXCHANGES_PROPERTY));
        dataFilter.clearSelectedExchanges();
        // Exchanges are stored as one string with one character per exchange code.
        for (char exchangeCode : node.get(SELECTED_EXCHANGES_PROPERTY).toCharArray()) {
            dataFilter.addSelectedExchange(exchangeCode);
        }

        dataFilter.setAllQuantities(node.get(ALL_QUANTITIES_PROPERTY));
        Integer minQuantity = node.get(MIN_QUANTITY_PROPERTY);
        Integer maxQuantity = node.get(MAX_QUANTITY_PROPERTY);
        Integer zero = 0;
        // Older settings stored 0 and 0 with all quantities selected; that pair is read as no
        // bounds.
        if (dataFilter.isAllQuantities() && zero.equals(minQuantity) && zero.equals(maxQuantity)) { // backward compatibility
            minQuantity = null;
            maxQuantity = null;
        }
        dataFilter.setMinQuantity(minQuantity);
        dataFilter.setMaxQuantity(maxQuantity);

        dataFilter.setAllStrikes(node.get(ALL_STRIKES_PROPERTY));
        // Strike and price bounds are discarded when the matching all flag is set, even though
        // storeConfiguration always writes them.
        dataFilter.setMinStrike(dataFilter.isAllStrikes() ? null : node.get(MIN_STRIKES_PROPERTY));
        dataFilter.setMaxStrike(dataFilter.isAllStrikes() ? null : node.get(MAX_STRIKES_PROPERTY));

        dataFilter.setAllPrices(node.get(ALL_PRICE_PROPERTY));
        dataFilter.setMinPrice(dataFilter.isAllPrices() ? null : node.get(MIN_PRICE_PROPERTY));
        dataFilter.setMaxPrice(dataFilter.isAllPrices() ? null : node.get(MAX_PRICE_PROPERTY));

        dataFilter.setAllSeries(node.get(ALL_SERIES_PROPERTY));
        dataFilter.clearSelectedSeries();
        // Selected series are kept as keys. They are applied now only if a symbol has loaded
        // series; otherwise they wait for the next setSymbol.
        configuredSelectedSeries = new HashSet<>(node.get(SELECTED_SERIES_PROPERTY));
        if (seriesList != null) { // load config only when symbol is set
            updateSelectedSeries();
        }

        dataFilter.setAllConditions(node.get(ALL_CONDITIONS_PROPERTY));
        dataFilter.clearSelectedConditions();
        (node.get(SELECTED_CONDITIONS_PROPERTY)).forEach(dataFilter::addSelectedCondition);

        filterUpdated();
    }

    @Override
    public void storeConfiguration(@NonNls Preferences node) {
        node.put(SELECTED_SIDE, dataFilter.getSide());

        node.put(ALL_EXCHANGES_PROPERTY, dataFilter.isAllExchanges());
        StringBuilder selectedExchangesStr = new StringBuilder();
        // Exchange values are appended with no separator; loadConfiguration reads them back one
        // character each.
        dataFilter.getSelectedExchanges().forEach(selectedExchangesStr::append);
        node.put(SELECTED_EXCHANGES_PROPERTY, selectedExchangesStr.toString());

        node.put(ALL_QUANTITIES_PROPERTY, dataFilter.isAllQuantities());
        node.put(MIN_QUANTITY_PROPERTY, dataFilter.getMinQuantity());
        node.put(MAX_QUANTITY_PROPERTY, dataFilter.getMaxQuantity());

        node.put(ALL_STRIKES_PROPERTY, dataFilter.isAllStrikes());
        node.put(MIN_STRIKES_PROPERTY, dataFilter.getMinStrike());
        node.put(MAX_STRIKES_PROPERTY, dataFilter.getMaxStrike());

        node.put(ALL_PRICE_PROPERTY, dataFilter.isAllPrices());
        node.put(MIN_PRICE_PROPERTY, dataFilter.getMinPrice());
        node.put(MAX_PRICE_PROPERTY, dataFilter.getMaxPrice());

        node.put(ALL_SERIES_PROPERTY, dataFilter.isAllSeries());
        // Series are saved by getSeriesConfig key so they can be matched against the series of
        // whatever symbol is loaded later.
        List<String> selectedSeriesString = dataFilter.getSelectedSeries().stream().map(OptionsTimeSalesPanel::getSeriesConfig).collect(Collectors.toList());
        node.put(SELECTED_SERIES_PROPERTY, selectedSeriesString);

        node.put(ALL_CONDITIONS_PROPERTY, dataFilter.isAllConditions());
        node.put(SELECTED_CONDITIONS_PROPERTY, new ArrayList<>(dataFilter.getSelectedConditions()));
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * Reacts only to SELECTED events, ignoring the matching deselect of the previous item. It
     * parses the item label, so "6" sets numberOfBiggest to 6, and redraws the top table.
     */
    class BiggestTradeItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                numberOfBiggest = Integer.valueOf(((AbstractButton) e.getItem()).getText());
                updateHeader();
            }
        }
    }
}
