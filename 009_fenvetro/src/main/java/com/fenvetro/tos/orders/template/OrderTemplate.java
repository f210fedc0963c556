/*
 * Defines named order shapes: single instruments and multi-leg option spreads, each held as
 * equal-length arrays of template legs for call and put anchors. A template leg gives a side
 * relative to the anchor (same, opposite or stock), a month offset, a strike offset and a
 * quantity. An order is built by picking the put or call array from the anchor's option type and
 * resolving every leg to an instrument. Option legs are found by trying the class's strike steps
 * in turn until every leg finds a pair, and stock legs use the class's base instrument. The legs
 * are then sorted and handed to SpreadUtil for classification, and any failure along the way
 * yields null. Futures orders follow a separate path that matches the anchor against composite
 * spread symbols, and templates can be rescaled by multiplying their offsets.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.GCDUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.orders.template.OrderTemplateLeg.TemplateType.OPPOSITE;
import static com.fenvetro.tos.orders.template.OrderTemplateLeg.TemplateType.SAME;

/**
 * Index i of the call array and index i of the put array describe the same leg, which is what the
 * paired loops below rely on.
 */
public class OrderTemplate implements Serializable {
    private static final long serialVersionUID = -3497684993712603929L;

    /**
     * Every single-instrument template has one STOCK leg, so it resolves to the class's base
     * instrument, with quantity 1 scaled by the anchor/base SPC ratio.
     */
    public static final OrderTemplate BOND = new OrderTemplate("Bond", OrderTemplateGuiName.BOND,
            new OrderTemplateLeg[] { new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate FUND = new OrderTemplate("Fund", OrderTemplateGuiName.FUND,
            new OrderTemplateLeg[] { new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate STOCK = new OrderTemplate("Stock", OrderTemplateGuiName.STOCK,
        new OrderTemplateLeg[] { new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate FOREX = new OrderTemplate("Forex", OrderTemplateGuiName.FOREX,
        new OrderTemplateLeg[] { new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate FUTURE = new OrderTemplate("Future", OrderTemplateGuiName.FUTURE,
        new OrderTemplateLeg[] { new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    /**
     * One leg at the anchor's own month and strike, with the anchor's own option side.
     */
    public static final OrderTemplate SINGLE = new OrderTemplate("Single", OrderTemplateGuiName.SINGLE,
        new OrderTemplateLeg[] { new OrderTemplateLeg(SAME, 0, 0, 1.0) });

    /**
     * Only call legs are given, so the put legs are mirrored: call legs (0,0,+1),(0,1,-1) become
     * put legs (0,0,+1),(0,-1,-1), one strike step lower.
     */
    public static final OrderTemplate VERTICAL = new OrderTemplate("Vertical", OrderTemplateGuiName.VERTICAL,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 1, -1.0) });

    /**
     * Sells one at the anchor strike and buys two one step further out.
     */
    public static final OrderTemplate BACKRATIO = new OrderTemplate("Back/Ratio", OrderTemplateGuiName.BACKRATIO,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(SAME, 0, 1, 2.0) });

    /**
     * Mirroring negates only strike offsets, so a put calendar keeps month offset 1 on the bought
     * leg.
     */
    public static final OrderTemplate CALENDAR = new OrderTemplate("Calendar", OrderTemplateGuiName.CALENDAR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0) });

    public static final OrderTemplate DIAGONAL = new OrderTemplate("Diagonal", OrderTemplateGuiName.DIAGONAL,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0) });

    public static final OrderTemplate STRADDLE = new OrderTemplate("Straddle", OrderTemplateGuiName.STRADDLE,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 0, 1.0) });

    /**
     * The opposite-side leg sits one step below for calls; mirrored puts place it one step above.
     */
    public static final OrderTemplate STRANGLE = new OrderTemplate("Strangle", OrderTemplateGuiName.STRANGLE,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(OPPOSITE, 0, -1, 1.0) });

