/*
 * Shows the option chain for one template series as three side-by-side tables: calls, strikes and
 * puts. setOptionsDisplayed stores the series and anchor exchange, and updateTemplates turns the
 * series into call and put order templates for two entity agents whose lists feed the tables. A
 * middle strike, taken from the underlying's mark, decides which strikes the templates centre on
 * and which historical futures-option rows are shaded. Two context listeners recompute that middle
 * strike when the symbol or the thinkBack time changes, and a static per-day quote cache holds
 * underlying quotes across panels. The put and call tables add the current account's matching
 * balances and working orders to their action contexts.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.TemplatePair;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.Nullable;

/**
 * Represents options table that combines selected strike series information.
 */
public class OptionsTablePanel extends JPanel {

    /**
     * Returns {@link ColorKey#D_146} for dark theme and {@link ColorKey#B_215} for bright one
     */
    public static final ResourceGetter<Color> ITM_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_146, ColorKey.B_215);

    /**
     * Returns {@link ColorKey#D_108} for dark theme and {@link ColorKey#B_231} for bright one
     */
    public static final ResourceGetter<Color> STRIKES_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_108, ColorKey.B_231);

    /**
     * Colour scheme for plain components next to the strike column: each call builds a dark or
     * bright base scheme whose background is replaced by the strikes colour for the given look and
     * feel.
     */
    public static final ResourceGetter<ComponentColorScheme> STRIKES_COMPONENT_COLOR_SCHEME_GETTTER =
            new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                    return new DarkComponentColorScheme(laf.getColorPalette()) {
                        public Color getBackgroundColor() {
                            return STRIKES_COLOR_GETTER.getDarkResource(laf);
                        }
                    };
                }

                @Override
                public ComponentColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                    return new BrightComponentColorScheme(laf.getColorPalette()) {
                        public Color getBackgroundColor() {
                            return STRIKES_COLOR_GETTER.getBrightResource(laf);
                        }
                    };
                }
            };

    /**
     * Gives the strike table a scheme that paints every row in the strikes colour, whether the
     * theme is dark or bright.
     */
    public static final ResourceGetter<TableColorScheme> STRIKES_TABLE_COLOR_SCHEME_GETTER =
            new ResourceGetter<TableColorScheme>() {
                @Override
                public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkStrikesTableColorScheme(laf);
                }

                @Override
                public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightStrikesTableColorScheme(laf);
                }
            };

    /**
     * All three models are kept so that exportTo can read their entities and column lists and
     * setStrikeColumnList can swap the strike columns.
     */
    private final TosNodeTableModel<FullQuoteEntity> callTableModel;
    private final TosNodeTableModel<FullQuoteEntity> putTableModel;
    private final TosNodeTableModel<FullQuoteEntity> strikeTableModel;

    /**
     * The call agent's entity list backs both the call table and the strike table, so strike rows
     * line up with call rows.
     */
    private final SimpleFullQuoteEntityAgent callAgent;
    private final SimpleFullQuoteEntityAgent putAgent;

    /**
     * Derived from the descriptor passed to the constructor, so listeners and lookups here work on
     * this panel's own context.
     */
    private final ContextDescriptor cd;

    private final TablePanel tablePanel;
    
    private final FullQuoteAgent fullQuoteAgent;

    /**
     * True while the templates are built around the series middle strike; updateTemplates skips
     * non-forced calls while this is false.
     */
    private boolean isMiddleStrikeUsed;
    /**
     * Anchor exchange handed to both agents along with each new set of orders.
     */
    private char exchange;
    private TemplateSeries series;
    /**
     * Strike that templates centre on when no magnet is given; set by
     * setStrikeOfMiddleSeriesElement and by updateMiddleStrike.
     */
    private double strikeOfMiddleSeriesElement;
    /**
     * Last computed or explicitly chosen middle strike; historical futures-option rows are shaded
     * by comparing their strike with it.
     */
    private double middleStrike;

    /**
     * Each listener keeps its own last symbol, and stores it only after recomputing for a futures
     * symbol, so a non-futures symbol never stops a later recompute.
     */
    private String prevSymbolForSymbolPropertyKey;
    private String prevSymbolForThinkBackStateKey;

    /**
     * Day of the current thinkBack time, used as the first key of the quote cache; it keeps its
     * default until the thinkBack listener first fires.
     */
    private long dayId;

    /**
     * Maps day id to a symbol-to-quote map, so the same underlying can hold a different quote for
     * each historical day. The class offers no way to remove entries.
     */
    private static class HistoricalFullQuoteCache {
        Map<Long, Map<String, FullQuote>> cache = new HashMap<Long, Map<String, FullQuote>>();

        public FullQuote get(long dayId, String symbol) {
            Map<String, FullQuote> symbolToQuoteMap = cache.get(dayId);
            if (symbolToQuoteMap == null)
                return null;
            return symbolToQuoteMap.get(symbol);
        }

        /**
         * Creates the inner map on the first symbol for a day. A null quote is stored as well, but
         * get then returns null and callers treat it as a miss.
         */
        public void put(long dayId, String symbol, FullQuote fullQuote) {
            Map<String, FullQuote> symbolToQuoteMap = cache.get(dayId);
            if (symbolToQuoteMap == null) {
                symbolToQuoteMap = new HashMap<String, FullQuote>();
            }
            symbolToQuoteMap.put(symbol, fullQuote);
            cache.put(dayId, symbolToQuoteMap);
        }
    }

    /**
     * Static, so every panel instance reads and fills one shared cache.
     */
    private static final HistoricalFullQuoteCache fullQuoteCache = new HistoricalFullQuoteCache();

    /**
     * Creates the options table with the specified context descriptor, column lists and editing strategy.
     *
     * @param cd                summary context descriptor
     * @param strike_column_list specifies strikes column list
     * @param put_column_list   specifies puts column list
     * @param call_column_list  specifies calls column list
     * @param editing_strategy  specifies editing strategy
     */
    public OptionsTablePanel(ContextDescriptor cd, TosColumnList strike_column_list,
            TosColumnList put_column_list, TosColumnList call_column_list,
            EditingStrategy<FullQuoteEntity> editing_strategy) {
        // The parameter is reassigned too, so the lines below also use the wrapped descriptor.
        this.cd = cd = new ContextDescriptor(cd, "options-table");
        // Orders started from this panel get "option_chain" in their origin path; the put and call
        // tables add their own branches below it.
        OrderOriginPathManager.saveOriginBranch(cd, "option_chain");

        fullQuoteAgent = new FullQuoteAgent(cd);

        VisibilityTracker.hook(cd, this);
        callAgent = new SimpleFullQuoteEntityAgent(cd, this);
        putAgent = new SimpleFullQuoteEntityAgent(cd, this);

        // For historical use only: when the symbol changes to a futures symbol, the middle strike
        // is recomputed. A repeat of the same symbol does nothing.
        cd.addListener(SymbolProperty.KEY, new PropertyListener() {

            public void propertyFired(PropertyKey<?> key) {
                String symbol = Util.dropExchange(SymbolProperty.KEY.getValue(OptionsTablePanel.this.cd));
                // A null symbol also passes this test and goes on to the futures check.
                if (symbol == null || !symbol.equals(prevSymbolForSymbolPropertyKey)) {
                    if (ThinkBackState.isHistorical(OptionsTablePanel.this.cd)) {
                        if (SymbolUtil.isFuturesSymbol(symbol)) {
                            updateMiddleStrike();
                            prevSymbolForSymbolPropertyKey = symbol;
                        }
                    }
                }
            }

        });

        // Each thinkBack change first moves dayId to the new day, so getFullQuote looks up and
        // fills the cache under the new day. Only after that is the middle strike recomputed, and
        // only for a futures symbol that differs from the last one seen here. Unlike the symbol
        // listener, this one does not check for historical mode.
        cd.addListener(ThinkBackState.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                long time = ThinkBackState.KEY.getTime(OptionsTablePanel.this.cd);
                // The thinkBack time is converted to a local day id, so every time within one
                // local day maps to the same cache entry.
                dayId = Timing.LOCAL.getByTime(time).day_id;
                String symbol = Util.dropExchange(SymbolProperty.KEY.getValue(OptionsTablePanel.this.cd));
                if (symbol == null || !symbol.equals(prevSymbolForThinkBackStateKey)) {
                    if (SymbolUtil.isFuturesSymbol(symbol)) {
                        updateMiddleStrike();
                        prevSymbolForThinkBackStateKey = symbol;
                    }
                }
            }
        });
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The strike table uses the call agent's list and has no editing strategy, so only the put
        // and call tables can be edited.
        strikeTableModel = new TosNodeTableModel<FullQuoteEntity>(cd, callAgent.getEntityList(), strike_column_list);
        TosNodeTable<FullQuoteEntity> strikeTable = UIName.set(
                new ConfigurableNodeTable<FullQuoteEntity>(cd, ActionGroup.SYMBOL, strikeTableModel), "OptionsTablePanel.1");
        strikeTable.setColorSchemeGetter(STRIKES_TABLE_COLOR_SCHEME_GETTER);

        putTableModel = new TosNodeTableModel<FullQuoteEntity>(cd, putAgent.getEntityList(), put_column_list);
        putTableModel.setEditingStrategy(editing_strategy);
        // Child descriptors give the put and call tables separate origin branches ("puts",
        // "calls") under the panel's branch.
        ContextDescriptor putCd = new ContextDescriptor(cd);
        OrderOriginPathManager.saveOriginBranch(putCd, "puts");
        TosNodeTable<FullQuoteEntity> putTable = UIName.set(
                new BalanceFilteringNodeTable(putCd, ActionGroup.SYMBOL, putTableModel), "OptionsTablePanel.4");
        // The flag marks the put table. The getter needs it to decide which side of the middle
        // strike gets shaded in historical mode.
        putTable.setColorSchemeGetter(new OptionTableColorSchemeGetter(putTable, true));

        callTableModel = new TosNodeTableModel<FullQuoteEntity>(cd, callAgent.getEntityList(), call_column_list);
        callTableModel.setEditingStrategy(editing_strategy);
        ContextDescriptor callCd = new ContextDescriptor(cd);
        OrderOriginPathManager.saveOriginBranch(callCd, "calls");
        TosNodeTable<FullQuoteEntity> callTable = UIName.set(
                new BalanceFilteringNodeTable(callCd, ActionGroup.SYMBOL, callTableModel), "OptionsTablePanel.3");
        callTable.setColorSchemeGetter(new OptionTableColorSchemeGetter(callTable, false));

        callTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        putTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows of the strike table cannot be selected; it only shows strikes between the two
        // option tables.
        strikeTable.setRowSelectionAllowed(false);
        strikeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // TablePanel receives the tables in call, strike, put order, and setVisiblePartOfTable
        // passes the filter on to it.
        tablePanel = UIName.set(new TablePanel(callTable, strikeTable, putTable), "OptionsTablePanel.2");
        // The panel fills the width; its height is left to the table panel.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        add(tablePanel, gbc);
    }

    /**
     * Does nothing until a series is set. A missing quote gives a NaN price, which goes to the
     * series' own calculation. middleStrike is always overwritten, but the strike of the middle
     * element changes only when the result is a number, and that change also clears
     * isMiddleStrikeUsed.
     */
    private void updateMiddleStrike() {
        if (series == null)
            return;

        FullQuote quote = getFullQuote();
        double price = quote == null ? Double.NaN : quote.getMark(Utils.getOms(cd));
        double seriesInstrumentDV = -1.0;
        // -1.0 is passed in and comes back unchanged unless checkSeriesInstrumentDV can look up
        // the underlying's DV.
        seriesInstrumentDV = checkSeriesInstrumentDV(seriesInstrumentDV);
        middleStrike = series.calculateMiddleStrike(price, seriesInstrumentDV);

        if (!Double.isNaN(middleStrike))
            setStrikeOfMiddleSeriesElement(middleStrike);
    }

    /**
     * Callers must ensure series is non-null. The cache is read first, so within one day id the
     * agent is asked for the underlying only until a non-null quote is cached.
     */
    private FullQuote getFullQuote() {
        String symbol = series.getUnderlyingInstrument().getSymbol();

        FullQuote retVal;

        retVal = fullQuoteCache.get(dayId, symbol);
        if (retVal != null)
            return retVal;

        retVal = fullQuoteAgent.getFullQuote(symbol);
        // The result is stored even when it is null, so the next call asks the agent again.
        fullQuoteCache.put(dayId, symbol, retVal);

        return retVal;
    }

    /**
     * Sets the visible part of the table.
     *
     * @param ocFilter represents option chain display filter
     */
    public void setVisiblePartOfTable(MixedOCFilter ocFilter) {
        // Only changes which parts of the table panel show; the templates are left as they are.
        tablePanel.setVisible(ocFilter);
    }

    /**
     * Returns the series.
     *
     * @return series
     */
    public TemplateSeries getSeries() {
        return series;
    }

    /**
     * Updates the current options features.
     *
     * @param theo_days_adjustment
     *                        adjustment days
     * @param theo_root_price_adjustment
     *                        adjustment underline price
     * @param theo_mode
     *                        adjustment mode
     * @param theo_volatility_adjustment
     *                        adjustment volatility
     */
    public void setTheoParameters(int theo_days_adjustment, double theo_root_price_adjustment,
            FullQuoteAdjustmentMode theo_mode, double theo_volatility_adjustment) {
        // Both sides receive identical theoretical adjustments, keeping calls and puts priced
        // under the same assumptions.
        callAgent.setTheoParameters(theo_days_adjustment, theo_root_price_adjustment, theo_mode, theo_volatility_adjustment);
        putAgent.setTheoParameters(theo_days_adjustment, theo_root_price_adjustment, theo_mode, theo_volatility_adjustment);
    }

    /**
     * Sets the strike of the middle series element and marks the middle strike as not used.
     *
     * @param strikeOfMiddleSeriesElement strike of the middle series element
     */
    public void setStrikeOfMiddleSeriesElement(double strikeOfMiddleSeriesElement) {
        // The next non-forced updateTemplates call will return early until a forced call or a NaN
        // magnet turns the middle strike back on.
        this.strikeOfMiddleSeriesElement = strikeOfMiddleSeriesElement;
        isMiddleStrikeUsed = false;
    }

    /**
     * Updates (sets) current options features.
     *
     * @param quantity   option quantity
     * @param magnet     strike to build templates around; NaN to use the middle series strike
     * @param force      updates even if the middle strike is not in use
     * @param ocFilter represents option filter used for displaying
     */
    @SuppressWarnings("unchecked")
    public void updateTemplates(int quantity, double magnet, boolean force, MixedOCFilter ocFilter) {
        // Example: once a caller passes magnet 105, the flag is false, and later calls with force
        // false change nothing until a forced call comes.
        if (!force && !isMiddleStrikeUsed)
            return;
        // Recomputed first, so a NaN magnet falls back on the middle strike for the current
        // underlying price.
        updateMiddleStrike();
        // NaN means "centre on the middle strike". Example: a middle element strike of 100 makes
        // the magnet 100 and marks the middle strike as used, so later non-forced refreshes keep
        // following it. If that strike is NaN, the magnet becomes 0 and following stops.
        if (Double.isNaN(magnet)) {
            if (!Double.isNaN(strikeOfMiddleSeriesElement)) {
                magnet = strikeOfMiddleSeriesElement;
                isMiddleStrikeUsed = true;
            } else {
                magnet = 0;
                isMiddleStrikeUsed = false;
            }
        } else {
            // An explicit magnet also becomes middleStrike, so historical row shading follows the
            // chosen strike.
            isMiddleStrikeUsed = false;
            middleStrike = magnet;
        }
        double seriesInstrumentDV = -1.0;
        seriesInstrumentDV = checkSeriesInstrumentDV(seriesInstrumentDV);
        // With no series the list is empty, and both agents then receive zero-length arrays.
        List<TemplatePair> pairs = series != null ? series.getTemplatePairs(quantity, magnet, ocFilter, seriesInstrumentDV) : Collections.<TemplatePair>emptyList();
        OrderData[] calls = new OrderData[pairs.size()];
        Instrument[] call_anchors = new Instrument[pairs.size()];
        OrderData[] puts = new OrderData[pairs.size()];
        Instrument[] put_anchors = new Instrument[pairs.size()];
        // The four arrays are parallel: index i holds the call order, call anchor, put order and
        // put anchor of the i-th pair.
        for (int i = 0; i < pairs.size(); i++) {
            TemplatePair pair = pairs.get(i);
            calls[i] = pair.getCallOrder();
            call_anchors[i] = pair.getCallAnchor();
            puts[i] = pair.getPutOrder();
            put_anchors[i] = pair.getPutAnchor();
        }
        // Both agents are given the same exchange, which setOptionsDisplayed stored.
        callAgent.setOrders(calls, call_anchors, exchange);
        putAgent.setOrders(puts, put_anchors, exchange);
    }

    /**
     * Looks up the DV only when the underlying has instrument id 0 and a symbol, resolving it by
     * symbol through InstrumentAgent. In every other case, or when the lookup finds nothing, the
     * caller's value is returned unchanged.
     */
    private double checkSeriesInstrumentDV(double seriesInstrumentDV) {
        if (series != null && series.getUnderlyingInstrument().getInstrumentId() == 0 && series.getUnderlyingInstrument().getSymbol() != null) {
            Instrument instrument = InstrumentAgent.getInstrument(cd, series.getUnderlyingInstrument().getSymbol());
            if (instrument != null)
                seriesInstrumentDV = instrument.getDV();
        }
        return seriesInstrumentDV;
    }

    /**
     * Updates the current series.
     *
     * @param series   series
     * @param exchange current anchor exchange
     */
    public void setOptionsDisplayed(@Nullable TemplateSeries series, char exchange) {
        // Only stores the values; the tables change at the next updateTemplates call.
        this.exchange = exchange;
        this.series = series;
    }

    /**
     * Exports nothing when no series is set. The title comes from OptionsTemplateSeriesFormatter
     * for the series and context.
     */
    public void exportTo(Exporter exporter, boolean expanded) {
        if (series == null)
            return;
        String title = OptionsTemplateSeriesFormatter.getExportTitle(series, cd);
        // Expanded export writes all entities of the three tables in call, strike, put order, each
        // with its own column list. Otherwise only the title line is written.
        if (expanded) {
            EntityExporter.exportTables(cd, title, new List[]{
                    EntityExporter.getEntities(callTableModel, null),
                    EntityExporter.getEntities(strikeTableModel, null),
                    EntityExporter.getEntities(putTableModel, null)
            }, new ColumnList[]{
                    callTableModel.getColumnList(),
                    strikeTableModel.getColumnList(),
                    putTableModel.getColumnList()
            }, exporter);
        } else
            EntityExporter.exportTextLine(title, exporter);
    }

    /**
     * Only the strike table's columns can be replaced after construction; the put and call column
     * lists stay as passed to the constructor.
     */
    public void setStrikeColumnList(ColumnList strikeColumnList) {
        strikeTableModel.setColumnList(strikeColumnList);
    }

    /**
     * The dark base scheme with every row painted in the strikes colour; the selection and focus
     * schemes come from the look and feel.
     */
    private static class DarkStrikesTableColorScheme extends DarkTableColorScheme {

        private final SeahorseLookAndFeel laf;

        public DarkStrikesTableColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                    laf.getColorScheme().getFocusColorScheme());
            this.laf = laf;
        }

        /**
         * The row index is ignored, so all strike rows share one colour.
         */
        public Color getRowColor(int row) {
            return STRIKES_COLOR_GETTER.getDarkResource(laf);
        }

    }

    private static class BrightStrikesTableColorScheme extends BrightTableColorScheme {

        private final SeahorseLookAndFeel laf;

        public BrightStrikesTableColorScheme(SeahorseLookAndFeel laf) {
            super(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                    laf.getColorScheme().getFocusColorScheme());
            this.laf = laf;
        }

        public Color getRowColor(int row) {
            return STRIKES_COLOR_GETTER.getBrightResource(laf);
        }

    }

    /**
     * Row colouring for the put and call tables. The ITM colour is used for rows in the money;
     * otherwise, in historical mode, the ITM colour is applied to futures options by their strike
     * relative to the middle strike.
     */
    private class OptionTableColorSchemeGetter implements ResourceGetter<TableColorScheme> {

        private final TosNodeTable<FullQuoteEntity> table;
        private final boolean isPutTable;

        private OptionTableColorSchemeGetter(TosNodeTable<FullQuoteEntity> table, boolean isPutTable) {
            this.table = table;
            this.isPutTable = isPutTable;
        }

        /**
         * A row counts as in the money when its quote has positive intrinsic value under the
         * context's OMS, or when the entity is an active future. An empty row is not.
         */
        private boolean isITM(int row) {
            FullQuoteEntity node = table.getEntity(row);
            return node != null && (node.getFullQuote().getIntrinsic(Utils.getOms(cd)) > 0 || node.isActiveFuture());
        }

        public TableColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
            return new DarkTableColorScheme(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                    laf.getColorScheme().getFocusColorScheme()) {
                public Color getRowColor(int row) {
                    // The ITM check comes first; the historical futures rule is used only for rows
                    // that are not in the money.
                    if (isITM(row)) {
                        return ITM_COLOR_GETTER.getDarkResource(laf);
                    } else {
                        return getColoringForHistoricalFutOptions(row, ITM_COLOR_GETTER.getDarkResource(laf),
                                table.getModel(), isPutTable);
                    }
                }
            };
        }

        public TableColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
            return new BrightTableColorScheme(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
                    laf.getColorScheme().getFocusColorScheme()) {
                public Color getRowColor(int row) {
                    if (isITM(row)) {
                        return ITM_COLOR_GETTER.getBrightResource(laf);
                    } else {
                        return getColoringForHistoricalFutOptions(row, ITM_COLOR_GETTER.getBrightResource(laf),
                                table.getModel(), isPutTable);
                    }
                }

            };
        }

    }

    /**
     * Returns highlightColor only in historical mode, for a row whose symbol is a futures option.
     * Otherwise it returns null.
     */
    private Color getColoringForHistoricalFutOptions(int row, Color highlightColor,
            NodeTableModel<FullQuoteEntity> model, boolean isPutTable) {
        boolean historical = ThinkBackState.isHistorical(cd);
        FullQuoteEntity fullQuoteEntity = model.getEntity(row);
        if (historical && fullQuoteEntity != null && SymbolUtil.isFuturesOptionSymbol(fullQuoteEntity.getFullQuote().getSymbol())) {
            FullQuote fullQuote = fullQuoteEntity.getFullQuote();
            double currentStrike = (fullQuote != null && fullQuote.getInstrument() != null ?
                    fullQuote.getInstrument().getStrike() : Double.NaN);
            // Example with middleStrike 100: call rows at strikes 95 and 100 are highlighted and
            // call 105 is not, while put 105 is highlighted and puts 100 and 95 are not. A NaN
            // strike fails every comparison and is never highlighted.
            if ((currentStrike <= middleStrike && !isPutTable) || (currentStrike > middleStrike && isPutTable)) {
                return highlightColor;
            }
        }
        return null;
    }

    /**
     * Put and call table that, for context actions, attaches the current account's balances and
     * working orders for the clicked instrument.
     */
    public static class BalanceFilteringNodeTable extends BaseQuoteTable {

        private BalanceFilteringNodeTable(ContextDescriptor cd, ActionGroup base_action_group, NodeTableModel<FullQuoteEntity> nodeTableModel) {
            super(cd, base_action_group, nodeTableModel);
            // Toggled selection is turned on for both option tables.
            setToggledSelection(true);
        }

        /**
         * Ignores anything that is not a FullQuoteEntity, or whose quote has no instrument.
         * Matching balances are appended to l, which already holds the row data.
         */
        private static void updateCollection(Account account, Object data, List<Object> l) {
            if (!(data instanceof FullQuoteEntity)) {
                return;
            }

            Instrument instrument = ((FullQuoteEntity)data).getFullQuote().getInstrument();
            if (instrument == null) {
                return;
            }

            // Accounts with a non-empty forex account search positions of all systems; the rest
            // search only TOS positions.
            AccountSystem accountSystem = account.hasNotEmptyForexAccount() ? AccountSystem.ALL : AccountSystem.TOS;

            Collection<Position> positions = account.getPositionsBySystem(accountSystem);
            for (Position position : positions) {
                List<Balance> balances = position.getAllBalances();
                for (Balance balance : balances) {
                    // Balances are compared by reference, so only the very instrument object of
                    // the row's quote matches.
                    if (balance.getInstrument() == instrument) {
                        l.add(balance);
                    }
                }
            }
        }

        /**
         * Wraps the base context. The data list begins with the original row data, followed by
         * matching balances from the current account. The action key can then add working orders
         * and change the action group. Returns null when the base table gives no context.
         */
        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
            ActionContext context = super.getActionContext(me, actionReason);
            if (context == null)
                return null;
            Object data = context.getData();
            List<Object> l = new ArrayList<Object>();
            l.add(data);
            AccountKey ak = CurrentAccountProperty.KEY.getAccountKey(cd);
            // Balances are added only when an account is selected and found. Row data may be one
            // entity or a collection of them.
            if (ak.isDefined()) {
                Account account = AccountAgent.getAccount(cd, ak);
                if (account != null) {
                    if (data instanceof FullQuoteEntity) {
                        updateCollection(account, data, l);
                    } else if (data instanceof Collection) {
                        for (Object o : (Collection<?>)data) {
                            updateCollection(account, o, l);
                        }
                    }
                }
            }
            ActionGroup actionGroup = context.getBaseActionGroup();
            // VIEW_ORDERS adds the working orders of the current account that trade the clicked
            // row's anchor instrument, and switches the group to ORDER. VIEW_TRADES switches the
            // group to POSITION. Other keys keep the base group.
            if (context.getActionKey() != null) {
                if (context.getActionKey().equals(PositionActionItem.VIEW_ORDERS)) {
                    Account curAccount = AccountAgent.getCurrentAccount(cd);
                    if (curAccount != null) {
                        l.addAll(getFilteredOrders(curAccount.getOrderBook().getWorkingOrders(), rowAtPoint(me.getPoint())));
                    }
                    actionGroup = ActionGroup.ORDER;
                } else if (context.getActionKey().equals(PositionActionItem.VIEW_TRADES)) {
                    actionGroup = ActionGroup.POSITION;
                }
            }

            return new ActionContext(cd, actionGroup, context.getActionKey(), l, context.getDataContainer(), me);
        }

        /**
         * Matches orders by the anchor instrument of the row, not by its quote instrument.
         */
        private List<OrderData> getFilteredOrders(List<OrderData> orderDataList, int row) {
            Instrument instrument = getEntity(row).getAnchorInstrument();
            List<OrderData> result = new ArrayList<OrderData>();

            for (OrderData orderData : orderDataList) {
                for (OrderLeg leg : orderData.getLegs()) {
                    // Each order is checked leg by leg, so an order with two legs on this
                    // instrument is added twice.
                    if (leg.getInstrument().equals(instrument)) {
                        result.add(orderData);
                    }
                }
            }

            return result;
        }
    }

}
