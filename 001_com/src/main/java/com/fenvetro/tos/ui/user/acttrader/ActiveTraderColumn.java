/*
 * Defines the columns of a price-ladder table whose rows are PriceStat entries, with one column
 * instance per Code value except DELETE, each created once and registered by name while the class
 * initializes. Each column's code decides its cell value, tooltip, cell renderer, hover flag, sort
 * key and color scheme. The table first calls setupTableColumn to install renderers, then asks
 * each cell for getValueAt and getRendererColorSchemeGetter; order, fill and trade columns hand
 * the whole entry to their renderer, which draws from it. Color schemes are ResourceGetters that
 * build a dark or a bright variant from the look-and-feel palette.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.ComponentColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.ATTableCellRendererComposer;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyMarkersCellRenderer;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class ActiveTraderColumn extends TosAbstractEntityColumn<PriceStat> {

    /**
     * The three order renderers are static, so every table using these columns shares them;
     * cleanup() releases them. They differ only in their two boolean flags and their code: ORDER
     * passes true/true, BUY_ORDER true/false, SELL_ORDER false/true.
     */
    private static final OrderColumnRenderer ORDER_RENDERER = UIName.set(new OrderColumnRenderer(true, true, Code.ORDER), "ActiveTraderColumn.6");

    private static final OrderColumnRenderer BUY_ORDER_RENDERER = UIName.set(new OrderColumnRenderer(true, false, Code.BUY_ORDER), "ActiveTraderColumn.3");

    private static final OrderColumnRenderer SELL_ORDER_RENDERER = UIName.set(new OrderColumnRenderer(false, true, Code.SELL_ORDER), "ActiveTraderColumn.1");

    /**
     * Shared volume renderer fed through a ColumnData callback: the per-cent parts come from the
     * entry, the maximum for scaling comes from the entry's model, and the value is the entry's
     * own volume.
     */
    protected static final TableCellRenderer TRADE_RENDERER_AMOUNTS = UIName.set(new VolumeColumnRenderer(new VolumeColumnRenderer.ColumnData() {
        @Override
        public long[] getParts(PriceStat entry) {
            return entry.getVolumePerCent();
        }

        @Override
        public long getMax(PriceStat entry) {
            return entry.getModel().getMaxVolume();
        }

        @Override
        public long getValue(PriceStat entry) {
            return entry.getVolume();
        }
    }), "ActiveTraderColumn.5");

    /**
     * Same renderer type as the volume one, but every figure is a trade count; here the value is
     * taken from the model via getTradeCounts(entry) rather than from the entry itself.
     */
    protected static final TableCellRenderer TRADE_RENDERER_COUNTS = UIName.set(new VolumeColumnRenderer(new VolumeColumnRenderer.ColumnData() {
        @Override
        public long[] getParts(PriceStat entry) {
            return entry.getVolumeCountPerCent();
        }

        @Override
        public long getMax(PriceStat entry) {
            return entry.getModel().getMaxTradeCount();
        }

        @Override
        public long getValue(PriceStat entry) {
            return entry.getModel().getTradeCounts(entry);
        }
    }), "ActiveTraderColumn.9");

    /**
     * Must stay above the column constants: static fields initialize in text order, so addColumn
     * would hit a null map if this came later. Keys are each column's getName(); a second column
     * with the same name would replace the first.
     */
    private static final Map<String, TosEntityColumn<PriceStat>> COLUMN_MAP = new HashMap<>();

    /**
     * Localized header texts with English fallbacks; they also need to precede the column
     * constants below, which read them during class initialization.
     */
    public static final String ORDERS = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.Orders", "Orders");
    public static final String BUY_ORDERS = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.BuyOrders", "Buy Orders");
    public static final String SELL_ORDERS = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.SellOrders", "Sell Orders");
    public static final String BID_SIZE = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.BidSize", "Bid Size");
    public static final String ASK_SIZE = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.AskSize", "Ask Size");
    public static final String P_L_OPEN = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.PLOpen", "P/L Open");
    public static final String VOLUME = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.Volume", "Volume");
    public static final String TRADE_CNT = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.TradeCnt", "Trade Cnt");
    public static final String FILLS = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderColumn.Fills", "Fills");
    /**
     * Each constant is built and registered in one step. Arguments are header, code, resizable,
     * alignment, comparable and default comparator; only PRICE is comparable, and none has a
     * default comparator.
     */
    public static final ActiveTraderColumn ORDER_COLUMN = addColumn(new ActiveTraderColumn(ORDERS, Code.ORDER, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn BUY_ORDER_COLUMN = addColumn(new ActiveTraderColumn(BUY_ORDERS, Code.BUY_ORDER, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn SELL_ORDER_COLUMN = addColumn(new ActiveTraderColumn(SELL_ORDERS, Code.SELL_ORDER, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn PRICE_COLUMN = addColumn(new ActiveTraderColumn(Labels.PRICE, Code.PRICE, true, SwingConstants.CENTER, true, null));
    public static final ActiveTraderColumn BIDSIZE_COLUMN = addColumn(new ActiveTraderColumn(BID_SIZE, Code.BIDSIZE, true, SwingConstants.RIGHT, false, null));
    public static final ActiveTraderColumn ASKSIZE_COLUMN = addColumn(new ActiveTraderColumn(ASK_SIZE, Code.ASKSIZE, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn PL_COLUMN = addColumn(new ActiveTraderColumn(P_L_OPEN, Code.PL, true, SwingConstants.RIGHT, false, null));
    public static final ActiveTraderColumn TRADE_AMOUNT_COLUMN = addColumn(new ActiveTraderColumn(VOLUME, Code.TRADE_AMOUNT, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn TRADE_COUNT_COLUMN = addColumn(new ActiveTraderColumn(TRADE_CNT, Code.TRADE_COUNT, true, SwingConstants.LEFT, false, null));
    public static final ActiveTraderColumn FILL_COLUMN = addColumn(new ActiveTraderColumn(FILLS, Code.FILL, true, SwingConstants.LEFT, false, null));

    /**
     * Lists all ten registered columns once each, each paired with an integer, such as 300 for the
     * order column.
     */
    protected static final ConfiguredEntityColumn[] CONFIGURABLE_COLUMNS = {
        new ConfiguredEntityColumn<>(ORDER_COLUMN, 300),
        new ConfiguredEntityColumn<>(FILL_COLUMN, 50),
        new ConfiguredEntityColumn<>(TRADE_AMOUNT_COLUMN, 100),
        new ConfiguredEntityColumn<>(TRADE_COUNT_COLUMN, 100),
        new ConfiguredEntityColumn<>(BIDSIZE_COLUMN, 60),
        new ConfiguredEntityColumn<>(PRICE_COLUMN, 100),
        new ConfiguredEntityColumn<>(ASKSIZE_COLUMN, 60),
        new ConfiguredEntityColumn<>(PL_COLUMN, 60),
        new ConfiguredEntityColumn<>(BUY_ORDER_COLUMN, 150),
        new ConfiguredEntityColumn<>(SELL_ORDER_COLUMN, 150),
    };

    /**
     * A six-column subset of the configurable list, carrying the same integers as there (for
     * example 150 for each side's order column).
     */
    protected static final ConfiguredEntityColumn[] DEFAULT_COLUMNS = {
        new ConfiguredEntityColumn<>(TRADE_AMOUNT_COLUMN, 100),
        new ConfiguredEntityColumn<>(BUY_ORDER_COLUMN, 150),
        new ConfiguredEntityColumn<>(BIDSIZE_COLUMN, 60),
        new ConfiguredEntityColumn<>(PRICE_COLUMN, 100),
        new ConfiguredEntityColumn<>(ASKSIZE_COLUMN, 60),
        new ConfiguredEntityColumn<>(SELL_ORDER_COLUMN, 150),
    };

    /**
     * Returns its argument so that registration can happen inside a field initializer.
     */
    private static ActiveTraderColumn addColumn(ActiveTraderColumn column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    /**
     * Read-only view over the live map; it is complete once class initialization has run every
     * addColumn.
     */
    public static Map<String, TosEntityColumn<PriceStat>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Only the three shared order renderers are released; the trade renderers and the renderers
     * built per column in setupTableColumn are left alone.
     */
    public static void cleanup() {
        ORDER_RENDERER.cleanup();
        BUY_ORDER_RENDERER.cleanup();
        SELL_ORDER_RENDERER.cleanup();
    }

    public enum Code {
        FILL(), BUY_ORDER(), SELL_ORDER(), ORDER(), DELETE(), PRICE(), BIDSIZE(), PL(), ASKSIZE(), TRADE_AMOUNT(), TRADE_COUNT();

        /**
         * True for exactly ORDER, BUY_ORDER and SELL_ORDER.
         */
        boolean isOrderColumn() {
            return this == ORDER || this == BUY_ORDER || this == SELL_ORDER;
        }
    }

    // =========================== instance ===========================

    private final Code code;

    public ActiveTraderColumn(Object columnHeaderText, Code code, boolean isResizable,
        int alignment, boolean isComparable, Comparator<PriceStat> defaultComparator)
    {
        // The code's constant name is passed to the superclass as the second argument, next to the
        // header text.
        super(columnHeaderText, code.name(), ColumnCategory.BASIC, isResizable, alignment, isComparable, defaultComparator);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, PriceStat entity, int offset) {
        switch (code) {
        case PRICE:
            return entity.getPriceValue();
        case BIDSIZE:
            return PriceStat.formatSize(entity.getBidSize());
        case ASKSIZE:
            return PriceStat.formatSize(entity.getAskSize());
        case PL:
            return entity.getPLString(cd);
        case ORDER:
        case BUY_ORDER:
        case SELL_ORDER:
        case FILL:
        case TRADE_AMOUNT:
        case TRADE_COUNT:
            return entity; // all handled by the columns' renderers
        }
        // Reached only for DELETE, since every other code returns inside the switch.
        throw new IllegalStateException("Unexpected code: " + code);
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, PriceStat ord, int offset) {
        switch (code) {
        case TRADE_AMOUNT:
            if (!VolumeColumnRenderer.shouldShowValue(ord.getModel().getMaxVolume(), ord.getVolume()))
                return ord.getVolumeAsString();
            break;
        case TRADE_COUNT:
            if (!VolumeColumnRenderer.shouldShowValue(ord.getModel().getMaxTradeCount(), ord.getTradeCounts()))
                return ord.getTradeCountAsString();
            break;
        }
        return super.getToolTipText(cd, ord, offset);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<PriceStat> table) {
        // The superclass sets the column up first; the switch then replaces only the cell
        // renderer.
        super.setupTableColumn(column, table);
        switch (code) {
        case PRICE:
            // PRICE gets fresh renderers on every call rather than a shared one; the composer
            // combines the price renderer with the study-markers renderer.
            TableCellRenderer priceRenderer = UIName.set(new ATPriceColumnRenderer(2), "ActiveTraderColumn.7");
            TableCellRenderer studyMarkersRenderer = UIName.set(new StudyMarkersCellRenderer(), "ActiveTraderColumn.8");
            TableCellRenderer priceColumnRenderer = UIName.set(new ATTableCellRendererComposer(priceRenderer, studyMarkersRenderer), "ActiveTraderColumn.4");
            column.setCellRenderer(priceColumnRenderer);
            break;
        case ORDER:
            column.setCellRenderer(ORDER_RENDERER);
            break;
        case BUY_ORDER:
            column.setCellRenderer(BUY_ORDER_RENDERER);
            break;
        case SELL_ORDER:
            column.setCellRenderer(SELL_ORDER_RENDERER);
            break;
        case FILL:
            // FILL also gets a new renderer per call, built with this column's alignment (LEFT for
            // FILL_COLUMN).
            column.setCellRenderer(UIName.set(new FillColumnRenderer(getAlignment()), "ActiveTraderColumn.2"));
            break;
        case TRADE_AMOUNT:
            column.setCellRenderer(TRADE_RENDERER_AMOUNTS);
            break;
        case TRADE_COUNT:
            column.setCellRenderer(TRADE_RENDERER_COUNTS);
            break;
        // BIDSIZE, ASKSIZE, PL and DELETE keep whatever renderer the superclass installed.
        default:
            // do nothing
            break;
        }
    }

    @Override
    public boolean isHoverable() {
        // Only the price and the two size columns respond to hover.
        return code == Code.PRICE || code == Code.BIDSIZE || code == Code.ASKSIZE;
    }

    @Override
    public ComparableValue getComparableAt(PriceStat entity, ComparableValue value) {
        // Every column sorts by the entry's price, whatever its code.
        return value.set(entity.price());
    }

    // ========================================== Color Resources ==========================================

    private static final ResourceGetter<? extends ComponentColorScheme> LAST_TRADE_PRICE_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // Lambdas defer the palette lookups until the scheme calls its suppliers, so the
            // colors come from the palette in force at that moment.
            return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(ColorKey.D_103),
                () -> laf.getColorPalette().getColor(ColorKey.D_102));
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(ColorKey.B_207),
                () -> laf.getColorPalette().getColor(ColorKey.B_202));
        }
    };

    private static final ResourceGetter<? extends ComponentColorScheme> WITHIN_HIGH_LOW_PRICE_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // The adapter keeps the look-and-feel's normal table-cell scheme and overrides only
            // the foreground color.
            return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                @Override public Color getForegroundColor() {
                    return laf.getColorPalette().getColor(ColorKey.D_102);
                }
            };
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                @Override public Color getForegroundColor() {
                    return laf.getColorPalette().getColor(ColorKey.B_202);
                }
            };
        }
    };

    private static final ResourceGetter<? extends ComponentColorScheme> BEYOND_HIGH_LOW_PRICE_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // Used for price rows that are in the market but neither the last trade nor within the
            // high-low range.
            return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(ColorKey.D_115),
                () -> laf.getColorPalette().getColor(ColorKey.D_126));
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(ColorKey.B_236),
                () -> laf.getColorPalette().getColor(ColorKey.B_202));
        }
    };

    /**
     * Fallbacks for size cells whose bid or ask index falls outside the graded arrays: a faint
     * tint, alpha 0.15 on dark and 0.1 on bright.
     */
    private static final ResourceGetter<ComponentColorScheme> DEFAULT_BID_COLOR_GETTER = createBidAskColorGetter(ColorKey.D_117, 0.15f, ColorKey.B_216, 0.1f);
    private static final ResourceGetter<ComponentColorScheme> DEFAULT_ASK_COLOR_GETTER = createBidAskColorGetter(ColorKey.D_149, 0.15f, ColorKey.B_247, 0.1f);

    /**
     * Index 0 uses the two-argument overload with no alpha; each later index lowers alpha by 0.2,
     * down to 0.2 at index 4, so the tint fades as the index grows.
     */
    private static final ResourceGetter<ComponentColorScheme>[] BID_COLOR_GETTERS = new ResourceGetter[] {
        createBidAskColorGetter(ColorKey.D_136, ColorKey.B_218),
        createBidAskColorGetter(ColorKey.D_136, 0.8f, ColorKey.B_218, 0.8f),
        createBidAskColorGetter(ColorKey.D_136, 0.6f, ColorKey.B_218, 0.6f),
        createBidAskColorGetter(ColorKey.D_136, 0.4f, ColorKey.B_218, 0.4f),
        createBidAskColorGetter(ColorKey.D_136, 0.2f, ColorKey.B_218, 0.2f)
    };

    /**
     * Same fading steps as the bid array; the bright key at index 0 (B_224) differs from the one
     * used at indexes 1 to 4 (B_247).
     */
    private static final ResourceGetter<ComponentColorScheme>[] ASK_COLOR_GETTERS = new ResourceGetter[] {
        createBidAskColorGetter(ColorKey.D_149, ColorKey.B_224),
        createBidAskColorGetter(ColorKey.D_149, 0.8f, ColorKey.B_247, 0.8f),
        createBidAskColorGetter(ColorKey.D_149, 0.6f, ColorKey.B_247, 0.6f),
        createBidAskColorGetter(ColorKey.D_149, 0.4f, ColorKey.B_247, 0.4f),
        createBidAskColorGetter(ColorKey.D_149, 0.2f, ColorKey.B_247, 0.2f)
    };

    private static final ResourceGetter<ComponentColorScheme> NEG_PL_COLOR_SCHEME_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // The palette is read once, when the scheme is built, and the lambdas capture it; the
            // P/L getters depend on that palette object staying current.
            ColorPalette palette = laf.getColorPalette();
            return new ComponentColorSchemeImpl(
                () -> palette.getColor(ColorKey.D_124, 0.4f),
                () -> palette.getColor(ColorKey.D_138));
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            ColorPalette palette = laf.getColorPalette();
            return new ComponentColorSchemeImpl(
                () -> palette.getColor(ColorKey.B_254, 0.35f),
                () -> palette.getColor(ColorKey.B_202));
        }
    };

    private static final ResourceGetter<ComponentColorScheme> POS_PL_COLOR_SCHEME_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            ColorPalette palette = laf.getColorPalette();
            return new ComponentColorSchemeImpl(
                () -> palette.getColor(ColorKey.D_120, 0.7f),
                () -> palette.getColor(ColorKey.D_139));
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            ColorPalette palette = laf.getColorPalette();
            return new ComponentColorSchemeImpl(
                () -> palette.getColor(ColorKey.B_216, 0.4f),
                () -> palette.getColor(ColorKey.B_202));
        }
    };

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<PriceStat> table,
        boolean isSelected, boolean hasFocus, int row, int column, Object value)
    {
        // Selected rows skip all custom coloring and take the superclass scheme.
        if (!isSelected) {
            PriceStat e = table.getEntity(row);
            // The cast assumes the table is an ActiveTraderTable and throws ClassCastException for
            // any other table; the model is used only by the PRICE branch.
            ActiveTraderModel model = ((ActiveTraderTable)table).getActiveTraderModel();
            if (code == Code.PL) {
                double pl = e.getPl();
                // NaN and zero fall through; because PL matches none of the later branches, such
                // cells end at the superclass scheme. For example, pl = -3.5 gives the negative
                // scheme and 0.0 gives the default.
                if (!Double.isNaN(pl)) {
                    if (pl < 0.0)
                        return NEG_PL_COLOR_SCHEME_GETTER;
                    if (pl > 0.0)
                        return POS_PL_COLOR_SCHEME_GETTER;
                }
            }
            if (code == Code.BIDSIZE) {
                // For example, bid index 2 selects the getter with alpha 0.6, while -1 or 5
                // selects DEFAULT_BID_COLOR_GETTER.
                return getBidAskBackground(e.getBidIndex(), DEFAULT_BID_COLOR_GETTER, BID_COLOR_GETTERS);
            }
            if (code == Code.ASKSIZE) {
                return getBidAskBackground(e.getAskIndex(), DEFAULT_ASK_COLOR_GETTER, ASK_COLOR_GETTERS);
            }
            // Prices marked out of the market fall through to the default scheme. A last-trade row
            // wins over the high-low check even if it also lies within the range.
            if (code == Code.PRICE && !e.isOutFromMarket()) {
                if (model.isLastTrade(e))
                    return LAST_TRADE_PRICE_COLOR_GETTER;
                if (model.isWithinHighLow(e))
                    return WITHIN_HIGH_LOW_PRICE_GETTER;
                return BEYOND_HIGH_LOW_PRICE_GETTER;
            }
        }
        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<PriceStat> selected) {
        // Only the price column offers an action key; every other code returns null.
        return code == ActiveTraderColumn.Code.PRICE ? SymbolActionItem.AT_HAND_CURSOR : null;
    }

    private static ResourceGetter<ComponentColorScheme> getBidAskBackground(int index, ResourceGetter<ComponentColorScheme> defaultGetter,
        ResourceGetter<ComponentColorScheme>... getters)
    {
        // Both bounds are checked, so negative indexes, such as one meaning no level, and indexes
        // past the array end both yield the default getter.
        return index >= 0 && index < getters.length ? getters[index] : defaultGetter;
    }

    /**
     * Opaque variant: it overrides only the background with the palette color as-is; foreground
     * and the rest come from the standard table-cell scheme.
     */
    private static ResourceGetter<ComponentColorScheme> createBidAskColorGetter(ColorKey darkBgKey, ColorKey brightBgKey) {
        return new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                    @Override public Color getBackgroundColor() {
                        return laf.getColorPalette().getColor(darkBgKey);
                    }
                };
            }

            @Override
            public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                    @Override public Color getBackgroundColor() {
                        return laf.getColorPalette().getColor(brightBgKey);
                    }
                };
            }
        };
    }

    /**
     * Translucent variant: it is the same as the two-key overload except that each theme's
     * background is fetched with its own alpha. A new adapter is built each time a resource is
     * requested.
     */
    private static ResourceGetter<ComponentColorScheme> createBidAskColorGetter(ColorKey darkBgKey, float darkAlpha, ColorKey brightBgKey, float brightAlpha) {
        return new ResourceGetter<ComponentColorScheme>() {
            @Override
            public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                    @Override public Color getBackgroundColor() {
                        return laf.getColorPalette().getColor(darkBgKey, darkAlpha);
                    }
                };
            }

            @Override
            public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new ComponentColorSchemeAdapter(laf.getColorScheme().getTableCellRendererColorScheme()) {
                    @Override public Color getBackgroundColor() {
                        return laf.getColorPalette().getColor(brightBgKey, brightAlpha);
                    }
                };
            }
        };
    }
}
