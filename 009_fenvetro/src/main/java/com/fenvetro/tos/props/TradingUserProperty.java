/*
 * Declares, as static constants, the user preference definitions for order entry and alerts. These
 * cover default quantity, quantity step and maximum quantity, stop type and order type for each
 * instrument kind. Each choice property pairs an array of display labels with an array of stored
 * values, index by index. Two private helpers derive those labels from the values, and the forex
 * helper also scales lot counts by a lot size. Static fields initialize in textual order, so
 * ORDER_DEFAULTS_KEYS comes last and collects keys from fields that are already built.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.props.AbstractProperty.Bool;
import com.fenvetro.tos.props.AbstractProperty.Int;
import com.fenvetro.tos.props.AbstractProperty.Str;
import com.fenvetro.tos.props.UserPropertyGuiName.ForexPriceIncrement;
import com.fenvetro.tos.props.UserPropertyGuiName.MarkCorpActions;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.enums.StopType.ASK;
import static com.fenvetro.tos.enums.StopType.BID;
import static com.fenvetro.tos.enums.StopType.BID_ASK;
import static com.fenvetro.tos.enums.StopType.MARK;
import static com.fenvetro.tos.enums.StopType.STD;
import static com.fenvetro.tos.props.UserPropertyGuiName.ALERT_FIELDS;
import static com.fenvetro.tos.props.UserPropertyGuiName.BOND_ORDER_QUANTITY_INCREMENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_BOND_ORDER_QUANTITY;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_FUND_ORDER_QUANTITY;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_ORDER_TYPE;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_QUANTITY;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_QUANTITY_OF_ORDERS;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_SPREAD_STOP_TYPE;
import static com.fenvetro.tos.props.UserPropertyGuiName.DEFAULT_STOP_TYPE;
import static com.fenvetro.tos.props.UserPropertyGuiName.EMAIL_ROLLOVER_STRATEGY_EVENTS;
import static com.fenvetro.tos.props.UserPropertyGuiName.EMAIL_TRADE;
import static com.fenvetro.tos.props.UserPropertyGuiName.E_MAIL;
import static com.fenvetro.tos.props.UserPropertyGuiName.FUND_ORDER_QUANTITY_INCREMENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.MARK_CORPORATE_ACTIONS;
import static com.fenvetro.tos.props.UserPropertyGuiName.MAXIMUM_QUANTITY_OF_ORDERS;
import static com.fenvetro.tos.props.UserPropertyGuiName.MINIMUM_PRICE_INCREMENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.OPPOSITE_ALERTS_ARE_SILENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.ORDER_QUANTITY_INCREMENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.QUANTITY_INCREMENT;
import static com.fenvetro.tos.props.UserPropertyGuiName.SOUND_ON_TRIGGER;
import static com.fenvetro.tos.props.UserPropertyGuiName.SWITCH_TO_ALERT_BOOK;
import static com.fenvetro.tos.props.UserPropertyGuiName.UNLIMITED;
import static com.fenvetro.tos.qdext.DoubleFormat.INTEGER_SEPARATORS;

public class TradingUserProperty {

    /**
     * Uses the three-argument constructor with Integer.MAX_VALUE and no option arrays, unlike the
     * quantity properties below.
     */
    public static final Int UNLIMITED_INT = new Int("UNLIMITED_INT", "Unlimited int stub", Integer.MAX_VALUE);

    /**
     * The values 1 and 29 equal the codes that MARK_CORP_ACTIONS stores for its EXP_OUT_1 and
     * EXP_OUT_2 options, but that property lists the literals rather than these constants, so a
     * change to one side must be copied to the other.
     */
    public static final int _1_EXP_OUT = 1;
    public static final int _2_EXP_OUT = 29;
    /**
     * Bond quantity and bond step share labels and values. Each label must sit at the same index
     * as its int, so "5000" at index 2 pairs with 5000, and the default 1000 is the first option.
     */
    public static final Int BOND_QUANTITY = new Int("BOND_QUANTITY", DEFAULT_BOND_ORDER_QUANTITY, 1000, 1,
        Integer.MAX_VALUE, true, new String[]{"1000", "2000", "5000", "10000"}, new int[]{1000, 2000, 5000, 10000});
    public static final Int BOND_QUANTITY_STEP = new Int("BOND_QUANTITY_STEP", BOND_ORDER_QUANTITY_INCREMENT, 1000, 1, Integer.MAX_VALUE, true, new String[] {"1000", "2000", "5000", "10000"}, new int[] {1000, 2000, 5000, 10000});
    /**
     * Fund properties follow the bond pattern with a tenth of the amounts: default 100, options
     * 100 through 1000.
     */
    public static final Int FUND_QUANTITY = new Int("FUND_QUANTITY",DEFAULT_FUND_ORDER_QUANTITY, 100, 1,
        Integer.MAX_VALUE, true, new String[] {"100", "200", "500", "1000"},
        new int[] {100, 200, 500, 1000});
    public static final Int FUND_QUANTITY_STEP = new Int("FUND_QUANTITY_STEP", FUND_ORDER_QUANTITY_INCREMENT, 100, 1,
        Integer.MAX_VALUE, true, new String[] {"100", "200", "500", "1000"},
        new int[] {100, 200, 500, 1000});
    /**
     * Built through createStockQuantityProperty, so the labels are produced from the values; 1000
     * is shown as INTEGER_SEPARATORS formats it rather than as a hand-written string.
     */
    public static final Int STOCK_QUANTITY = createStockQuantityProperty("STOCK_QUANTITY", DEFAULT_QUANTITY_OF_ORDERS,
        100, new int[] {100, 200, 500, 1000});
    /**
     * Integer.MAX_VALUE is both the default and the first option, and the helper labels that entry
     * UNLIMITED instead of printing the number.
     */
    public static final Int STOCK_MAX_QUANTITY = createStockQuantityProperty("STOCK_MAX_QUANTITY",
        MAXIMUM_QUANTITY_OF_ORDERS, Integer.MAX_VALUE, new int[] {Integer.MAX_VALUE, 2000, 5000, 10000, 50000});
    public static final Int STOCK_QUANTITY_STEP = createStockQuantityProperty("STOCK_QUANTITY_STEP",
        ORDER_QUANTITY_INCREMENT, 100, new int[] { 100, 200, 500, 1000 });
    /**
     * The GUI name is qualified because the simple name POSITION_PERCENT_MAX_QUANTITY here would
     * refer to this field inside its own initializer, which Java rejects.
     */
    public static final Int POSITION_PERCENT_MAX_QUANTITY = Int.create("POSITION_PERCENT_MAX_QUANTITY",
        UserPropertyGuiName.POSITION_PERCENT_MAX_QUANTITY,
        1, 0, 1);
    public static final Int FUTURE_QUANTITY = new Int("FUTURE_QUANTITY", DEFAULT_QUANTITY_OF_ORDERS, 1,
        1, Integer.MAX_VALUE, true, new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    public static final Int FUTURE_QUANTITY_STEP = new Int("FUTURE_QUANTITY_STEP", ORDER_QUANTITY_INCREMENT, 1, 1,
        Integer.MAX_VALUE,
        true, new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    /**
     * Hand-built counterpart of the stock maximum: UNLIMITED at index 0 pairs with
     * Integer.MAX_VALUE, followed by 20, 50, 100 and 500.
     */
    public static final Int FUTURE_MAX_QUANTITY = new Int("FUTURE_MAX_QUANTITY", MAXIMUM_QUANTITY_OF_ORDERS, Integer.MAX_VALUE, 1, Integer.MAX_VALUE,
        true, new String[] {UNLIMITED, "20", "50", "100", "500"}, new int[] {Integer.MAX_VALUE, 20, 50, 100, 500});
    /**
     * The default 10 is the last listed option, while the option step below defaults to 1.
     */
    public static final Int OPTION_QUANTITY = new Int("OPTION_QUANTITY", DEFAULT_QUANTITY_OF_ORDERS, 10, 1,
        Integer.MAX_VALUE,
        true, new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    public static final Int OPTION_QUANTITY_STEP = new Int("OPTION_QUANTITY_STEP", ORDER_QUANTITY_INCREMENT, 1, 1,
        Integer.MAX_VALUE,
        true, new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    public static final Int OPTION_MAX_QUANTITY = new Int("OPTION_MAX_QUANTITY", MAXIMUM_QUANTITY_OF_ORDERS, Integer.MAX_VALUE, 1,
        Integer.MAX_VALUE, true,
        new String[] {UNLIMITED, "20", "50", "100", "500"}, new int[] {Integer.MAX_VALUE, 20, 50, 100, 500});
    /**
     * The future option trio repeats the option trio's defaults and option lists under its own
     * keys.
     */
    public static final Int FUTURE_OPTION_QUANTITY = new Int("FUTURE_OPTION_QUANTITY",
        DEFAULT_QUANTITY_OF_ORDERS, 10, 1, Integer.MAX_VALUE, true,
        new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    public static final Int FUTURE_OPTION_QUANTITY_STEP = new Int("FUTURE_OPTION_QUANTITY_STEP",
        ORDER_QUANTITY_INCREMENT, 1, 1, Integer.MAX_VALUE,
        true, new String[] {"1", "2", "5", "10"}, new int[] {1, 2, 5, 10});
    public static final Int FUTURE_OPTION_MAX_QUANTITY = new Int("FUTURE_OPTION_MAX_QUANTITY",
        MAXIMUM_QUANTITY_OF_ORDERS, Integer.MAX_VALUE, 1, Integer.MAX_VALUE,
        true, new String[] {UNLIMITED, "20", "50", "100", "500"}, new int[] {Integer.MAX_VALUE, 20, 50, 100, 500});

    /**
     * The default is given as an id, matching the second array; users pick from localized names
     * while the property keeps the id found at the same index.
     */
    public static final Str STOCK_STOP_TYPE = Str.createByPreDefinedOptions(
        "STOCK_STOP_TYPE", DEFAULT_STOP_TYPE,
        StopType.STD.getId(),
        new String[] {STD.getLocalizedGuiName(), BID_ASK.getLocalizedGuiName(), MARK.getLocalizedGuiName()},
        new String[] {STD.getId(), BID_ASK.getId(), MARK.getId()});

    public static final Str FUTURE_STOP_TYPE = Str.createByPreDefinedOptions(
        "FUTURE_STOP_TYPE", DEFAULT_STOP_TYPE,
        STD.getId(),
        new String[] {STD.getLocalizedGuiName(), BID_ASK.getLocalizedGuiName(), MARK.getLocalizedGuiName()},
        new String[] {STD.getId(), BID_ASK.getId(), MARK.getId()});

    /**
     * Forex alone adds BID and ASK, giving five stop choices where the other instruments have
     * three.
     */
    public static final Str FOREX_STOP_TYPE = Str.createByPreDefinedOptions(
        "FOREX_STOP_TYPE", DEFAULT_STOP_TYPE,
        STD.getId(),
        new String[] {STD.getLocalizedGuiName(), BID_ASK.getLocalizedGuiName(), BID.getLocalizedGuiName(),
            ASK.getLocalizedGuiName(), MARK.getLocalizedGuiName()},
        new String[] {STD.getId(), BID_ASK.getId(), BID.getId(), ASK.getId(), MARK.getId()});

    public static final Str OPTION_STOP_TYPE = Str.createByPreDefinedOptions(
        "OPTION_STOP_TYPE", DEFAULT_STOP_TYPE,
        STD.getId(),
        new String[] {STD.getLocalizedGuiName(), BID_ASK.getLocalizedGuiName(), MARK.getLocalizedGuiName()},
        new String[] {STD.getId(), BID_ASK.getId(), MARK.getId()});

    /**
     * The alert settings are plain properties with no option arrays; only the sound and
     * silent-opposite flags default to true.
     */
    public static final Str ALERT_TEMPLATE = Str.create("ALERT_TEMPLATE",
        ALERT_FIELDS,
        "");
    public static final Bool ALERT_TRADE = Bool.create("ALERT_TRADE", EMAIL_TRADE, false);
    public static final Str ALERT_EMAIL = Str.create("ALERT_EMAIL", E_MAIL, "");
    public static final Bool ALERT_SOUND = Bool.create("ALERT_SOUND", SOUND_ON_TRIGGER, true);
    public static final Bool ALERT_SILENT_OPPOSITE = Bool.create("ALERT_SILENT_OPPOSITE",
        OPPOSITE_ALERTS_ARE_SILENT, true);
    public static final Bool ALERT_SWITCH_TO_ALERT_BOOK = Bool.create("ALERT_SWITCH_TO_ALERT_BOOK",
        SWITCH_TO_ALERT_BOOK, false);

    public static final Bool ALERT_ROLLOVER_STRATEGY_EVENTS = Bool.create("ALERT_ROLLOVER_STRATEGY_EVENTS",
        EMAIL_ROLLOVER_STRATEGY_EVENTS, false);

    /**
     * Qualified for the same reason as POSITION_PERCENT_MAX_QUANTITY: the unqualified name would
     * be this field referring to itself in its initializer.
     */
    public static final Bool STOCK_MPV_ROUNDING = Bool.create("STOCK_MPV_ROUNDING", UserPropertyGuiName.STOCK_MPV_ROUNDING, false);

    /**
     * Builds a stock quantity property from values alone. It passes the same 1 and
     * Integer.MAX_VALUE pair that the hand-built quantity properties use, and reuses the caller's
     * values array as the stored values.
     */
    private static Int createStockQuantityProperty(@NonNls String key, String guiName, int defValue, int[] values) {
        String[] guiOptions = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Integer.MAX_VALUE gets the UNLIMITED label; any other value, such as 2000, is
            // formatted with INTEGER_SEPARATORS.
            guiOptions[i] = values[i] != Integer.MAX_VALUE ? INTEGER_SEPARATORS.format(values[i]) : UNLIMITED;
        }
        return new Int(key, guiName, defValue, 1, Integer.MAX_VALUE, true, guiOptions, values);
    }

    /**
     * The key DEFAULT_SIMPLE_STOCK differs from the field name, so settings are found by this
     * string. Stored values are enum name() strings, and the default LIMIT appears in the list.
     */
    public static final Str STOCK_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_STOCK",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {
            OrderType.MARKET.getGuiName(),
            OrderType.LIMIT.getGuiName(),
            OrderType.STOP.getGuiName(),
            OrderType.STOPLIMIT.getGuiName(),
            OrderType.TRAILSTOP.getGuiName(),
            OrderType.TRAILSTOPLIMIT.getGuiName(),
            OrderType.MOC.getGuiName(),
            OrderType.LOC.getGuiName(),
        },
        new String[] {
            OrderType.MARKET.name(),
            OrderType.LIMIT.name(),
            OrderType.STOP.name(),
            OrderType.STOPLIMIT.name(),
            OrderType.TRAILSTOP.name(),
            OrderType.TRAILSTOPLIMIT.name(),
            OrderType.MOC.name(),
            OrderType.LOC.name(),
        });

    /**
     * Offers the same eight order types as stocks, including MOC and LOC.
     */
    public static final Str OPTION_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_OPTION",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {
            OrderType.MARKET.getGuiName(),
            OrderType.LIMIT.getGuiName(),
            OrderType.STOP.getGuiName(),
            OrderType.STOPLIMIT.getGuiName(),
            OrderType.TRAILSTOP.getGuiName(),
            OrderType.TRAILSTOPLIMIT.getGuiName(),
            OrderType.MOC.getGuiName(),
            OrderType.LOC.getGuiName(),
        },
        new String[] {
            OrderType.MARKET.name(),
            OrderType.LIMIT.name(),
            OrderType.STOP.name(),
            OrderType.STOPLIMIT.name(),
            OrderType.TRAILSTOP.name(),
            OrderType.TRAILSTOPLIMIT.name(),
            OrderType.MOC.name(),
            OrderType.LOC.name(),
        });

    /**
     * Futures drop MOC and LOC, leaving six types.
     */
    public static final Str FUTURE_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_FUTURE",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {
            OrderType.MARKET.getGuiName(),
            OrderType.LIMIT.getGuiName(),
            OrderType.STOP.getGuiName(),
            OrderType.STOPLIMIT.getGuiName(),
            OrderType.TRAILSTOP.getGuiName(),
            OrderType.TRAILSTOPLIMIT.getGuiName()
        },
        new String[] {
            OrderType.MARKET.name(),
            OrderType.LIMIT.name(),
            OrderType.STOP.name(),
            OrderType.STOPLIMIT.name(),
            OrderType.TRAILSTOP.name(),
            OrderType.TRAILSTOPLIMIT.name()
        });

    /**
     * Only LIMIT is offered, so the default is also the sole choice.
     */
    public static final Str FUTURE_OPTION_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_FUTURE_OPTION",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {OrderType.LIMIT.getGuiName()},
        new String[] {OrderType.LIMIT.name()}
        );

    /**
     * Forex offers four types: market, limit, stop and trailing stop, without the stop-limit
     * variants.
     */
    public static final Str FOREX_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_FOREX",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {
            OrderType.MARKET.getGuiName(),
            OrderType.LIMIT.getGuiName(),
            OrderType.STOP.getGuiName(),
            OrderType.TRAILSTOP.getGuiName()
        },
        new String[] {
            OrderType.MARKET.name(),
            OrderType.LIMIT.name(),
            OrderType.STOP.name(),
            OrderType.TRAILSTOP.name()
        });

    /**
     * Spreads offer the same six types as futures.
     */
    public static final Str SPREAD_ORDER_TYPE = Str.createByPreDefinedOptions(
        "DEFAULT_SIMPLE_SPREAD",
        DEFAULT_ORDER_TYPE,
        OrderType.LIMIT.name(),
        new String[] {
            OrderType.MARKET.getGuiName(),
            OrderType.LIMIT.getGuiName(),
            OrderType.STOP.getGuiName(),
            OrderType.STOPLIMIT.getGuiName(),
            OrderType.TRAILSTOP.getGuiName(),
            OrderType.TRAILSTOPLIMIT.getGuiName()
        },
        new String[] {
            OrderType.MARKET.name(),
            OrderType.LIMIT.name(),
            OrderType.STOP.name(),
            OrderType.STOPLIMIT.name(),
            OrderType.TRAILSTOP.name(),
            OrderType.TRAILSTOPLIMIT.name()
        });


    /**
     * Same three stop choices as stocks, but under the DEFAULT_SPREAD_STOP_TYPE GUI name and
     * outside ORDER_DEFAULTS_KEYS.
     */
    public static final Str SPREAD_STOP_TYPE = Str.createByPreDefinedOptions(
        "SPREAD_STOP_TYPE", DEFAULT_SPREAD_STOP_TYPE,
        StopType.STD.getId(),
        new String[] {STD.getLocalizedGuiName(), BID_ASK.getLocalizedGuiName(), MARK.getLocalizedGuiName()},
        new String[] {STD.getId(), BID_ASK.getId(), MARK.getId()});

    /**
     * The default 28 pairs with the WEEKS_4 label at index 2, and the values run upward as 0, 1,
     * 28, 29, 56. This call passes false where the quantity properties pass true.
     */
    public static final Int MARK_CORP_ACTIONS = Int.create("MARK_CORP_ACTIONS", MARK_CORPORATE_ACTIONS,
        28, 0, Integer.MAX_VALUE, false,
        new String[] {MarkCorpActions.NEVER, MarkCorpActions.EXP_OUT_1, MarkCorpActions.WEEKS_4, MarkCorpActions.EXP_OUT_2, MarkCorpActions.WEEKS_8},
        new int[] {0, 1, 28, 29, 56});

    /**
     * Forex quantities are given in lots; the helper multiplies each lot count by
     * ForexFeed.STANDARD.getLotSize(), which is read once during class initialization.
     */
    public static final AbstractProperty.Int FOREX_QUANTITY = createForexQuantityProperty("FOREX_QUANTITY",
        DEFAULT_QUANTITY, ForexFeed.STANDARD.getLotSize(), 1, new int[] {1, 2, 5, 10});
    public static final AbstractProperty.Int FOREX_QUANTITY_STEP = createForexQuantityProperty("FOREX_QUANTITY_STEP",
        QUANTITY_INCREMENT, ForexFeed.STANDARD.getLotSize(), 1, new int[] {1, 2, 5, 10});
    /**
     * A default of Integer.MAX_VALUE makes the helper use its capped maximum, so the default
     * matches the first, UNLIMITED option.
     */
    public static final AbstractProperty.Int FOREX_MAX_QUANTITY = createForexQuantityProperty("FOREX_MAX_QUANTITY",
        MAXIMUM_QUANTITY_OF_ORDERS, ForexFeed.STANDARD.getLotSize(), Integer.MAX_VALUE,
        new int[] {Integer.MAX_VALUE, 20, 50, 100, 500});
    /**
     * The default of 1 matches the first of the helper's two options, 1 and 10.
     */
    public static final AbstractProperty.Int FOREX_PRICE_INCREMENT = createForexPriceIncrementProperty("FOREX_MINIMUM_PRICE_INCREMENT", MINIMUM_PRICE_INCREMENT, 1);

    /**
     * Always offers exactly two options, stored as 1 and 10 with the PIP_1_10 and PIP_1 labels.
     * The arguments after the default are 1 and 10, the smallest and largest stored values.
     */
    private static AbstractProperty.Int createForexPriceIncrementProperty(@NonNls String key, String guiName, int defValue) {
        return AbstractProperty.Int.create(key, guiName,
            defValue, 1, 10, false,
            new String[] {ForexPriceIncrement.PIP_1_10, ForexPriceIncrement.PIP_1}, new int[] {1, 10});
    }

    /**
     * lotSize must be non-zero, because the maxValue calculation divides by it; the caller's
     * lotQtys array is only read, and new arrays hold the scaled values and labels.
     */
    private static AbstractProperty.Int createForexQuantityProperty(@NonNls String key, String guiName, int lotSize, int def, int[] lotQtys) {
        int[] values = new int[lotQtys.length];
        String[] guiOptions = new String[lotQtys.length];
        // largest multiple of lotSize that still fits in an int
        int maxValue = lotSize * (Integer.MAX_VALUE / lotSize);
        // Each lot count becomes a unit quantity and its label in one pass, keeping both arrays
        // index-aligned with lotQtys.
        for (int i = 0; i < lotQtys.length; i++) {
            int qty = lotQtys[i];
            // With a lot size of 1000, a count of 5 stores 5000. Integer.MAX_VALUE is not
            // multiplied; it maps to maxValue, 2147483000 for that lot size.
            values[i] = qty != Integer.MAX_VALUE ? lotQtys[i] * lotSize : maxValue;
            // The label test uses the original lot count, so only the unlimited entry shows
            // UNLIMITED, and the rest show the scaled value, such as 5000, formatted.
            guiOptions[i] = lotQtys[i] != Integer.MAX_VALUE ? INTEGER_SEPARATORS.format(values[i]) : UNLIMITED;
        }
        // The default goes through the same mapping as the options, so an unlimited default lands
        // on maxValue.
        int defValue = def != Integer.MAX_VALUE ? def * lotSize : maxValue;
        // lotSize is passed twice and maxValue once, through the nine-argument constructor rather
        // than the eight-argument form the other quantity properties use.
        return new AbstractProperty.Int(key, guiName, defValue,
            lotSize, maxValue, lotSize, true, guiOptions, values);
    }

    /**
     * This set must stay below every field it reads, since static fields initialize in textual
     * order and an earlier field would still be null here. Set.of also throws on a null or
     * duplicate element, so all 26 keys must differ.
     */
    public static final Set<String> ORDER_DEFAULTS_KEYS = Set.of(
        STOCK_ORDER_TYPE.getKey(),
        STOCK_STOP_TYPE.getKey(),
        STOCK_MAX_QUANTITY.getKey(),
        STOCK_QUANTITY.getKey(),
        STOCK_QUANTITY_STEP.getKey(),
        STOCK_MPV_ROUNDING.getKey(),

        OPTION_ORDER_TYPE.getKey(),
        OPTION_STOP_TYPE.getKey(),
        OPTION_QUANTITY.getKey(),
        OPTION_MAX_QUANTITY.getKey(),
        OPTION_QUANTITY_STEP.getKey(),

        FUTURE_ORDER_TYPE.getKey(),
        FUTURE_STOP_TYPE.getKey(),
        FUTURE_QUANTITY.getKey(),
        FUTURE_MAX_QUANTITY.getKey(),
        FUTURE_QUANTITY_STEP.getKey(),

        FUTURE_OPTION_ORDER_TYPE.getKey(),
        FUTURE_OPTION_MAX_QUANTITY.getKey(),
        FUTURE_OPTION_QUANTITY.getKey(),
        FUTURE_OPTION_QUANTITY_STEP.getKey(),

        FOREX_ORDER_TYPE.getKey(),
        FOREX_STOP_TYPE.getKey(),
        FOREX_MAX_QUANTITY.getKey(),
        FOREX_QUANTITY.getKey(),
        FOREX_QUANTITY_STEP.getKey(),
        FOREX_PRICE_INCREMENT.getKey()
    );
}
