/*
 * Holds the per-context setup of bracket orders that go with a base order: the chosen template
 * (single, OCO, or a trigger with one to three levels of limit/stop rows), how the total quantity
 * is split across levels, and each row's settings. The total comes from the quantity model in
 * lots. distributeQty splits it evenly, and setQty lets one level be edited while the other levels
 * are rebalanced and invalid splits are flagged. getPrice turns a Prices snapshot plus each row's
 * price link and offset into a price, which feeds the preview checks, preview text and OCO prices.
 * getOrderGroupTemplate builds an order-group template from the same state. initKey stores the
 * model under KEY on a ContextDescriptor, and state changes rewrite KEY through fireModelUpdate.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateUtil;
import com.fenvetro.tos.orders.template.OrderTemplateLeg;
import com.fenvetro.tos.orders.template.OrderTemplateRecord;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

public class ATConfigurationModel {

    /**
     * KEY holds this model for a context. CONFIGURATION_DESCRIPTOR is compared with and reset to
     * LevelItem.SINGLE, and its changes trigger fireModelUpdate. TEMPLATE_MODIFICATED_KEY is only
     * bound here.
     */
    public static final PropertyKey<ATConfigurationModel> KEY = new AlwaysFirePropertyKey<>(false);
    public static final PropertyKey<Object> CONFIGURATION_DESCRIPTOR = new AlwaysFirePropertyKey<>(false);
    public static final PropertyKey<Boolean> TEMPLATE_MODIFICATED_KEY = new AlwaysFirePropertyKey<>(false);

    protected static final int MAX_LEVELS = 3; // Maximum allowable levels

    public static final String LAST_CONFIGURATION = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.LastConfiguration", "Last configuration");
    public static final String BUY = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.Buy", "Buy");
    public static final String SELL = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.Sell", "Sell");

    /**
     * One flag per level slot, read and written by index through isEnabled/setEnabled. Only slot 2
     * starts true.
     */
    private final boolean[] isEnabled = new boolean[MAX_LEVELS];

    /**
     * Selected template: single, OCO or trigger with brackets
     */
    private LevelItem levels = LevelItem.SINGLE;

    private final ContextDescriptor cd;
    private final QuantityUpDownModel qtyModel;
    /**
     * Quantities per trg level, array indices match level indices.
     * If multiple trg levels quantities are disjoined.
     */
    private int[] qty;
    private boolean isQtyValid = true; // all orders' qty is valid (positive)
    /**
     * Level index to row index to setup. Each of the MAX_LEVELS levels has row 0 (limit) and row 1
     * (stop). The TreeMaps keep iteration in ascending key order, so limit rows come before stop
     * rows everywhere.
     */
    private final Map<Integer, Map<Integer, TrgOrderSetup>> rows = new TreeMap<>();
    private final TrgOrderSetup stopOCOOrderSetup;

    private boolean isAutoCenter = true;

    private Preferences lastConfiguration;

    /**
     * Every level's rows are built up front, so changing levels never creates or drops row
     * settings.
     */
    private ATConfigurationModel(ContextDescriptor cd, QuantityUpDownModel qtyModel) {
        this.cd = cd;
        this.qtyModel = qtyModel;

        for (int levelIndex = 0; levelIndex < MAX_LEVELS; levelIndex++) {
            rows.put(levelIndex, new TreeMap<>());
            // The second argument grows with depth: 1, 2, 3 for the limit rows and -1, -2, -3 for
            // the stop rows of levels 0, 1, 2.
            rows.get(levelIndex).put(0,
                new TrgOrderSetup(cd, 1 + levelIndex, OrderType.LIMIT, 0, levelIndex));
            rows.get(levelIndex).put(1,
                new TrgOrderSetup(cd, -1 - levelIndex, OrderType.STOP, 1, levelIndex));
        }

        //Default value for STOP in OCO preview model
        stopOCOOrderSetup = new TrgOrderSetup(cd, 10d, OrderType.STOP, PriceLinkBase.ASK_BID, PriceLink.OffsetMode.TICK,
            2, -1);

        // Slot 2 starts enabled while slots 0 and 1 start disabled.
        isEnabled[2] = true;
        // enforce update selectors on cd changes
        cd.addListener(CONFIGURATION_DESCRIPTOR, (k) -> fireModelUpdate(cd));
    }

    /**
     * Quantities are kept internally in lots. A forex symbol uses its feed's lot size, and any
     * other symbol counts single units.
     */
    public int getLotSize() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (SymbolUtil.isForexSymbol(symbol))
            return ForexFeed.getFeedForSymbol(symbol).getLotSize();
        return 1;
    }

    public void setEnabled(int index, boolean enabled) {
        isEnabled[index] = enabled;
    }

    public boolean isEnabled(int index) {
        return isEnabled[index];
    }

    public static ATConfigurationModel create(ContextDescriptor cd, QuantityUpDownModel qtyModel) {
        return new ATConfigurationModel(cd, qtyModel);
    }

    public LevelItem getLevels() {
        return levels;
    }

    /**
     * Choosing a new template discards the previous per-level split. SINGLE and OCO both give a
     * zero-length array, because their level is 0.
     */
    public void setLevels(LevelItem levels) {
        if (this.levels == levels)
            return;
        this.levels = levels;
        qty = new int[levels.level];
        distributeQty();
        fireModelUpdate(cd);
    }

    /**
     * Resets the validity flag before splitting, because the private overload can only clear it.
     */
    public void distributeQty() {
        isQtyValid = true;
        distributeQty(0, totalQty());
    }

    /**
     * @param fromIndex index of item from which to distribute reminder quantity
     * @param totalQty   remains to be distributed between {@code qty} array's items
     */
    private void distributeQty(int fromIndex, int totalQty) {
        // qty stays null until setLevels first runs, so nothing is split before a template is
        // chosen.
        if (qty == null || levels.level == 0)
            return;
        int used = 0;
        final int levels = this.levels.level;
        // Every slot from fromIndex up to the next-to-last gets an equal share, and the last slot
        // gets whatever is left. Example: 3 levels, 10 lots, fromIndex 0 gives part 3, so qty
        // becomes [3, 3, 4]. With 2 lots, part is 0, the flag clears and qty becomes [0, 0, 2].
        // With one level the loop is skipped and qty[0] takes the whole total.
        for (int i = fromIndex; i < levels - 1; i++) {
            int part = totalQty / (levels - fromIndex);
            if (part == 0)
                isQtyValid = false;
            qty[i] = part;
            used += qty[i];
        }
        qty[levels - 1] = totalQty - used;
    }

    private int totalQty() {
        // Integer division drops a partial lot. For example, 25000 units with a lot size of 10000
        // gives 2 lots.
        return qtyModel.getValue().intValue() / getLotSize(); // Integers rounds
    }

    public int getQty(int index) {
        // Converts lots back to units, and returns -1 for an index outside the current template.
        return (index >= 0 && index < qty.length) ? qty[index] * getLotSize() : -1;
    }

    /**
     * @param index quantity index
     * @param value round-lot normalized new quantity value
     */
    public void setQty(int index, int value) {
        // A value that is not a whole number of lots is ignored and leaves qty and the flag
        // untouched.
        if (value % getLotSize() != 0)
            return;
        value = value / getLotSize();
        // Editing is only allowed with two or more levels, since a single level must always take
        // the whole total.
        if (levels.level <= 1)
            throw new IllegalStateException();
        // The raw value is stored before validation, so an invalid entry stays in qty while
        // isQtyValid reports false.
        qty[index] = value;
        if (value > totalQty() || value < 1) {
            isQtyValid = false;
            return;
        }
        // do another sanity check of user's entered qty
        if (index == levels.level - 1) {
            int used = qtySum(index - 1) + value;
            if (used >= totalQty()) {
                isQtyValid = false;
                return;
            }
            // distribute unused quantities
            qty[levels.level - 2] = totalQty() - used;
            isQtyValid = true;
            return;
        }
        // For an earlier level, the lots left after that level and the ones before it are spread
        // over the later levels. Example: 10 lots over 3 levels, setting index 0 to 4 leaves 6,
        // and distributeQty(1, 6) gives [4, 3, 3].
        int remaining = totalQty() - qtySum(index) - value;
        if (remaining <= 0) {
            isQtyValid = false;
            return;
        }
        isQtyValid = true;
        distributeQty(index + 1, remaining);
    }

    /**
     * Sums the slots before toIndex, not including toIndex itself.
     */
    private int qtySum(int toIndex) {
        int sum = 0;
        for (int i = 0; i < toIndex; i++)
            sum += qty[i];
        return sum;
    }

    public boolean isQtyValid() {
        return isQtyValid;
    }

    public TrgOrderSetup getTrgOrderSetup(int levelIndex, int orderIndex) {
        return rows.get(levelIndex).get(orderIndex);
    }

    /**
     * The OCO stop is checked separately because an OCO template has level 0, so activeTrgs
     * returns no rows for it.
     */
    public boolean isWithPreview(PriceStat priceStat, Prices prices, OrderSide baseOrderDirection) {
        if (baseOrderDirection == null || prices == null)
            return false;
        for (TrgOrderSetup setup : activeTrgs()) {
            if (setup.isEnabled() && priceStat.isCorresponding(getPrice(prices, setup, baseOrderDirection)))
                return true;
        }
        return levels.isOCO && priceStat.isCorresponding(getPrice(prices, stopOCOOrderSetup, baseOrderDirection));
    }

    protected String getPreviewMessage(IRange range, Prices prices, String base, OrderSide baseOrderDirection,
        OrderSide filterSide, int orderQty)
    {
        // Bracket rows go on the side opposite to the base order.
        OrderSide trgOrderSide = baseOrderDirection.opposite();
        // When the caller filters to the base side and the template is not OCO, no bracket can
        // match, so the base text is returned unchanged.
        if (filterSide != null && filterSide != trgOrderSide && !levels.isOCO)
            return base;
        StringBuilder result = new StringBuilder(base);
        // Bracket rows are listed unless the template is OCO, the filter is not the bracket side,
        // and the OCO stop price falls in the range. For OCO the loop adds nothing, because
        // activeTrgs is empty at level 0.
        if ((filterSide != null && filterSide == trgOrderSide) || !levels.isOCO
            || (!range.isCorresponding(getPrice(prices, stopOCOOrderSetup, baseOrderDirection))))
        {
            for (TrgOrderSetup setup : activeTrgs()) {
                if (!setup.isEnabled())
                    continue;
                double orderPrice = getPrice(prices, setup, baseOrderDirection);
                if (range.isCorresponding(orderPrice)) {
                    if (result.length() > 0)
                        result.append("/");
                    result.append(setup.getPreviewMessage(baseOrderDirection));
                }
            }
            return result.toString();
        }
        // The OCO line shows the base side's label, the signed order quantity and the stop type's
        // abbreviation, joined to any earlier text with "/".
        result.append(String.format("%s%s %s %s", result.length() > 0 ? "/" : "", baseOrderDirection == OrderSide.BUY ? BUY : SELL,
            CommonFormatters.formatQuantity(baseOrderDirection.getMultiplier() * orderQty),
            stopOCOOrderSetup.getOrderType().getLocalizedGuiAbbreviation()));
        return result.toString();
    }

    public OrderGroupTemplate getOrderGroupTemplate(ContextDescriptor cd, OrderType orderType) {
        return getOrderGroupTemplate(cd, orderType, OrderTTL.DAY);
    }

    public OrderGroupTemplate getOrderGroupTemplate(ContextDescriptor cd, OrderType orderType, OrderTTL baseTIF) {
        List<OrderTemplateRecord> orders = new ArrayList<>();
        if (orderType == null)
            throw new IllegalArgumentException("unexpected order type: " + orderType);
         // The reset is queued rather than run now. The template below is built from the current
         // state, before the configuration snapshot is taken or the view is reset to SINGLE.
         if (UserProperties.get(cd, UserProperty.AT_RESET_TEMPLATE)) {
            // "saving" configuration is done in Swing thread - lease returns order group immediately
            Threads.invokeLater(() -> {
                if (CONFIGURATION_DESCRIPTOR.getValue(cd) == LevelItem.SINGLE)
                    // nothing to remember
                    return;
                // remember current Act Trader configuration
                lastConfiguration = new LayoutPreferences() {
                    @Override
                    public String toString() {
                        return LAST_CONFIGURATION;
                    }
                };
                storeConfiguration(lastConfiguration);
                // forcedly reset Act Trader configuration to regular view
                CONFIGURATION_DESCRIPTOR.setValue(cd, LevelItem.SINGLE);
            });
        }
        // The base order is always the first record. The OCO stop, when present, comes next and
        // uses multiplier 1.0.
        orders.add(OrderGroupTemplateUtil.getBaseTemplateRecord(orderType, baseTIF));
        if (levels.isOCO) {
            orders.add(new OrderTemplateRecord(null, stopOCOOrderSetup.getOrderType(), 1.0,
                stopOCOOrderSetup.getPriceLink(), Double.NaN,
                stopOCOOrderSetup.getPriceLink(), stopOCOOrderSetup.getOffsetValue(),
                stopOCOOrderSetup.getStopType(), null, null, null, baseTIF, 0, 0, Exchange.BEST,
                null, Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME, OrderTemplateRecord.PriceOffsetType.STANDARD));
        }
        // Only levels of the current template are used, and within each level only enabled rows,
        // limit row first.
        for (int level = 0; level < levels.level; level++) {
            Map<Integer, TrgOrderSetup> trgs = rows.get(level);
            for (TrgOrderSetup setup : trgs.values()) {
                if (!setup.isEnabled())
                    continue;
                OrderType type = setup.getOrderType();
                double offset;
                double stopOffset;
                // A limit row's offset goes in the aux price slot, and any other type's offset
                // goes in the stop price slot. The unused slot is NaN.
                if (type == OrderType.LIMIT) {
                    offset = setup.getOffsetValue();
                    stopOffset = Double.NaN;
                } else {
                    offset = Double.NaN;
                    stopOffset = setup.getOffsetValue();
                }
                PriceLink priceLink = setup.getPriceLink();
                OrderTTL tif = setup.getTIF();
                OrderTemplateRecord order = new OrderTemplateRecord(
                    null, // link
                    type, // type
                    -1, // mult
                    priceLink, // aux price link
                    offset,
                    priceLink, // stop price link
                    stopOffset,
                    setup.getStopType(), // stop type
                    null, // stop offset mode
                    null, // aux stop offset mode
                    null, // trailing stop template
                    tif, // aux tif
                    0, // min qty
                    0, // disclosed qty
                    Exchange.BEST, // exchange
                    null, // special
                    getQty(level), // qty
                    0, // refresh 0 -default
                    0, // position effect
                    OrderTemplateLeg.TemplateType.SAME,
                    OrderTemplateRecord.PriceOffsetType.STANDARD,
                    -level - 1, // lock position
                    OrderSpecialInstruction.NONE // special instruction
                );
                orders.add(order);
            }
        }
        // A single record means no brackets were added, so the plain template is used.
        if (orders.size() == 1)
            return OrderGroupTemplate.SIMPLE;
        final OrderGroupMarker marker;
        // The full trigger markers apply only when every row of every level is enabled: one base
        // order plus two per level, that is 3, 5 or 7 records. Any partial set, for example 4
        // records with two levels, falls back to FIRST_TRIGGERS_ALL.
        if (levels.isOCO)
            marker = OrderGroupMarker.OCO;
        else if (levels.level == 1 && orders.size() == 3)
            marker = OrderGroupMarker.FIRST_TRIGGERS_OCO;
        else if (levels.level == 2 && orders.size() == 5)
            marker = OrderGroupMarker.FIRST_TRIGGERS_2_OCO;
        else if (levels.level == 3 && orders.size() == 7)
            marker = OrderGroupMarker.FIRST_TRIGGERS_3_OCO;
        else
            marker = OrderGroupMarker.FIRST_TRIGGERS_ALL;
        return ComplexOrderGroupTemplate.prepareTemplate(marker, orders);
    }

    /**
     * Rows of the levels the current template uses, in level order and then row order. The list is
     * empty for SINGLE and OCO.
     */
    private List<TrgOrderSetup> activeTrgs() {
        List<TrgOrderSetup> result = new ArrayList<>();
        for (int level = 0; level < levels.level; level++)
            result.addAll(rows.get(level).values());
        return result;
    }

    /**
     * The three keys are bound on cd before a fresh model is stored under KEY.
     */
    public static void initKey(ContextDescriptor cd, QuantityUpDownModel model) {
        cd.bind(KEY);
        cd.bind(CONFIGURATION_DESCRIPTOR);
        cd.bind(TEMPLATE_MODIFICATED_KEY);
        KEY.setValue(cd, create(cd, model));

    }

    /**
     * Writes the model already held under KEY back to it unchanged. setLevels, setAutoCenter and
     * changes of CONFIGURATION_DESCRIPTOR call this after changing state.
     */
    static void fireModelUpdate(ContextDescriptor cd) {
        KEY.setValue(cd, KEY.getValue(cd));
    }

    public boolean isAutoCenter() {
        return isAutoCenter;
    }

    public void setAutoCenter(boolean autoZoom) {
        if (isAutoCenter == autoZoom)
            return;
        isAutoCenter = autoZoom;
        fireModelUpdate(cd);
    }

    /**
     * Returns one array per active level, holding the computed prices of that level's enabled rows
     * in row order. The outer array is empty for SINGLE and OCO.
     */
    double[][] getPreviewPrices(Prices basePrices, OrderSide baseOrderDirection) {
        double[][] prices = new double[levels.level][];
        for (int level = 0; level < levels.level; level++) {
            Map<Integer, TrgOrderSetup> trgs = rows.get(level);
            prices[level] = trgs.values().stream().filter(TrgOrderSetup::isEnabled)
                .mapToDouble(setup -> getPrice(basePrices, setup, baseOrderDirection)).toArray();
        }
        return prices;
    }

    /**
     * Applies the same time-in-force to both rows of the level.
     */
    public void setTif(int levelIndex, OrderTTL tif) {
        for (TrgOrderSetup entity : rows.get(levelIndex).values())
            entity.setTIF(tif);
    }

    /**
     * Checks all three levels whatever the current template is, and ignores the OCO stop.
     */
    public boolean anyBracketsEnabled() {
        for (Map<Integer, TrgOrderSetup> level : rows.values()) {
            for (TrgOrderSetup order : level.values()) {
                if (order.isEnabled())
                    return true;
            }
        }
        return false;
    }

    /**
     * Writes the OCO stop under OCO_STOP/TRG_0, level 0's rows directly under node, levels 1 and 2
     * under "_2" and "_3", and the template under TEMPLATE as its enum constant name.
     */
    public void storeConfiguration(@NonNls Preferences node) {
        storeLevelConfiguration(node.node("OCO_STOP"), stopOCOOrderSetup);
        storeLevelConfiguration(node, getTrgOrderSetup(0, 0),
            getTrgOrderSetup(0, 1));
        for (int levelIndex = 1; levelIndex < MAX_LEVELS; levelIndex++) {
            storeLevelConfiguration(node.node('_' + Integer.toString(levelIndex + 1)),
                getTrgOrderSetup(levelIndex, 0),
                getTrgOrderSetup(levelIndex, 1));
        }
        node.put("TEMPLATE", getLevels().name());
    }

    public void storeLevelConfiguration(Preferences node, TrgOrderSetup... content) {
        // Each setup goes to a child named by its position in the arguments, so the limit row
        // lands in TRG_0 and the stop row in TRG_1.
        for (int i = 0, contentLength = content.length; i < contentLength; i++) {
            TrgOrderSetup entity = content[i];
            entity.storeConfiguration(node.node("TRG_" + i));
        }
    }

    public double[] getOCOPrices(Prices prices, OrderSide orderSide) {
        if (!levels.isOCO)
            return null;
        // The first price is the selected price and the second is the OCO stop's computed price.
        // Non-OCO templates return null.
        return new double[] {prices.selected, getPrice(prices, stopOCOOrderSetup, orderSide)};
    }

    public TrgOrderSetup getOrderStopSetup() {
        return stopOCOOrderSetup;
    }

    private static double getPrice(Prices prices, TrgOrderSetup entity, OrderSide orderSide) {
        PriceLink link = entity.getPriceLink();
        double basePrice;
        // TRG and BASE both start from the selected price. ASK_BID uses the ask for a BUY and the
        // bid for any other side, so a SELL starts from the bid. The row's offset is then applied
        // by offsetPrice.
        switch (link.getPriceLinkBase()) {
        case TRG:
        case BASE:
            basePrice = prices.selected;
            break;
        case BID:
            basePrice = prices.bid;
            break;
        case ASK:
            basePrice = prices.ask;
            break;
        case ASK_BID:
            basePrice = (orderSide == OrderSide.BUY) ? prices.ask : prices.bid;
            break;
        case LAST:
            basePrice = prices.last;
            break;
        case MARK:
            basePrice = prices.mark;
            break;
        case AVG_PRC:
            basePrice = prices.avg;
            break;
        default:
            throw new IllegalStateException();
        }
        return entity.offsetPrice(basePrice, orderSide);
    }

    /**
     * Null until the reset-template path in getOrderGroupTemplate has stored a snapshot. That
     * snapshot's toString returns the localized "Last configuration" label.
     */
    public Preferences getLastConfiguration() {
        return lastConfiguration;
    }

    /**
     * Returns {@code true} if model differs from default state.
     */
    public boolean isModified() {
        // Rows of levels outside the current template are not considered, even if they were
        // changed.
        boolean rowsModified = activeTrgs().stream().anyMatch(TrgOrderSetup::isModified);
        return rowsModified || stopOCOOrderSetup.isModified();
    }

    /**
     * An immutable snapshot of the prices that getPrice chooses from according to a row's price
     * link base.
     */
    static class Prices {
        public final double selected;
        public final double bid;
        public final double ask;
        public final double last;
        public final double mark;
        public final double avg;

        Prices(double selectedPrice, double bid, double ask, double last, double mark, double avg) {
            this.selected = selectedPrice;
            this.bid = bid;
            this.ask = ask;
            this.last = last;
            this.mark = mark;
            this.avg = avg;
        }
    }

    /**
     * level is the number of trigger levels and decides the size of the qty array and which rows
     * are active. SINGLE and OCO both have level 0 and differ only by isOCO.
     */
    public static enum LevelItem {
        SINGLE(0),
        OCO(0, true),
        ONE_LEVEL(1),
        TWO_LEVELS(2),
        THREE_LEVELS(3);

        private static final String OCO_LEVEL = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.LevelItem.OCO", "OCO");
        private static final String SINGLE_LEVEL = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.LevelItem.Single", "Single");
        private static final String TRG_BRACKET_LEVEL = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.LevelItem.TRGBracket", "TRG w/ bracket");
        private static final String TRG_BRACKETS_LEVEL = LocalizerHook.getString_u("userbase.acttrader.ATConfigurationModel.LevelItem.TRGBrackets", "TRG w/ %d brackets");

        public final int level;
        public final boolean isOCO;

        LevelItem(int level) {
            this(level, false);
        }

        LevelItem(int level, boolean isOCO) {
            this.level = level;
            this.isOCO = isOCO;
        }

        /**
         * OCO counts as one group, and SINGLE as zero groups.
         */
        public int getGroupsCount() {
            return isOCO ? 1 : level;
        }

        @Override
        public String toString() {
            if (isOCO)
                return OCO_LEVEL;
            if (level == 0)
                return SINGLE_LEVEL;
            if (level == 1)
                return TRG_BRACKET_LEVEL;
            // Used for two or three levels. For example, TWO_LEVELS formats as "TRG w/ 2
            // brackets".
            return String.format(TRG_BRACKETS_LEVEL, level);
        }
    }
}