    public static final OrderTemplate BUTTERFLY = new OrderTemplate("Butterfly", OrderTemplateGuiName.BUTTERFLY,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -2.0),
            new OrderTemplateLeg(SAME, 0, 1, 1.0) });

    public static final OrderTemplate CONDOR = new OrderTemplate("Condor", OrderTemplateGuiName.CONDOR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(SAME, 0, 1, -1.0),
            new OrderTemplateLeg(SAME, 0, 2, 1.0) });

    /**
     * Strike offsets run from -2 to +1, so getStrikeWidth reports 2 here.
     */
    public static final OrderTemplate IRON_CONDOR = new OrderTemplate("Iron Condor", OrderTemplateGuiName.IRON_CONDOR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(OPPOSITE, 0, -2, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 1, -1.0) });

    public static final OrderTemplate VERTICAL_ROLL = new OrderTemplate("Vertical Roll", OrderTemplateGuiName.VERTICAL_ROLL,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 0, 1.0),
            new OrderTemplateLeg(SAME, 1, 1, -1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(SAME, 0, 1, 1.0) });

    public static final OrderTemplate DOUBLE_CALENDAR = new OrderTemplate("Double Calendar", OrderTemplateGuiName.DOUBLE_CALENDAR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 0, 1.0),
            new OrderTemplateLeg(OPPOSITE, 1, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 0, -1.0) });

    public static final OrderTemplate DOUBLE_DIAGONAL = new OrderTemplate("Double Diagonal", OrderTemplateGuiName.DOUBLE_DIAGONAL,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 1, 1.0),
            new OrderTemplateLeg(OPPOSITE, 1, -2, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, -1, -1.0) });

    public static final OrderTemplate DOUBLE_STRADDLE_STRANGLE_SWAP = new OrderTemplate("Straddle/Strangle Swap", OrderTemplateGuiName.DOUBLE_STRADDLE_STRANGLE_SWAP,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 1, 1.0),
            new OrderTemplateLeg(OPPOSITE, 1, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 0, -1.0) });

    /**
     * Explicit put legs override mirroring: with a put anchor the option leg is bought (+1) rather
     * than sold.
     */
    public static final OrderTemplate COVERED = new OrderTemplate("Covered Stock", OrderTemplateGuiName.COVERED,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) },
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate COLLAR = new OrderTemplate("Collar with Stock", OrderTemplateGuiName.COLLAR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 0, 1.0),
            new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) },
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(OPPOSITE, 0, 0, -1.0),
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(OrderTemplateLeg.TemplateType.STOCK, 0, 0, 1.0) });

    public static final OrderTemplate COMBO = new OrderTemplate("Collar/Synthetic (Combo)", OrderTemplateGuiName.COMBO,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 0, -1.0) },
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(OPPOSITE, 0, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0) });

    /**
     * Shares the name "Butterfly" with BUTTERFLY; only the GUI name and the quantities tell them
     * apart.
     */
    public static final OrderTemplate UNBALANCED_BUTTERFLY = new OrderTemplate("Butterfly", OrderTemplateGuiName.UNBALANCED_BUTTERFLY,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -3.0),
            new OrderTemplateLeg(SAME, 0, 1, 2.0) });

    public static final OrderTemplate UNBALANCED_CONDOR = new OrderTemplate("Condor", OrderTemplateGuiName.UNBALANCED_CONDOR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, -1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, -1.0),
            new OrderTemplateLeg(SAME, 0, 1, -2.0),
            new OrderTemplateLeg(SAME, 0, 2, 2.0) });

    /**
     * The put array is given explicitly and is not a mirror of the calls: its quantities are
     * swapped between the two pairs.
     */
    public static final OrderTemplate UNBALANCED_IRON_CONDOR = new OrderTemplate("Iron Condor", OrderTemplateGuiName.UNBALANCED_IRON_CONDOR,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(OPPOSITE, 0, -2, -2.0),
            new OrderTemplateLeg(OPPOSITE, 0, -1, 2.0),
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 1, -1.0) },
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(OPPOSITE, 0, 2, -1.0),
            new OrderTemplateLeg(OPPOSITE, 0, 1, 1.0),
            new OrderTemplateLeg(SAME, 0, 0, 2.0),
            new OrderTemplateLeg(SAME, 0, -1, -2.0) });

    public static final OrderTemplate UNBALANCED_VERTICAL_ROLL = new OrderTemplate("Vertical Roll", OrderTemplateGuiName.UNBALANCED_VERTICAL_ROLL,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 1, 0, 1.0),
            new OrderTemplateLeg(SAME, 1, 1, -1.0),
            new OrderTemplateLeg(SAME, 0, 0, -2.0),
            new OrderTemplateLeg(SAME, 0, 1, 2.0) });

    /**
     * Same leg layout as VERTICAL under a different name.
     */
    public static final OrderTemplate STANDARD = new OrderTemplate("Standard", OrderTemplateGuiName.STANDARD,
        new OrderTemplateLeg[] {
            new OrderTemplateLeg(SAME, 0, 0, 1.0),
            new OrderTemplateLeg(SAME, 0, 1, -1.0) });

    /**
     * Selects the order-building flavour; SCHWAB lets leg quantities carry four decimal places in
     * createLegs.
     */
    public static enum TemplateType {
        TDA,
        SCHWAB;

        /**
         * Only the exact string "SCHWAB" maps to SCHWAB; null and any other text map to TDA.
         */
        public static TemplateType lookup(String typeName) {
            return SCHWAB.name().equals(typeName) ? SCHWAB : TDA;
        }
    }

    /**
     * Not final and shared by the static constants, so setTemplateType on one of them changes it
     * for every caller.
     */
    private TemplateType type;
    private final String name;
    private final String guiName;
    /**
     * Used for call anchors, non-option anchors and every futures order; put_legs serves put
     * anchors only.
     */
    private final OrderTemplateLeg[] call_legs;
    private final OrderTemplateLeg[] put_legs;

    /**
     * Derives the put legs by negating every strike offset (month multiplier 1, strike multiplier
     * -1), leaving months and quantities unchanged.
     */
    OrderTemplate(@NonNls String name, String guiName, OrderTemplateLeg[] call_legs) {
        this(name, guiName, call_legs, multiplyMonthsAndStrikes(call_legs, 1, -1));
    }

    OrderTemplate(@NonNls String name, String guiName, OrderTemplateLeg[] call_legs, OrderTemplateLeg[] put_legs) {
        this(TemplateType.TDA, name, guiName, call_legs, put_legs);
    }

    /**
     * The two arrays must have the same length because loops such as hasMonthStep index both with
     * one counter.
     */
    OrderTemplate(TemplateType type, @NonNls String name, String guiName, OrderTemplateLeg[] call_legs, OrderTemplateLeg[] put_legs) {
        this.type = type;
        if (call_legs.length != put_legs.length)
            throw new IllegalArgumentException("Call/put leg arrays have different lengths.");
        this.name = name;
        this.guiName = guiName;
        this.call_legs = call_legs;
        this.put_legs = put_legs;
    }

    public void setTemplateType(TemplateType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Type and GUI name are left out, so two templates that differ only in those print alike.
        return "OrderTemplate{" +
                "name='" + name + '\'' +
                ", call_legs=" + (call_legs == null ? null : Arrays.asList(call_legs)) +
                ", put_legs=" + (put_legs == null ? null : Arrays.asList(put_legs)) +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Valid for both arrays, because the constructor rejects unequal lengths.
     */
    public int getLegCount() {
        return call_legs.length;
    }

    /**
     * Returns the stored array itself, so writing into it alters this template.
     */
    public OrderTemplateLeg[] getCallLegs() {
        return call_legs;
    }

    public OrderTemplateLeg getCallLeg(int leg_index) {
        return call_legs[leg_index];
    }

    public OrderTemplateLeg getPutLeg(int leg_index) {
        return put_legs[leg_index];
    }

    /**
     * Takes the largest absolute month offset over both arrays; for DOUBLE_DIAGONAL this is 1.
     */
    public int getMonthWidth() {
        int result = 0;
        for (OrderTemplateLeg leg : call_legs)
            result = Math.max(result, Math.abs(leg.getMonthSteps()));
        for (OrderTemplateLeg leg : put_legs)
            result = Math.max(result, Math.abs(leg.getMonthSteps()));
        return result;
    }

    /**
     * For DOUBLE_DIAGONAL the -2 offset gives 2, because only the magnitude counts.
     */
    public int getStrikeWidth() {
        int result = 0;
        for (OrderTemplateLeg leg : call_legs)
            result = Math.max(result, Math.abs(leg.getStrikeSteps()));
        for (OrderTemplateLeg leg : put_legs)
            result = Math.max(result, Math.abs(leg.getStrikeSteps()));
        return result;
    }

    /**
     * Tests both arrays at each index and stops at the first nonzero month offset; multiply uses
     * this to skip pointless rebuilds.
     */
    public boolean hasMonthStep() {
        for (int i = 0; i < call_legs.length; i++)
            if (call_legs[i].getMonthSteps() != 0 || put_legs[i].getMonthSteps() != 0)
                return true;
        return false;
    }

    public boolean hasStrikeStep() {
        for (int i = 0; i < call_legs.length; i++)
            if (call_legs[i].getStrikeSteps() != 0 || put_legs[i].getStrikeSteps() != 0)
                return true;
        return false;
    }

    /**
     * Any anchor whose option type is not PUT, including non-options, gets the call legs.
     */
    private OrderTemplateLeg[] getTemplateLegs(Instrument anchor) {
        return anchor.getOptionType() == OptionType.PUT ? put_legs : call_legs;
    }

    /**
     * Options map to SINGLE, the listed non-option types to their own template, and every other
     * type to STOCK.
     */
    public static OrderTemplate findTemplate(Instrument anchor) {
        OrderTemplate template;
        if (anchor.getType() == InstrumentType.OPTION)
            template = SINGLE;
        else if (anchor.getType() == InstrumentType.FOREX)
            template = FOREX;
        else if (anchor.getType() == InstrumentType.FUTURE)
            template = FUTURE;
        else if (anchor.getType() == InstrumentType.BOND)
            template = BOND;
        else if (anchor.getType() == InstrumentType.FUND)
            template = FUND;
        else
            template = STOCK;
        return template;
    }

    /**
     * Rejects zero and negative multipliers; scaling by (1,1) returns this same instance.
     */
    public OrderTemplate createScaledTemplate(int month_multiplier, int strike_multiplier) {
        if (month_multiplier <= 0 || strike_multiplier <= 0)
            throw new IllegalArgumentException("Multipliers must be positive.");
        return multiply(month_multiplier, strike_multiplier);
    }

    /**
     * The strike multiplier is unchecked, but it only takes effect when a rebuild happens: with a
     * month multiplier of 1 on a template without month steps, a zero or negative strike
     * multiplier returns this unchanged.
     */
    public OrderTemplate createScaledTemplateWithAnyStrikeOffset(int month_multiplier, int strike_multiplier) {
        if (month_multiplier <= 0)
            throw new IllegalArgumentException("Month multiplier must be positive.");
        return multiply(month_multiplier, strike_multiplier);
    }

    /**
     * Always uses the call legs whatever the anchor's option type, and returns null when a partner
     * instrument is missing or the legs form no known spread.
     */
    public OrderData createFuturesOrder(Instrument anchor, List<Instrument> instruments, List<String> symbols) {
        List<OrderLeg> order_legs = createFuturesLegs(anchor, call_legs, instruments, symbols);
        if (order_legs == null)
            return null;
        Spread spread = SpreadUtil.getSpread(order_legs);
        if (spread == null)
            return null;
        return new OrderData(spread, OrderType.LIMIT, order_legs);
    }

    /**
     * Passes no fixed legs, so every option leg must be resolved through strike pairs.
     */
    public OrderData createOrder(InstrumentClass ic, Instrument anchor) {
        OrderTemplateLeg[] templateLegs = getTemplateLegs(anchor);
        Instrument[] fixedLegs = null;
        return createOrder(type, ic, anchor, templateLegs, fixedLegs);
    }

    /**
     * When fixed_legs is given it is indexed in step with templateLegs, so it needs at least as
     * many entries.
     */
    public static OrderData createTDAOrder(InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] templateLegs, Instrument[] fixedLegs) {
        return createOrder(TemplateType.TDA, ic, anchor, templateLegs, fixedLegs);
    }

    public static OrderData createSchwabOrder(InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] templateLegs, Instrument[] fixedLegs) {
        return createOrder(TemplateType.SCHWAB, ic, anchor, templateLegs, fixedLegs);
    }

    /**
     * Every successful order is a LIMIT order; null means that leg resolution or spread
     * classification failed.
     */
    private static OrderData createOrder(TemplateType type, InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] templateLegs, Instrument[] fixedLegs) {
        List<OrderLeg> orderLegs = createLegs(type, ic, anchor, templateLegs, fixedLegs);
        if (orderLegs == null) {
            return null;
        }
        Spread spread = SpreadUtil.getSpread(orderLegs);
        if (spread == null) {
            return null;
        }
        return new OrderData(spread, OrderType.LIMIT, orderLegs);
    }

    /**
     * Returns the resolved, sorted legs without classifying them as a spread.
     */
    public List<OrderLeg> createLegs(InstrumentClass ic, Instrument anchor) {
        return createLegs(type, ic, anchor, getTemplateLegs(anchor), null);
    }

    /**
     * Leg 0 is the anchor with its template quantity unscaled. Each later leg repeats the same
     * symbol search, so all of them resolve to the same instrument, with quantity scaled by the
     * SPC ratio: -1 × 50 / 10 gives -5.
     */
    private static List<OrderLeg> createFuturesLegs(Instrument anchor, OrderTemplateLeg[] template_legs, List<Instrument> instruments, List<String> symbols) {
        List<OrderLeg> order_legs = new ArrayList<OrderLeg>();

        // Requires at least one template leg.
        order_legs.add(new OrderLeg(anchor.clone(), template_legs[0].getQuantity()));
        if (template_legs.length > 1)
            for (int i = 1; i < template_legs.length; i++) {
                Instrument instrument = getInstrumentForFuturesLeg(anchor, instruments, symbols);
                if (instrument == null)
                    return null;
                order_legs.add(new OrderLeg(instrument.clone(), (template_legs[i].getQuantity() * anchor.getSPC()) / instrument.getSPC()));
            }
        return order_legs;
    }

    /**
     * Takes the first parsed symbol with two or more components whose first component is the
     * anchor's symbol, then returns the first instrument whose symbol matches the second
     * component; symbols that fail to parse are passed over.
     */
    private static Instrument getInstrumentForFuturesLeg(Instrument anchor, List<Instrument> instruments, List<String> symbols) {
        if (symbols == null)
            return null;
        for (String spread : symbols)
            try {
                CompositeSymbol s = CompositeSymbol.parseSymbol(spread);
                if (s.getComponentCount() > 1 && s.getSymbol(0).equals(anchor.getSymbol()))
                    for (Instrument instrument : instruments)
                        if (instrument.getSymbol().equals(s.getSymbol(1)))
                            return instrument;
            } catch (Exception e) {
                // skip the symbol
            }
        return null;
    }

    /**
     * The first loop decides whether strike pairs are needed. A non-stock leg without a fixed
     * instrument can only be placed relative to an option anchor, so any other anchor makes the
     * whole order null; a VERTICAL on a stock anchor, for example, yields null.
     */
    private static List<OrderLeg> createLegs(TemplateType type, InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] template_legs, Instrument[] fixed_legs) {
        boolean isPatternUsed = false;
        boolean allow4dpInQty = type == TemplateType.SCHWAB;
        for (int i = 0; i < template_legs.length; i++)
            if (template_legs[i].getOptionType() != OrderTemplateLeg.TemplateType.STOCK && (fixed_legs == null || fixed_legs[i] == null))
                if (anchor.getType() == InstrumentType.OPTION)
                    isPatternUsed = true;
                else
                    return null;
        // Pairs stay null only when every option leg is fixed, and then the option branch below is
        // never reached.
        OptionPair[] pairs = null;
        if (isPatternUsed) {
            pairs = findPairs(ic, anchor, template_legs, fixed_legs);
            if (pairs == null)
                return null;
        }
        List<OrderLeg> order_legs = new ArrayList<OrderLeg>();
        for (int i = 0; i < template_legs.length; i++)
            if (fixed_legs != null && fixed_legs[i] != null) {
                Instrument instrument = fixed_legs[i];
                order_legs.add(new OrderLeg.Builder(instrument.clone()).setAllow4dpInQty(allow4dpInQty).setQuantity(template_legs[i].getQuantity()).build());
            }
            else if (template_legs[i].getOptionType() != OrderTemplateLeg.TemplateType.STOCK) {
                OptionPair pair = pairs[i];
                // The pair holds both sides at one strike; the leg's SAME or OPPOSITE setting
                // picks one of them relative to the anchor.
                Instrument instrument = OrderTemplateLeg.TemplateType.getInstrument(pair, anchor, template_legs[i].getOptionType());
                order_legs.add(new OrderLeg.Builder(instrument.clone()).setAllow4dpInQty(allow4dpInQty).setQuantity(template_legs[i].getQuantity()).build());
            }
            else {
                // Quantity is converted to base units: quantity 1 with anchor SPC 100 and base SPC
                // 1 becomes 100.
                Instrument instrument = ic.getBaseInstrument();
                order_legs.add(new OrderLeg.Builder(instrument.clone()).setAllow4dpInQty(allow4dpInQty).setQuantity((template_legs[i].getQuantity() * anchor.getSPC()) / instrument.getSPC()).build());
            }
        // Sorts by OrderLeg's natural ordering, so the result need not follow template order;
        // SpreadUtil sees the sorted list.
        Collections.sort(order_legs);
        return order_legs;
    }

    /**
     * Tries each strike step in the order the class returns them and keeps the first step at which
     * every unfixed leg finds a pair; entries for fixed legs stay null.
     */
    public static OptionPair[] findPairs(InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] template_legs, Instrument[] fixed_legs) {
        List<Strike> steps = ic.getStrikeSteps(anchor);
        if (steps == null)
            return null;
        int n = steps.size();

        for (int i = 0; i < n; i++) {
            Strike step = steps.get(i);

            OptionPair[] pairs = fillPairsArray(ic, anchor, template_legs, fixed_legs, step);
            if (pairs != null)
                return pairs;
        }
        return null;
    }

    /**
     * A single leg that cannot be placed rejects the whole step, so the caller moves on to the
     * next step.
     */
    private static OptionPair[] fillPairsArray(InstrumentClass ic, Instrument anchor, OrderTemplateLeg[] template_legs, Instrument[] fixed_legs, Strike step) {
        OptionPair[] pairs = new OptionPair[template_legs.length];
        for (int j = 0; j < template_legs.length; j++)
            if (fixed_legs == null || fixed_legs[j] == null) {
                OptionPair pair = getPairFromSeriesMonths(ic, anchor, template_legs[j].getStrikeSteps(), step.doubleValue(),
                        template_legs[j].getMonthSteps());
                if (pair == null)
                    return null;
                pairs[j] = pair;
            }
        return pairs;
    }

    /**
     * Finds the pair that lies strike_offset steps from the anchor strike in the series exp_offset
     * months away.
     */
    private static OptionPair getPairFromSeriesMonths(InstrumentClass ic, Instrument anchor, int strike_offset, double strike_step,
            int exp_offset) {
        // With a zero step, any nonzero offset would stay on the anchor strike, so such a leg is
        // rejected.
        if (TosMath.isZero(strike_step) && strike_offset != 0)
            return null;
        OptionSeries month = ic.getOptionSeriesMonth(anchor, exp_offset);
        if (month == null)
            return null;
        OptionPair result = null;
        double test_strike = anchor.getStrike();
        // An offset of 0 needs no intermediate strikes, so it counts as unambiguous from the
        // start.
        boolean has_unambiguous_strike = strike_offset == 0;
        int n = Math.abs(strike_offset);
        // Walks from the anchor strike one step per iteration. The result is overwritten each
        // time, so it ends as the lookup at offset × step from the anchor.
        for (int k = 0; k <= n; k++) {
            // When the offset is nonzero, the lookup at the anchor strike itself (k = 0) is
            // skipped and the walk simply moves on.
            if (!(strike_offset == 0 || test_strike != anchor.getStrike())) {
                test_strike += (strike_offset > 0 ? strike_step : -strike_step);
                continue;
            }
            result = month.findOptionPairByStrike(test_strike);
            // A found strike only counts when k is coprime to n. With anchor 100, step 5 and
            // offset 2, the pair at 105 (k = 1) must exist, while 110 (k = 2, gcd 2) cannot set
            // the flag, even though 110 is what is returned.
            if (result != null && GCDUtil.gcd(n, k) == 1)
                has_unambiguous_strike = true;
            test_strike += (strike_offset > 0 ? strike_step : -strike_step);
        }
        // Without a coprime hit, this step size gives no usable strike for the leg.
        if (!has_unambiguous_strike)
            return null;
        return result;
    }

    /**
     * Builds new legs, keeping each leg's type and quantity and scaling only its month and strike
     * offsets.
     */
    private static OrderTemplateLeg[] multiplyMonthsAndStrikes(OrderTemplateLeg[] legs, int month_multiplier, int strike_multiplier) {
        OrderTemplateLeg[] result = new OrderTemplateLeg[legs.length];
        for (int i = 0; i < legs.length; i++)
            result[i] = new OrderTemplateLeg(legs[i].getOptionType(), legs[i].getMonthSteps() * month_multiplier,
                    legs[i].getStrikeSteps() * strike_multiplier, legs[i].getQuantity());
        return result;
    }

    /**
     * Rebuilds only when a multiplier above 1 meets a nonzero offset, and then applies both
     * multipliers. VERTICAL scaled by (1,2) gets strike offsets (0,2) for calls and (0,-2) for
     * puts. The copy goes through the four-argument constructor, so it carries TDA whatever this
     * template's type is.
     */
    private OrderTemplate multiply(int month_multiplier, int strike_multiplier) {
        return ((month_multiplier > 1) && hasMonthStep()) || ((strike_multiplier > 1) && hasStrikeStep())
            ? new OrderTemplate(name, guiName, multiplyMonthsAndStrikes(call_legs, month_multiplier, strike_multiplier),
                multiplyMonthsAndStrikes(put_legs, month_multiplier, strike_multiplier))
            : this;
    }
}
