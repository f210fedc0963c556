/*
 * Validates the orders of an edited group and prepares orders before they are shown or sent.
 * verifyAndMakeCopies and verifyAndGetFirstError both run one check pass, and the first
 * InvalidStructureException ends it. The pass copies each order into an OrderDataNode, normalizes
 * and verifies the copy, marks the group, and then checks links between orders such as OCO, pairs,
 * replaced orders and trigger orders. Other entry points clamp quantities to user limits and fall
 * back to manual quantity when a linked quantity is not permitted. They also recompute predicted
 * linked quantities for an account and reset exchange, time-in-force and special instruction to
 * values the order's editing helper allows. The shared helperProvider field supplies the
 * OrderEditingHelper for each order throughout.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModelHelper;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static-only holder whose private constructor blocks instances. The localized messages below are
 * resolved once, when the class loads, and String.format fills their placeholders at the places
 * that throw.
 */
public class OrderEditorUtil {
    // Quantity
    private static final String QUANTITY_LIMIT_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.QuantityLimitError",
        "Sorry, you exceed the quantity limit. The quantity of an order should be in range [-%1$s: %1$s].");
    /**
     * The limit message uses %1$s twice, so one formatted maximum fills both ends of the range; a
     * limit formatted as 500 reads [-500: 500]. The hint is appended only when verifyQty is told
     * the limit comes from a user setting.
     */
    private static final String QUANTITY_LIMIT_ERROR_HINT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.QuantityLimitErrorHint",
        "To change this settings go to Setup -> Order Defaults tab.");
    /**
     * Used by checkExercise, which rejects exercise spreads whose first-leg quantity is positive.
     */
    private static final String QUANTITY_FOR_EXERCISE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.QuantityForExerciseError",
        "Quantity for exercise order can't be greater than 0");
    /**
     * Filled with the id of a reference or trigger order that could not be found.
     */
    private static final String ORDER_NOT_FOUND_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.OrderNotFoundError",
        "O#%d is not found.");
    private static final String ORDER_CANNON_BE_REPLACED_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.OrderCannonBeReplacedError",
        "O#%d cannot be replaced.");

    // Linked quantity
    private static final String NO_POSITION_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.NoPositionError",
        "You have no existing position in this Security.");
    /**
     * Thrown only for percentage links without wait conditions, when the position for the order's
     * instrument reports itself as boxed.
     */
    private static final String BOXED_POSITION_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.BoxedPositionError",
        "Percentage quantity link orders are not supported for boxed positions.");
    private static final String BAD_POSITION_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.BadPositionError",
        "You have no enough position in this Security.");
    private static final String WRONG_DV_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.WrongDvError",
        "Instrument DV is NaN or zero");
    private static final String AMOUNT_BELOW_LIMIT_PRICE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.AmountBelowLimitPriceError",
        "Dollar amount must be above the current limit price.");
    private static final String AMOUNT_BELOW_LIMIT_COST_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.AmountBelowLimitCostError",
        "Dollar amount must be above limit cost.");
    private static final String NO_QUOTES_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.NoQuotesError",
        "Amount orders cannot be placed for securities without a current quote");
    private static final String AMOUNT_BELOW_MARKET_PRICE_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.AmountBelowMarketPriceError",
        "Dollar amount must be above the current market price.");
    private static final String AMOUNT_BELOW_MARKET_COST_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.AmountBelowMarketCostError",
        "Dollar amount must be above current market cost.");
    /**
     * These three account messages are chosen by verifyLinkedQtyOrderAccount from the order's link
     * type when no single real account is selected.
     */
    private static final String PERCENTAGE_LINK_ACCOUNT_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.PercentageLinkAccountError",
        "For percentage quantity link orders a single account must be selected.");
    private static final String AMOUNT_LINK_ACCOUNT_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.AmountLinkAccountError",
        "For amount quantity link orders a single account must be selected.");
    private static final String QUANTITY_LINK_ACCOUNT_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.QuantityLinkAccountError",
        "For quantity link orders a single account must be selected.");

    // Security
    private static final String INSTRUMENT_ISNT_TRADING = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.InstrumentIsntTrading",
        "Instrument isn't trading: %s.");
    /**
     * The option variants are used when the unresolved instrument is an option, or when no
     * instrument with id 0 was found at all. The non-option message above them covers any other
     * instrument.
     */
    private static final String OPTION_ISNT_TRADING = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.OptionIsntTrading",
        "Option isn't trading: %s. \nPlease retry with a valid option class.");
    private static final String OPTION_ISNT_TRADING_EMPTY = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.OptionIsntTradingEmpty",
        "Option isn't trading. \nPlease retry with a valid option class.");

    /**
     * The first %s receives the order symbol, and the second receives the TTL that is not among
     * the permitted ones.
     */
    private static final String INVALID_TTL_ERROR = LocalizerHook.getString_u("userbase.oeditor.OrderEditorUtil.InvalidTtlError",
        "%s is not a valid %s order.");

    private OrderEditorUtil() {}

    /**
     * Runs the full check pass without any UI. Returns the first failure message, or null when
     * every check passes; the verified copies are discarded.
     */
    public static String verifyAndGetFirstError(ContextDescriptor cd, OrderGroupEntity group) {
        try {
            verifyAndMakeCopiesImpl(cd, group);
            return null;
        } catch (InvalidStructureException e) {
            return e.getMessage();
        }
    }

    /**
     * Runs the same check pass, but on failure shows an error dialog over parent and returns an
     * empty list instead of throwing.
     */
    public static List<OrderDataNode> verifyAndMakeCopies(ContextDescriptor cd, Component parent, OrderGroupEntity group) {
        try {
            return verifyAndMakeCopiesImpl(cd, group);
        } catch (InvalidStructureException e) {
            showError(parent, e);
            return Collections.emptyList();
        }
    }

    /**
     * Works in two phases. First, each order is checked and copied on its own. Then the whole set
     * of copies is marked and checked for relations between orders. The returned list holds the
     * copies, which the second phase may update with account keys and trigger times taken from
     * referenced orders.
     */
    private static List<OrderDataNode> verifyAndMakeCopiesImpl(ContextDescriptor cd, OrderGroupEntity group) throws InvalidStructureException {
        List<OrderDataNode> orders = group.getOrders();
        List<OrderDataNode> orders_copy = new ArrayList<OrderDataNode>();

        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        // Exercise quantities are checked on the original orders before any copying, so a positive
        // exercise quantity fails before any per-order work.
        checkExercise(orders);

        for (OrderData order : orders) {
            OrderEditingHelper editing_helper = helperProvider.getHelper(order);
            // Maps every underlying symbol seen in legs, entry conditions and cancel conditions to
            // its instrument class. A symbol that repeats is looked up again and overwrites the
            // same key.
            Map<String, InstrumentClass> symbol_ic = new HashMap<String, InstrumentClass>();

            for (OrderLeg leg : order.getLegs()) {
                String s = leg.getInstrument().getUnderlyingSymbol();
                symbol_ic.put(s, InstrumentAgent.getInstrumentClass(cd, s));
            }
            for (OrderCondition oc : order.getConditions()) {
                String symbol = oc.getInstrument().getUnderlyingSymbol();
                symbol_ic.put(symbol, InstrumentAgent.getInstrumentClass(cd, symbol));
            }
            for (OrderCondition oc : order.getCancelConditions()) {
                String symbol = oc.getInstrument().getUnderlyingSymbol();
                symbol_ic.put(symbol, InstrumentAgent.getInstrumentClass(cd, symbol));
            }

            // The failure message names an instrument whose id is 0. A leg is preferred over a
            // condition. Among legs, and separately among conditions, the last match wins because
            // the loops do not break, and a cancel condition overrides an entry condition.
            if (!editing_helper.validateOrderWithConditions(symbol_ic, false)) {
                OrderLeg leg = null;
                for(int i = 0; i < order.getLegsCount(); i++) {
                    if(order.getLeg(i).getInstrument().getInstrumentId() == 0) {
                        leg = order.getLeg(i);
                    }
                }

                OrderCondition cond = null;
                for (OrderCondition oc : order.getConditions()) {
                    if (oc.getInstrument().getInstrumentId() == 0) {
                        cond = oc;
                    }
                }

                for (OrderCondition oc : order.getCancelConditions()) {
                    if (oc.getInstrument().getInstrumentId() == 0) {
                        cond = oc;
                    }
                }

                Instrument inst = leg != null ? leg.getInstrument() : (cond != null ? cond.getInstrument() : null);
                String instMsg = inst != null ? inst.toString() : "";

                // Example: if only a cancel condition has id 0 and its instrument is not an
                // option, the generic text is formatted with that instrument's string. If nothing
                // has id 0, instMsg is empty and the option message without a name is used.
                String fullMsg = inst != null && !inst.isOption() ? String.format(INSTRUMENT_ISNT_TRADING, instMsg)
                                : instMsg.isEmpty() ? OPTION_ISNT_TRADING_EMPTY
                                : String.format(OPTION_ISNT_TRADING, instMsg);

                throw new InvalidStructureException(fullMsg);
            }

            // Legs are sorted before spread and type are corrected, and prices are corrected by
            // type before normalize. The linked-quantity and quantity-limit checks that follow
            // therefore see the corrected order.
            OrderDataNode order_copy = new OrderDataNode(order);

            order_copy.sortLegs();
            order_copy.correctSpreadAndType();
            order_copy.correctPricesByType();
            order_copy.normalize();

            verifyLinkedQtyOrder(cd, order_copy);
            order_copy.verify(GlobalTimingConfigurationProperty.getTimingContext(cd),
                globalParameters.getMPVValidateEquity());
            order_copy.verifyCancelAndSubmitAtTimes();
            verifyOrderQty(cd, order_copy);

            orders_copy.add(order_copy);
        }

        // Group ids are assigned to the complete list of copies before the phase that compares
        // orders, because the marker, OCO and pair checks all take the whole list.
        group.getMarker().markOrders(orders_copy, OrderGroupIdProvider.DEFAULT, false);

        // Any failure in this second phase is stored in lastErrorForUnitTest and then rethrown to
        // the caller.
        try {
            group.getMarker().verify(orders_copy);
            OrderData.verifyOCO(orders_copy);
            OrderData.verifyPair(orders_copy);

            for (OrderData order : orders_copy) {
                // The order's TTL must be among those CDUtil returns for this context and this
                // order's helper.
                if (!CDUtil.getTTLsWithPermission(cd, helperProvider.getHelper(order)).contains(order.getTTL())) {
                    throw new InvalidStructureException(
                        String.format(INVALID_TTL_ERROR, order.getSymbol(), order.getTTL()));
                }

                // NG OMS replace orders find their target by external id in OrderAgent only. Other
                // orders with a nonzero reference id first try OrderAgent by order id and the
                // copies in this batch, then OrderAgent by reference id.
                if (order.isNgOms() && order.isReplace()) {
                    OrderData ref_order = OrderAgent.getOrderByExternalOrderId(
                        cd, order.getExternalRefOrderId());
                    if (ref_order == null) {
                        throw new InvalidStructureException(
                            String.format(ORDER_NOT_FOUND_ERROR, order.getRefOrderId()));
                    }

                    if (!ref_order.canBeReplaced()) {
                        throw new InvalidStructureException(
                            String.format(ORDER_CANNON_BE_REPLACED_ERROR, order.getExternalRefOrderId()));
                    }

                    order.verifyRefOrder(ref_order);
                } else if (order.getRefOrderId() != 0L) {
                    OrderData ref_order = getExistingOrNewOrder(cd, order.getRefOrderId(), orders_copy);
                    if (ref_order == null) {
                        ref_order = OrderAgent.getOrderByRefId(cd, order.getRefOrderId());
                    }
                    if (ref_order == null) {
                        throw new InvalidStructureException(String.format(ORDER_NOT_FOUND_ERROR, order.getRefOrderId()));
                    }
                    // The copy takes the account of the order it references, so verifyRefOrder and
                    // the later verify run with that account.
                    order.setAccountKey(ref_order.getAccountKey());

                    order.verifyRefOrder(ref_order);
                }

                // A trigger parent must be found in OrderAgent or among the copies; unlike
                // references, there is no fallback lookup by reference id. The child takes the
                // parent's account, and takes the parent's trigger time only when its own is 0.
                // Example: parent T and child 0 gives the child T, while a child with T2 keeps T2.
                if (order.getTriggerOrderId() != 0L) {
                    OrderData trigger_order = getExistingOrNewOrder(cd, order.getTriggerOrderId(), orders_copy);
                    if (trigger_order == null) {
                        throw new InvalidStructureException(
                            String.format(ORDER_NOT_FOUND_ERROR, order.getTriggerOrderId()));
                    }
                    order.setAccountKey(trigger_order.getAccountKey());

                    if (order.getTriggerTime() == 0L && trigger_order.getTriggerTime() != 0L)
                        order.setTriggerTime(trigger_order.getTriggerTime());

                    order.verifyTriggerOrder(trigger_order);
                }
                // verify runs again here because the account key and trigger time may have changed
                // above. The first run, in the per-order phase, happened before those values were
                // copied in.
                order.verify(GlobalTimingConfigurationProperty.getTimingContext(cd),
                    globalParameters.getMPVValidateEquity());
                order.verifyCancelAndSubmitAtTimes();
            }
        } catch (InvalidStructureException ise) {
            lastErrorForUnitTest = ise;
            throw ise;
        }

        return orders_copy;
    }

    /**
     * Uses the order's own account when its account id is nonzero, otherwise the current account
     * of the context.
     */
    public static void verifyLinkedQtyOrder(ContextDescriptor cd, OrderData order) throws InvalidStructureException {
        Account account = (order.getAccountId() != 0)
            ? AccountAgent.getAccount(cd, order.getAccountId())
            : AccountAgent.getCurrentAccount(cd);
        verifyLinkedQtyOrder(cd, order, account);
    }

    /**
     * Checks only orders with a non-manual link and at least one leg. A percentage link without
     * wait conditions needs a real, unboxed position. An amount link needs the amount to cover one
     * unit's price and cost, unless fractional quantity is allowed.
     */
    public static void verifyLinkedQtyOrder(ContextDescriptor cd, OrderData order, Account account) throws InvalidStructureException {
        if (order.getQuantityLink() == QuantityLink.MAN || order.getLegsCount() == 0)
            return;

        // The account is checked first, so a missing single account is reported before any
        // position or price problem.
        verifyLinkedQtyOrderAccount(order, account);

        if (order.getQuantityLink() == QuantityLink.POSITION_PERCENT) {
            boolean haveCondition =
                order.hasWaitConditions() ||
                    order.hasWaitStop() ||
                    order.hasWaitTrigger();

            if (haveCondition) {
                // conditional percentage orders are allowed, no additional verification
            } else {
                if (isBoxedPosition(account, order))
                    throw new InvalidStructureException(BOXED_POSITION_ERROR);
                if (Double.isNaN(order.getPositionBalance()) || TosMath.isZero(order.getPositionBalance()))
                    throw new InvalidStructureException(NO_POSITION_ERROR);
                    // Rejects a link whose share of the position comes to less than one unit,
                    // unless the platform check in Utils is true or fractional quantity is
                    // allowed. Example: a balance of 200 with an offset of 0.004 gives 0.8, which
                    // is below 1, so the error is thrown; an offset of 0.01 gives 2 and passes.
                    if (!Utils.isSchwabPlatform(cd) && TosMath.compare(Math.abs(order.getPositionBalance() * order.getQuantityOffset()), 1.0) < 0 && !order.allowFractionalQuantity())
                        throw new InvalidStructureException(BAD_POSITION_ERROR);
            }
        } else if (order.getQuantityLink() == QuantityLink.AMOUNT) {
            // Only the first leg's instrument supplies the DV and the market price.
            Instrument instrument = order.getLeg(0).getInstrument();

            // DV must be a nonzero number because it multiplies the price in the cost checks
            // below.
            if (Double.isNaN(instrument.getDV()) || TosMath.isZero(instrument.getDV()))
                throw new InvalidStructureException(WRONG_DV_ERROR);

            double limitPrice = order.getPrice();
            // A NaN or zero limit price makes the market price the reference. Without a quote the
            // order is rejected even when fractional quantity is allowed.
            if (Double.isNaN(limitPrice) || TosMath.isZero(limitPrice)) {
                double marketPrice = InstrumentPricing.DEFAULT.getPrice(instrument);
                if (Double.isNaN(marketPrice) || TosMath.isZero(marketPrice))
                    throw new InvalidStructureException(NO_QUOTES_ERROR);
                
                // The absolute offset must reach both one unit's price and price times DV.
                // Example: an amount of 1000, a market price of 50 and a DV of 100 give a cost of
                // 5000, so the cost error is thrown even though 1000 exceeds 50.
                if (!order.allowFractionalQuantity()) {
                	if (TosMath.compare(Math.abs(order.getQuantityOffset()), marketPrice) < 0)
                        throw new InvalidStructureException(AMOUNT_BELOW_MARKET_PRICE_ERROR);
                    if (TosMath.compare(Math.abs(order.getQuantityOffset()), marketPrice * instrument.getDV()) < 0)
                        throw new InvalidStructureException(AMOUNT_BELOW_MARKET_COST_ERROR);
                }
            } else {
                // Applies the same two thresholds using the limit price, with the cost taken as
                // limit price times order.getDV(). Example: an amount of 300, a limit of 2.5 and a
                // DV of 100 give a cost of 250, so both checks pass.
                if (!order.allowFractionalQuantity()) {
                	if (TosMath.compare(Math.abs(order.getQuantityOffset()), limitPrice) < 0)
                        throw new InvalidStructureException(AMOUNT_BELOW_LIMIT_PRICE_ERROR);
                    if (TosMath.compare(Math.abs(order.getQuantityOffset()), limitPrice * order.getDV()) < 0)
                        throw new InvalidStructureException(AMOUNT_BELOW_LIMIT_COST_ERROR);
                }
            }
        }
    }

    /**
     * A missing position for the underlying counts as not boxed. Otherwise the balance for the
     * order's own instrument inside that position decides.
     */
    private static boolean isBoxedPosition(Account account, OrderData order) {
        Position position = account.getPosition(order.getUnderlyingSymbol());
        if (position == null)
            return false;
        Balance balance = position.getBalanceForInstrument(order.getInstrument());
        return balance != null && balance.isBoxed();
    }

    /**
     * Account ids -1 and 0 both fail. The message is chosen by link type, with the generic link
     * message for any link other than percent or amount.
     */
    public static void verifyLinkedQtyOrderAccount(OrderData order, Account account) throws InvalidStructureException {
        if (account.getAccountId() == -1 || account.getAccountId() == 0)
            throw new InvalidStructureException(
                order.getQuantityLink() == QuantityLink.POSITION_PERCENT
                    ? PERCENTAGE_LINK_ACCOUNT_ERROR
                    : order.getQuantityLink() == QuantityLink.AMOUNT
                        ? AMOUNT_LINK_ACCOUNT_ERROR
                        : QUANTITY_LINK_ACCOUNT_ERROR);
    }

    /**
     * Manual orders check every leg against the maximum for that leg's instrument rules set.
     * Linked orders check only the offset, against the maximum for the first leg's rules set and
     * the link type. A linked order with no legs is not checked.
     */
    public static void verifyOrderQty(ContextDescriptor cd, OrderData order) throws InvalidStructureException {
        OrderEditingHelper helper = OrderEditorUtil.helperProvider.getHelper(order);

        if (order.getQuantityLink() == QuantityLink.MAN) {
            for (int i = 0; i < order.getLegsCount(); i++) {
                OrderLeg orderLeg = order.getLeg(i);
                double legQty = orderLeg.getQuantity();

                OrderRulesSet rulesSet = OrderRulesSet.valueOf(orderLeg.getInstrument());
                double maxValue = UserProperties.get(cd, helper.getMaxQuantityProperty(rulesSet, order.getQuantityLink()));

                // The three-argument overload passes true, so the settings hint is appended to the
                // message.
                verifyQty(legQty, maxValue, DoubleFormat.INTEGER_SEPARATORS);
            }
        } else if (order.getLegsCount() > 0) {
            OrderRulesSet rulesSet = OrderRulesSet.valueOf(order.getLeg(0).getInstrument());
            double maxValue = UserProperties.get(cd, helper.getMaxQuantityProperty(rulesSet, order.getQuantityLink()));
            // Linked offsets are formatted with the link's own number format and get no settings
            // hint.
            verifyQty(order.getQuantityOffset(), maxValue, order.getQuantityLink().getDoubleFormat(), false);
        }
    }

    public static void verifyQty(double qty, double maxQty, DoubleFormat format) throws InvalidStructureException {
        verifyQty(qty, maxQty, format, true);
    }

    /**
     * Accepts qty in [-maxQty, maxQty] with both bounds included. Example: with a maxQty of 500,
     * -500 and 500 pass, but 500.5 fails with a range formatted by the given format. A NaN qty
     * passes because both comparisons are false.
     */
    public static void verifyQty(double qty, double maxQty, DoubleFormat format, boolean isChangedMaxQty) throws InvalidStructureException {
        if (qty < -maxQty || qty > maxQty) {
            String error = String.format(QUANTITY_LIMIT_ERROR, format.format(maxQty));
            if (isChangedMaxQty)
                error += "\n" + QUANTITY_LIMIT_ERROR_HINT;

            throw new InvalidStructureException(error);
        }
    }

    /**
     * A null list is accepted without checks. Exercise orders need a first-leg quantity of zero or
     * less: 1 fails, while 0 and -1 pass.
     */
    private static void checkExercise(List<? extends OrderData> orders) throws InvalidStructureException {
        if (orders == null) {
            return;
        }

        for (OrderData order : orders) {
            if (isExercise(order) && order.getLeg(0).getQuantity() > 0) {
                throw new InvalidStructureException(QUANTITY_FOR_EXERCISE_ERROR);
            }
        }
    }

    /**
     * Exercise orders are recognized here by spread, while hasExerciseOrder checks the order type
     * instead.
     */
    private static boolean isExercise(OrderData order) {
        return order.getSpread() == Spread.EXERCISE_CASH ||
            order.getSpread() == Spread.EXERCISE_STOCK ||
            order.getSpread() == Spread.EXERCISE_FUTURE;
    }

    /**
     * Positive ids are looked up in OrderAgent first. If that finds nothing, or for negative ids,
     * the batch is searched by getOrderId. An id of 0 always yields null. Example: -2 skips
     * OrderAgent and returns the copy whose order id is -2, if there is one.
     */
    private static OrderData getExistingOrNewOrder(ContextDescriptor cd, long order_id,
        Collection<OrderDataNode> orders
    ) {
        if (order_id > 0) {
            OrderData order = OrderAgent.getOrder(cd, order_id);
            if (order != null) {
                return order;
            }
        }

        if (order_id != 0) {
            for (OrderData order : orders) {
                if (order.getOrderId() == order_id) {
                    return order;
                }
            }
        }

        return null;
    }

    /**
     * Holds the last failure from the second verification phase. Each failure overwrites it, and
     * this class never clears it.
     */
    public static InvalidStructureException lastErrorForUnitTest;

    /**
     * Wraps the failure text in the confirmation dialog's rejection message, records the result in
     * messageForUnitText, and passes it to Dialogs.showErrorLater.
     */
    private static void showError(Component parent, InvalidStructureException ise) {
        String message = String.format(OrderConfirmationDialog.SYSTEM_DIDNT_ACCEPT_ORDER,
            ise.getMessage());

        messageForUnitText = message;
        Dialogs.showErrorLater(parent, message);
    }

    /**
     * Public and non-final, so every helper lookup in this class goes through whichever provider
     * is assigned at the time of the call.
     */
    public static OrderEditingHelperProvider helperProvider = OrderEditingHelperProvider.getInstance();

    public static String messageForUnitText;

    /**
     * The order of steps matters. Invalid links are reset to manual first, then a manual fallback
     * value is stored for nodes that keep a link, and only then are predicted quantities computed
     * for the current account. Orders just reset to manual are therefore skipped by the
     * prediction.
     */
    public static void prepareLinkedQuantityOrders(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        setManualQuantityForInvalidOrders(cd, orders);
        saveManualQuantityOffsetStoredValue(cd, orders);
        Account account = AccountAgent.getCurrentAccount(cd);
        updatePredictedQuantityOfLinkedQtyOrders(account, orders);
    }

    /**
     * An order keeps its link only when the user's passport allows linked-quantity orders and its
     * helper lists that link. Any other linked order is switched to manual with the default
     * quantity, signed by its side.
     */
    public static void setManualQuantityForInvalidOrders(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        boolean isLinkedQtyAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.PLACE_QTY_LINK_ORDERS);
        for (OrderData order: orders) {
            if (order.getQuantityLink() == QuantityLink.MAN)
                continue;

            OrderEditingHelper editingHelper = helperProvider.getHelper(order);
            List<QuantityLink> allowedQuantityLinks = editingHelper.getQuantityLinks();
            if (isLinkedQtyAllowed && allowedQuantityLinks.contains(order.getQuantityLink()))
                continue;

            // set default manual quantity with correct side
            int sideMultiplier = order.getOrderSide().getMultiplier();
            // Example: a default of 100 with a side multiplier of -1 gives -100, which is used
            // both as the quantity and as the manual offset.
            double quantity = sideMultiplier * getDefaultQuantity(cd, order);
            order.scaleLinkedQuantity(quantity, QuantityLink.MAN, quantity);
        }
    }

    private static void saveManualQuantityOffsetStoredValue(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        for (OrderData order: orders) {
            // Only OrderDataNode instances can store the value, so other OrderData implementations
            // are skipped.
            if (order instanceof OrderDataNode && order.getQuantityLink() != QuantityLink.MAN) {
                int sideMultiplier = order.getOrderSide().getMultiplier();
                double storedManualQuantity = sideMultiplier * getDefaultQuantity(cd, order);
                ((OrderDataNode) order).saveQuantityOffsetStoredValue(QuantityLink.MAN, storedManualQuantity);
            }
        }
    }

    /**
     * Updates predicted quantity of all orders with non-manual quantity link.
     * @return an affected orders
     */
    public static <T extends OrderData> List<T> updatePredictedQuantityOfLinkedQtyOrders(Account account, Collection<T> orders) {
        // A null, fake or unselected account (id -1 or 0) gives an empty list and changes nothing.
        // Otherwise each linked order with legs gets its prediction through its helper, and the
        // orders are listed in iteration order.
        if (account == null || account.isFake() || account.getAccountId() == -1 || account.getAccountId() == 0)
            return Collections.emptyList();
        // The list is created only when the first order is affected, so a pass with no changes
        // returns the shared empty list.
        List<T> affectedOrders = null;
        for (T order : orders) {
            if (order.getQuantityLink() != QuantityLink.MAN && order.getLegsCount() > 0) {
                // there is new predicted quantity
                double predictedQuantity = OrderEditingModelHelper.predictQuantity(order, account, order.getQuantityLink(), order.getQuantityOffset());
                helperProvider.getHelper(order).setLinkedQuantity(order.getQuantityLink(), order.getQuantityOffset(), predictedQuantity);
                if (affectedOrders == null)
                    affectedOrders = new ArrayList<>();
                affectedOrders.add(order);
            }
        }
        return affectedOrders != null ? affectedOrders : Collections.emptyList();
    }

    /**
     * Crypto rules sets use fixed defaults of 0.1 and 0.01. Others take the smaller of the user's
     * default quantity and maximum quantity; for example, a default of 200 with a maximum of 150
     * gives 150.
     */
    public static double getDefaultQuantity(ContextDescriptor cd, OrderData order) {
        OrderEditingHelper helper = helperProvider.getHelper(order);
        OrderRulesSet type = helper.getOrderRulesSet();
        if (type == OrderRulesSet.CRYPTO_BIG)
            return 0.1;
        if (type == OrderRulesSet.CRYPTO)
            return 0.01;
        return Math.min(
            UserProperties.get(cd, helper.getQuantityProperty(type)),
            UserProperties.get(cd, helper.getMaxQuantityProperty(type)));
    }

    /**
     * For manual links, scales the helper's presets by the ratio of the user's default quantity to
     * the property's built-in default, leaving crypto presets unchanged. Example: a user default
     * of 200 against a built-in 100 turns presets 1, 5 and 10 into 2, 10 and 20. Other links
     * return the helper's list as it is.
     */
    public static List<Double> getMultipliedPredefinedQuantities(ContextDescriptor cd,
        QuantityLink quantityLink, OrderEditingHelper helper)
    {
        List<Double> predefinedQuantities = helper.getPredefinedQuantities(quantityLink);

        if (quantityLink == QuantityLink.MAN) {
            OrderRulesSet type = helper.getOrderRulesSet();

            AbstractProperty.Int defaultQuantityProperty = helper.getQuantityProperty(type);

            double multiplier;
            if (type == OrderRulesSet.CRYPTO || type == OrderRulesSet.CRYPTO_BIG)
                multiplier = 1; // Do not modify values for crypto
            else
                multiplier = (double) UserProperties.get(cd, helper.getQuantityProperty(type)) / defaultQuantityProperty.getDefValue();

            // The helper's list is copied into a new ArrayList before scaling, and the scaled
            // result is wrapped as unmodifiable.
            predefinedQuantities = new ArrayList<Double>(predefinedQuantities);
            for (int i = 0; i < predefinedQuantities.size(); i++)
                predefinedQuantities.set(i, predefinedQuantities.get(i) * multiplier);

            predefinedQuantities = Collections.unmodifiableList(predefinedQuantities);
        }

        return predefinedQuantities;
    }

    /**
     * Returns at once for an empty collection. After the account-related preparation, each reset
     * replaces a value that the order's helper does not list, using BEST, DAY and NONE
     * respectively.
     */
    public static void prepareOrders(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        if (orders.isEmpty())
            return;
        prepareTDAOrders(cd, orders);
        // if exchange, ttl or special_instruction are incorrect, fix it
        fixExchange(orders);
        fixOrderTTL(orders);
        fixSpecialInstruction(orders);
    }

    /**
     * Skipped entirely in on-demand mode. Otherwise every order gets the current account's NG OMS
     * flag, and its helper receives the order's TTL. The helper comes from getOrderEditingHelper,
     * which uses the current account when the order has no defined account key.
     */
    private static void prepareTDAOrders(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        if (OnDemandModeProperty.KEY.isOnDemand(cd))
            return;
        markNgOmsOrders(cd, orders);
        orders.forEach(order -> OrderEditorUtil.getOrderEditingHelper(cd, order).setOrderTtl(order.getTTL()));
    }

    private static void fixExchange(Collection<? extends OrderData> orders) {
        for (OrderData order : orders) {
            if (!helperProvider.getHelper(order).getExchanges().contains(order.getExchange())) {
                order.setExchange(Exchange.BEST);
            }
        }
    }

    private static void fixOrderTTL(Collection<? extends OrderData> orders) {
        for (OrderData order : orders) {
            if (!helperProvider.getHelper(order).getOrderTTLs().contains(order.getTTL())) {
                order.setTTL(OrderTTL.DAY);
            }
        }
    }

    private static void fixSpecialInstruction(Collection<? extends OrderData> orders) {
        for (OrderData order : orders) {
            if (!helperProvider.getHelper(order).getAllowedSpecialInstructions().contains(order.getSpecialInstruction())) {
                order.setSpecialInstruction(OrderSpecialInstruction.NONE);
            }
        }
    }

    /**
     * One flag, read from the current account, is written to every order and overwrites any value
     * set per order.
     */
    private static void markNgOmsOrders(ContextDescriptor cd, Collection<? extends OrderData> orders) {
        boolean ngOms = CurrentAccountProperty.KEY.isNgOmsAccount(cd);
        orders.forEach(order -> order.setNgOms(ngOms));
    }

    /**
     * Returns true when any node's type equals EXERCISE; a null or empty list gives false.
     */
    public static boolean hasExerciseOrder(List<OrderDataNode> originalOrdersCopy) {
        if (originalOrdersCopy == null || originalOrdersCopy.isEmpty())
            return false;
        for (OrderDataNode node : originalOrdersCopy) {
            if (node.getType().equals(OrderType.EXERCISE))
                return true;
        }
        return false;
    }

    /**
     * With a defined account key, the provider chooses the helper from the order alone. Otherwise
     * the OMS is derived from the context's current account key and passed in with the order.
     */
    public static OrderEditingHelper getOrderEditingHelper(ContextDescriptor cd, OrderData order) {
        if (order.getAccountKey() != null && order.getAccountKey().isDefined())
            return helperProvider.getHelper(order);
        OrderManagementSystem oms = getOrderManagementSystem(CurrentAccountProperty.KEY.getAccountKey(cd));
        return helperProvider.getHelper(oms, order);
    }

    /**
     * Acts only when each list holds exactly one distinct account key, and then copies a defined
     * key onto the side whose key is undefined. Example: current orders all on account A and new
     * orders all undefined makes every new order use A. If both keys are defined, even when they
     * differ, nothing changes.
     */
    public static void matchOrderAccounts(List<? extends OrderData> currentOrders, List<? extends OrderData> newOrders) {
        if (currentOrders.isEmpty() || newOrders.isEmpty())
            return;
        Set<AccountKey> currentAccounts = currentOrders.stream().map(OrderData::getAccountKey).collect(Collectors.toSet());
        Set<AccountKey> newAccounts = newOrders.stream().map(OrderData::getAccountKey).collect(Collectors.toSet());

        if (currentAccounts.size() != 1 || newAccounts.size() != 1) {
            // several accounts, do nothing with orders
            return;
        }
        AccountKey currentAccount = currentAccounts.iterator().next();
        AccountKey newAccount = newAccounts.iterator().next();

        if (currentAccount.isDefined()) {
            if (!newAccount.isDefined())
                newOrders.forEach(o -> o.setAccountKey(currentAccount));
        } else {
            if (newAccount.isDefined())
                currentOrders.forEach(o -> o.setAccountKey(newAccount));
        }
    }

    /**
     * A key whose green-account check is true maps to NGOMS; every other key maps to TOS.
     */
    private static OrderManagementSystem getOrderManagementSystem(AccountKey currentAccount) {
        return currentAccount.isTDAGreenAccount() ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS;
    }
}
