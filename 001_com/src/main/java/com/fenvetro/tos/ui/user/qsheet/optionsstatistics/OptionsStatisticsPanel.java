/*
 * Shows a fixed 14-row options statistics table for the symbol taken from the context descriptor.
 * Symbol changes and instrument events go through resubscribeIfOpen, which resolves the symbol
 * and, only while the panel is open, subscribes the instrument agent. It then either resubscribes
 * or unsubscribes the inner entity list, depending on option eligibility. The inner list owns the
 * time-and-sales, script-calculator and full-quote agents; their callbacks write into the shared
 * row entities or the shared scriptData, then rebuild the list and fire a change so the table
 * repaints. Delta ranges picked in a popup opened from a table cell are pushed to every row.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListDecorator;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSAgent;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSListener;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as listener for the symbol property, look-and-feel changes, instrument events and delta
 * range changes, and routes each into the subscription or row-update paths.
 */
public class OptionsStatisticsPanel extends JPanel implements PropertyListener, LAFAware, InstrumentListener,
    RangesChangeListener
{
    /**
     * Localized title of the delta ranges popup, with an English fallback when no translation is
     * found.
     */
    private static final String TITLE =
        LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.OptionsStatisticsPanel.Title",
        "Delta Ranges");

    /**
     * Dark and bright table color schemes built from the current palette, with the hover color
     * made transparent so rows show no highlight under the mouse.
     */
    private static final ResourceGetter<TableColorScheme> TABLE_COLOR_SCHEME_GETTER = new ResourceGetter<TableColorScheme>() {
        public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkTableColorScheme(laf.getColorPalette(),
                laf.getColorScheme().getTableSelectionColorScheme(),
                laf.getColorScheme().getFocusColorScheme()) {

                @Override
                public Color getHoverColor() {
                    return colorPalette.getTransparent();
                }

            };
        }
        @Override
        public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightTableColorScheme(laf.getColorPalette(),
                laf.getColorScheme().getTableSelectionColorScheme(),
                laf.getColorScheme().getFocusColorScheme()) {
                @Override
                public Color getHoverColor() {
                    return colorPalette.getTransparent();
                }
            };
        }
    };

    /**
     * Keeps the base row height and tightness of the current size scheme but returns zero row and
     * column margins, so adjacent cells touch.
     */
    private static final ResourceGetter<TableSizeScheme> TABLE_SIZE_SCHEME_GETTER = new SingleResourceGetter<TableSizeScheme>(
        laf -> {
            TableSizeScheme base = laf.getControlsSizeScheme().getTableSizeScheme();
            return new TableSizeSchemeImpl(base.getRowHeight(), base.isTightSizeScheme()) {
                @Override
                public float getRowMargin() {
                    return 0;
                }
                @Override
                public float getColumnMargin() {
                    return 0;
                }
            };
        }
    );

    /**
     * Background source for the striped cells in Table; it takes two color key and opacity pairs
     * and is only ever merged with a foreground through combine.
     */
    private static final ResourceGetter<ComponentColorScheme> ALT_BACKGROUND_GETTER = (ResourceGetter) new SimpleBackgroundPanelResourceGetter(
        ColorKey.D_102, 0.15f,
        ColorKey.B_202, 0.07f
    );

    /**
     * Comma-separated "ID:width" column layout. The EMPTY entries are spacer columns, and the
     * spacers at column model positions 1, 4, 7 and 10 get their width recomputed in
     * updateEmptyColumnsWidth.
     */
    @NonNls private static final String COLUMNS =
            "OS_UNDERLYING_STATS_NAME:130,EMPTY:1,OS_UNDERLYING_STATS:50,OS_NAME:150,EMPTY:1," +
            "OS_CALLS:50, OS_CALLS_P:30,EMPTY:1,OS_PUTS:50,OS_PUTS_P:30,EMPTY:1,OS_TOTAL:50,OS_TOTAL_P:30," +
            "OS_SIZZLES_NAME:100,EMPTY:0,OS_SIZZLES:50";

    private final TosNodeTable<OptionsStatisticsEntity> table;
    private final OptionsStatisticsScriptData scriptData;
    /**
     * Resolved symbol with the exchange stripped, or a product's reference symbol; starts empty
     * and is refreshed on every symbol change, open or not.
     */
    private String symbol = "";
    private final InstrumentAgent instrumentAgent;
    private final OSEntityList osList;
    private final ContextDescriptor cd;
    private final DeltaRangeSelectionPanel rangeSelectionPanel;
    /**
     * Spacer width in pixels, recomputed on each look-and-feel update.
     */
    private int emptyColumnWidth;
    /**
     * Gates subscription: symbol changes are tracked while closed but only subscribed once this is
     * true.
     */
    private boolean open;

    /**
     * The instrument agent's listener is set before the symbol listener is added, because
     * propertyFired resolves the symbol through that agent.
     */
    public OptionsStatisticsPanel(ContextDescriptor cd) {
        this.cd = cd;
        ArrayEntityList<OptionsStatisticsEntity> entityList = new ArrayEntityList<>();
        scriptData = new OptionsStatisticsScriptData();
        OptionsTSData data = new OptionsTSData();
        // All 14 rows share one OptionsTSData and one scriptData and differ only by their index,
        // so a single data update refreshes every row.
        for (int i = 0; i < 14; i++) {
            entityList.add(new OptionsStatisticsEntity(data, scriptData, i));
        }
        osList = new OSEntityList(entityList);
        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);
        TosColumnList statisticsColumns = TosColumnListFactory.createColumnList(
                OptionsStatisticColumn.getColumns(), COLUMNS);
        TosNodeTableModel<OptionsStatisticsEntity> model =
                new TosNodeTableModel<OptionsStatisticsEntity>(cd, osList, statisticsColumns);
        // Uses no base action group; the inner Table adds the delta-range popup and the striped
        // rendering.
        table = new Table(cd, null, model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ((DefaultEditingStrategy) model.getEditingStrategy()).setEditableColumn("OS_NAME", true);
        table.setShowHorizontalLines(false);
        table.setFocusable(false);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setColorSchemeGetter(TABLE_COLOR_SCHEME_GETTER);
        // The table has no header, so only the rows are shown.
        table.setTableHeader(null);
        table.setSizeSchemeGetter(TABLE_SIZE_SCHEME_GETTER);
        setLayout(new BorderLayout());
        add(table, BorderLayout.CENTER);
        // Added after the table exists; subscriptions still wait until setOpen(true).
        cd.addAndFireListener(SymbolProperty.KEY, this);
        rangeSelectionPanel = UIName.set(new DeltaRangeSelectionPanel(this), "OptionsStatisticsPanel.2");

        // Runs last because the look-and-feel callback reads both the table columns and
        // rangeSelectionPanel.
        LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }

    /**
     * Reacts only to the symbol key; any other property is ignored.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != SymbolProperty.KEY) {
            return;
        }
        resubscribeIfOpen();
    }

    /**
     * Refreshes the symbol even while closed, so a later setOpen(true) subscribes to the current
     * one.
     */
    private void resubscribeIfOpen() {
        symbol = getSymbol();
        if (open) {
            subscribe();
        }
    }

    /**
     * Closing only clears the flag; the agents keep whatever subscriptions they already have.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (open) {
            subscribe();
        }
    }

    /**
     * A null or empty symbol subscribes the instrument agent to nothing. If the instrument is
     * unknown or not option eligible, scriptData is cleared and the list unsubscribes. A later
     * instrument event for the symbol runs this path again once the instrument is available.
     */
    private void subscribe() {
        Set<String> subscription = symbol != null && !symbol.isEmpty() ? Collections.singleton(symbol) :
            Collections.<String>emptySet();
        instrumentAgent.setSubscription(subscription);
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        if (instrument != null && instrument.isOptionEligible()) {
            osList.resubscribe(symbol);
        } else {
            scriptData.clearData();
            osList.unsubscribe();
        }
    }

    /**
     * A PRODUCT instrument with a reference symbol yields that reference symbol. Any other type, a
     * product without one, or an instrument not yet known yields the symbol with its exchange
     * dropped.
     */
    private String getSymbol() {
        String symbol = Util.dropExchange(SymbolProperty.KEY.getValue(cd));
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        if (instrument == null) {
            return symbol;
        }

        if (instrument.getType() != InstrumentType.PRODUCT) {
            return symbol;
        } else {
            return instrument.getRefSymbol() != null ? instrument.getRefSymbol() : symbol;
        }
    }

    /**
     * Ranges arrive from rangeSelectionPanel, which was given this panel as its listener.
     */
    @Override
    public void rangesChanged(List<Integer> ranges) {
        osList.updateRanges(ranges);
    }

    /**
     * The range panel is not in this component tree, so it is updated separately. The spacer width
     * is 0.7 font-size units converted to pixels for the current font size.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFUtil.updateComponentTreeUI(rangeSelectionPanel);
        emptyColumnWidth = laf.getFontSizeResolver().convertFontSizeToPixels(0.7f);
        updateEmptyColumnsWidth();
    }

    /**
     * Resizes the spacer columns next to the name, calls, puts and totals groups; position 1 is
     * set twice with the same value.
     */
    private void updateEmptyColumnsWidth() {
        setColumnWidth(1);
        setColumnWidth(4);
        setColumnWidth(7);
        setColumnWidth(10);
        setColumnWidth(1);
    }

    /**
     * Pins the column at the given model position to emptyColumnWidth through ColumnHelper.
     */
    private void setColumnWidth(int column) {
        ColumnHelper.setAllWidth(table.getColumnModel().getColumn(column), emptyColumnWidth);
    }

    /**
     * Instrument data can arrive after subscribing, which may change the product mapping or the
     * eligibility, so events naming the current symbol rerun resolution and subscription.
     */
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getSymbols().contains(symbol)) {
            resubscribeIfOpen();
        }
    }

    /**
     * Mirrors the 14 parent rows unchanged and owns the three data agents; each agent callback
     * updates shared row or script state and then calls dataChanged.
     */
    private class OSEntityList extends EntityListDecorator<OptionsStatisticsEntity> implements OptionsTSListener,
        ScriptCalculatorListener, FullQuoteListener
    {

        private final OptionsTSAgent agent;
        private final ScriptCalculatorAgent calculatorAgent;
        private final FullQuoteAgent fullQuoteAgent;
        /**
         * Last symbol subscribed by this list, separate from the outer field; empty after
         * unsubscribe so the next resubscribe is never skipped.
         */
        private String symbol = "";

        private OSEntityList(EntityList<OptionsStatisticsEntity> parent) {
            super(parent);
            agent = new OptionsTSAgent(cd, this);
            calculatorAgent = new ScriptCalculatorAgent(cd);
            calculatorAgent.setListener(this);
            fullQuoteAgent = new FullQuoteAgent(cd);
            fullQuoteAgent.setListener(this);
        }

        /**
         * The case-insensitive match skips a repeat of the current symbol, so repeated instrument
         * events do not reset live subscriptions. Otherwise all three agents switch and every row
         * gets the new symbol before the refresh.
         */
        public void resubscribe(String symbol) {
            if (symbol.equalsIgnoreCase(this.symbol)) {
                return;
            }
            this.symbol = symbol;
            agent.setSubscription(symbol);
            fullQuoteAgent.setSubscription(Collections.singleton(symbol));
            calculatorAgent.setSubscription(setScriptSubscription(symbol));
            if (parent != null) {
                int n = parent.size();
                for (int i = 0; i < n; i++) {
                    parent.get(i).setSymbol(symbol);
                }
            }
            dataChanged();
        }

        /**
         * Leaves row symbols and data in place; the outer subscribe clears scriptData just before
         * calling this.
         */
        public void unsubscribe() {
            symbol = "";
            agent.setSubscription(Collections.<String>emptySet());
            fullQuoteAgent.setSubscription(Collections.<String>emptyList());
            calculatorAgent.setSubscription(Collections.<String>emptySet());
            dataChanged();
        }

        /**
         * Copies the parent rows in their order; the dirty flag is cleared only when a parent
         * exists.
         */
        @Override
        protected void rebuild() {
            entities.clear();
            if (parent != null) {
                int n = parent.size();
                for (int i = 0; i < n; i++) {
                    entities.add(parent.get(i));
                }
                clearDirty();
            }
        }

        /**
         * Each row gets the same range list, followed by one refresh for the whole table.
         */
        public void updateRanges(List<Integer> ranges) {
            if (parent != null) {
                int n = parent.size();
                for (int i = 0; i < n; i++) {
                    parent.get(i).setDeltaRanges(ranges);
                }
                dataChanged();
            }
        }

        /**
         * Builds one "symbol;formula" key per formula from the base of a possibly composite
         * symbol. For example, with base symbol S and formula F the key is "S;F", but formulas
         * listed as annual aggregation use the futures root of S instead. A null or empty symbol
         * gives an empty set.
         */
        private Set<String> setScriptSubscription(String symbol) {
            Set<String> result = new HashSet<>();
            if (symbol == null || symbol.isEmpty()) {
                return result;
            }
            symbol = CompositeCandleSymbol.parseComposite(symbol).getBaseSymbol();
            for (String formula : OptionsStatisticsScriptData.FORMULAS) {
                String s = ArrayUtils.contains(
                        OptionsStatisticsScriptData.ANNUAL_AGGREGATION_FORNULAS, formula)
                        ? SymbolUtil.getFuturesRootSymbol(symbol)
                        : symbol;
                result.add(s + ";" + formula);

            }
            return result;
        }

        /**
         * The data may be null and is passed to each row as is.
         */
        @Override
        public void optionsTSUpdated(@Nullable OptionsTSData data) {
            if (parent != null) {
                int n = parent.size();
                for (int i = 0; i < n; i++) {
                    parent.get(i).setData(data);
                }
                dataChanged();
            }
        }

        /**
         * Stores the value under the received key in the shared scriptData, so a single refresh
         * shows it in every row.
         */
        @Override
        public void valueUpdated(String symbol, double value) {
            scriptData.setFieldByDFormula(symbol, value);
            dataChanged();
        }

        /**
         * Rebuilds the row list before marking it dirty and firing, so listeners see the rebuilt
         * rows; null is passed as the event argument.
         */
        private void dataChanged() {
            rebuild();
            markDirty();
            fireEntityListChanged(null);
        }

        /**
         * Ignores a null map and updates for other symbols. The call, put and overall volume
         * indexes and the implied volatility all come from the current symbol's quote; the
         * volatility is read using the OMS taken from the context descriptor.
         */
        @Override
        public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
            if (updates != null && updates.containsKey(symbol)) {
                scriptData.setCallSizIndex(updates.get(symbol).getCallOptionVolumeIndex());
                scriptData.setPutSizIndex(updates.get(symbol).getPutOptionVolumeIndex());
                scriptData.setSizIndex(updates.get(symbol).getOptionVolumeIndex());
                scriptData.setImpliedVolatility(updates.get(symbol).getVolatility(Utils.getOms(cd)));
                dataChanged();
            }
        }
    }

    /**
     * Adds the delta-range popup on cell press and striped backgrounds to the shared table
     * behavior.
     */
    private class Table extends TosNodeTable<OptionsStatisticsEntity> implements DeltaRangesCellActionListener {

        public Table(ContextDescriptor cd, ActionGroup baseActionGroup,
                     NodeTableModel<OptionsStatisticsEntity> model) {
            super(cd, baseActionGroup, model);
        }

        /**
         * Each press builds a new popup around the one shared rangeSelectionPanel, so range
         * choices persist between popups.
         */
        @Override
        public void deltaRangesCellPressed() {
            DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(TITLE, rangeSelectionPanel),
                                                    "OptionsStatisticsPanel.1");
            SeahorsePopupUtil.popup(popupMenu, this);
        }

        /**
         * Even rows (0, 2, 4, ...) in column positions 3 to 12, from OS_NAME through OS_TOTAL_P,
         * take their background from ALT_BACKGROUND_GETTER and their foreground from the normal
         * renderer scheme; other cells keep the normal scheme.
         */
        @Override
        public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(int row, int column,
                                                                                           boolean isSelected,
                                                                                           boolean hasFocus,
                                                                                           Object value) {
            ResourceGetter<? extends ComponentColorScheme> base = super.getRendererColorSchemeGetter(row, column,
                isSelected, hasFocus, value);

            if (row % 2 == 0 && column >= 3 && column <= 12) {
                return combine(ALT_BACKGROUND_GETTER, base);
            }
            return base;
        }
    }

    /**
     * If one getter is null, the other is returned unchanged. Otherwise each call builds a scheme
     * whose background and foreground are read through lambdas from the matching dark or bright
     * resource of the two getters.
     */
    private static ResourceGetter<? extends ComponentColorScheme> combine(
            final ResourceGetter<? extends ComponentColorScheme> background,
            final ResourceGetter<? extends ComponentColorScheme> foreground) {
        if (background == null) {
            return foreground;
        }
        if (foreground == null) {
            return background;
        }
        return new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeImpl(
                    () -> background.getDarkResource(laf).getBackgroundColor(),
                    () -> foreground.getDarkResource(laf).getForegroundColor());
            }

            @Override
            public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeImpl(
                    () -> background.getBrightResource(laf).getBackgroundColor(),
                    () -> foreground.getBrightResource(laf).getForegroundColor());
            }
        };
    }

}
