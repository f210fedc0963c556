/*
 * Turns a click or menu choice on a quoted symbol into new orders, then either adds them to an
 * order editor or sends them at once for confirmation. executeAction takes the first quote entity
 * from the context and swaps in a reference symbol if there is one. It then validates the entity,
 * rescales equity legs of a composite, rejects bad composites and builds orders through
 * createOrders. Next it fills quantity, price, order type and exchange, then either merges the
 * orders into the editor (tagging them for origin tracking) or wraps them in a group and runs the
 * confirm-and-send action. createActionMenu builds a template menu whose items run the same path,
 * and decides whether an item is enabled by a dry run with onlyTest set, which shows no dialogs
 * and leaves the editor untouched. Two mutable fields are shared between calls:
 * orderOriginActionOptions is reset on each execution, and leftClick is lowered around menu
 * building and menu execution to change how the group template is chosen.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.OrderSetupPanel;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteCentral;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.ui.user.qsheet.TemplateMenuBuilder;
import com.fenvetro.tos.ui.user.qsheet.TemplateMenuItem;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.ExchangePermissionUtil;
import com.fenvetro.tos.ui.user.util.OrderAvailabilityChecker;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.model.TimeFrame;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements InstrumentTypeChecker so that the static createOrders can call back into this item to
 * vet each leg of a composite quote.
 */
public class SymbolOrderActionItem extends AbstractActionItem implements InstrumentTypeChecker {

    /**
     * Error texts are localized, with the English text as fallback; the ones holding %s or
     * %1$s/%2$s are filled with String.format in checkComposite.
     */
    private static final String CANNOT_CONSTRUCT_SPREAD_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.CannotConstructSpreadError",
            "Cannot construct valid spread");
    private static final String CANNOT_CONSTRUCT_ORDER_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.CannotConstructOrderError",
            "Cannot construct the order");
    private static final String NOT_TRADABLE_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.NotTradableError",
            "Instrument %s is not tradable");
    /**
     * The limit in this message matches the symbols.size() > 8 test in checkComposite, so changing
     * one means changing the other.
     */
    private static final String MORE_THAN_8_TRADES_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.MoreThan8TradesError",
            "Composite symbol contains more than 8 trades");
    private static final String CANNOT_BUILD_SPREAD_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.CannotBuildSpreadError",
            "Cannot build spread for composite symbol");
    private static final String UNKNOWN_INSTRUMENT_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.UnknownInstrumentError",
            "Unknown instrument: %s");
    private static final String NOT_TRADABLE_FUTURES_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.NotTradableFuturesError",
            "Futures %s is not tradable");
    private static final String NOT_TRADABLE_EXCHANGE_FUTURES_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.NotTradableExchangeFuturesError",
            "%1$s Futures %2$s is not tradable");
    private static final String INCOMPATIBLE_INSTRUMENTS_ERROR =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.IncompatibleInstrumentsError",
            "Composite symbol contains instruments of incompatible types");
    private static final String WRONG_OPTIONS_MIXED =
        LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.WrongOptionsMixed",
            "Only option on a single underlying can be mixed");

    /**
     * These labels become the names of BUY and SELL, and the menu listener compares a clicked
     * item's text against those names to decide which action context to use.
     */
    private static final String BUY_LABEL = LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.Buy1", "BUY");
    private static final String SELL_LABEL = LocalizerHook.getString_u("userbase.oeditor.SymbolOrderActionItem.Sell1", "SELL");

    /**
     * Maps visible menu item texts to the click value stored in the order origin options; it is
     * read by findClickEventValue with an exact text lookup.
     */
    private static final Map<String, String> MENU_MAP = initValuesMap();

    /**
     * A sentinel compared by identity in getActionCursor: an item whose cursor is this object gets
     * a buy or sell cursor chosen per click, while any other cursor is returned as it is.
     */
    protected static final Cursor DYNAMIC_BUY_SELL = new Cursor(Cursor.DEFAULT_CURSOR);

    @NonNls
    private static final Logging log = Logging.getLogging(SymbolOrderActionItem.class);

    static {
        // Turns debug output off for this class's logger, so the debug lines in check are skipped
        // unless debug is enabled again.
        log.configureDebugEnabled(false);
    }

    /**
     * BUY and SELL both use the SIMPLE template and differ only in the reverse flag, which negates
     * quantities in setOrdersQuantity and selects the sell cursor.
     */
    public static final SymbolOrderActionItem BUY = builder()
            .setName(BUY_LABEL)
            .setBuy()
            .setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
            .setOrderOriginAction(OrderOriginAction.BUY_ORDER)
            .build();
    public static final SymbolOrderActionItem SELL = builder()
            .setName(SELL_LABEL)
            .setSell()
            .setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
            .setOrderOriginAction(OrderOriginAction.SELL_ORDER)
            .build();

    /**
     * ASK and BID copy every setting of BUY and SELL through builderFrom and change only the
     * recorded origin action, so ASK buys and BID sells.
     */
    public static final SymbolOrderActionItem ASK = builderFrom(BUY)
            .setOrderOriginAction(OrderOriginAction.ASK_PRICE)
            .build();
    public static final SymbolOrderActionItem BID = builderFrom(SELL)
            .setOrderOriginAction(OrderOriginAction.BID_PRICE)
            .build();

    /**
     * The wildcard self-typed return lets subclass builders chain their own setters, because every
     * setter returns getThis().
     */
    public static Builder<? extends Builder<?>> builder() {
        return new Builder<>();
    }

    public static Builder<? extends Builder<?>> builderFrom(SymbolOrderActionItem item) {
        return new Builder<>(item);
    }

    /**
     * editorKey picks which editor in the context receives the orders; when it resolves to null
     * the action does nothing and shows no cursor.
     */
    protected final PropertyKey<OrderEditor> editorKey;
    /**
     * Executed in addEditorOrders with the root symbol after orders are added; the builder's
     * default is SymbolActionItem.SLIDER_UP.
     */
    protected final ActionKey symbolKey;
    /**
     * True for sell items; it negates quantities and is passed to the template when a group is
     * created.
     */
    protected final boolean reverse;
    /**
     * Returned by getOrderGroupTemplate(fqe) whatever entity is passed, and used for menus,
     * availability checks and multi-order groups.
     */
    private final OrderGroupTemplateInterface orderGroupTemplate;

    protected SymbolOrderActionItem(Builder<?> b) {
        super(b);
        editorKey = b.editorKey;
        symbolKey = b.symbolKey;
        reverse = b.reverse;
        orderGroupTemplate = b.orderGroupTemplate;
    }

    @Override
    public Cursor getActionCursor(ActionContext c) {
        if (editorKey.getValue(c.getContextDescriptor()) == null ||
                getFullQuoteEntity(c) == null)
            return null;
        if (cursor != DYNAMIC_BUY_SELL)
            return cursor;
        boolean isSendImmediate = isSendImmediate(c);
        return getBuySellCursor(reverse, isSendImmediate);
    }

    @Override
    public void executeAction(ActionContext c) {
        // Reads the send-immediate state before resetting the options, so the current mouse event
        // decides it.
        boolean sendImmediate = isSendImmediate(c);
        // Clears any click value a previous menu action left in the shared options;
        // tagAndTrackOrders may set it again for this run.
        orderOriginActionOptions = OrderOriginActionOptions.EMPTY;
        executeAction(c, sendImmediate, false);
    }

    protected boolean isSendImmediate(ActionContext c) {
        return isSendImmediate(c.getContextDescriptor(), c.getMouseEvent());
    }

    /**
     * && binds tighter than ||, so this is (Shift held and the auto-send property on) or panel
     * auto-send. For example, Shift with the property off still sends at once only if the order
     * setup panel has auto-send on.
     */
    public static boolean isSendImmediate(ContextDescriptor cd, InputEvent e) {
        return isShiftPressed(e) && UserProperties.get(cd, UserProperty.ORDER_AUTO_SEND) || OrderSetupPanel.isAutoSend(cd);
    }

    /**
     * True by default. createActionMenu lowers it while building the menu and while running a menu
     * choice, so that getOrderGroupTemplateForOrders uses this item's own template instead of the
     * user's per-instrument default for items other than BUY and SELL.
     */
    private boolean leftClick = true;

    public void setLeftClick(boolean leftClick) {
        this.leftClick = leftClick;
    }

    /**
     * Returns the group that was put into (or, when onlyTest, would go into) the editor. It
     * returns null on any failed check, when there is no editor, or after sending immediately.
     * With onlyTest no dialog is shown and the editor is not changed; the menu relies on this to
     * decide whether an item is enabled.
     */
    protected OrderGroupEntity executeAction(ActionContext c, boolean sendImmediate, boolean onlyTest) {
        ContextDescriptor cd = c.getContextDescriptor();
        InstrumentSource is = getInstrumentSource(cd);
        OrderEditor editor = editorKey.getValue(cd);
        if (editor == null)
            return null; // no order editor on screen
        FullQuoteEntity fqe = getFullQuoteEntity(c);
        // The reference symbol is resolved before the checks, so all later validation and order
        // building run on the symbol that is actually traded.
        fqe = checkRefSymbol(cd, fqe);
        if (!check(cd, fqe))
            return null;
        // For a composite whose instruments share one underlying, equity legs may be rescaled and
        // the composite symbol rebuilt before orders are created.
        fqe = adjustQuantity(cd, fqe, is);

        // The availability dialog appears only on a real run; a dry run fails silently.
        if (!checkInstrumentTypeAvailability(fqe, cd, !onlyTest))
            return null;
        String error = checkComposite(cd, is, fqe);
        if (error != null) {
            if (!onlyTest) {
                // The error dialog is parented to the clicked component when the event source is
                // an AWT Component, and otherwise to no parent.
                Object source = c.getMouseEvent() == null ? null : c.getMouseEvent().getSource();
                Dialogs.showError(source instanceof Component ? (Component) source : null, error);
            }
            return null;
        }
        List<OrderDataNode> orders = getNewOrders(c.getContextDescriptor(), fqe, onlyTest);
        if (orders == null)
            return null;

        // Exchange code 0 is used for futures option symbols and for composites; otherwise the
        // code is taken from the symbol. fillOrdersExchange applies it only to SINGLE spread
        // orders.
        char exchange = SymbolUtil.isFuturesOptionSymbol(fqe.getSymbol()) ||
                fqe.getFullQuote().isComposite() ? 0 : SymbolUtil.getExchange(fqe.getFullQuote().getSymbol());
        initializeOrders(orders, fqe, sendImmediate, cd);

        fillOrdersExchange(orders, exchange);

        // If the entity's template order carries an origin path it is kept. Otherwise EMPTY makes
        // tagAndTrackOrders collect a new path from the current context.
        OrderOriginPath templateOrderPath = OrderOriginPath.EMPTY;
        OrderData templateOrder = fqe.getTemplateOrder();
        if (templateOrder instanceof OrderDataNode)
            templateOrderPath = ((OrderDataNode)templateOrder).getOrderOriginPath();

        // The UI tag is built from the gadget in the left panel, the desktop panel key and the
        // gadget inside a composite panel, so each order records where it was created.
        String leftPanelGadget = TraderInterfacePanel.GADGET_IN_LEFT_PANEL.getValue(cd);
        String panelKey = DesktopUtils.PANEL_KEY.getValue(cd);
        String gadgetInPanel = CompositeGadget.GADGET_IN_PANEL.getValue(cd);
        String tag = OrderTagProvider.getUITag(leftPanelGadget, panelKey, gadgetInPanel);
        // Keys are compared by identity: only the main ORDER_EDITOR can send at once. Any other
        // editor, such as the analysis editor, always goes through mixing even when sendImmediate
        // is true.
        if (!sendImmediate || editorKey != OrderEditor.ORDER_EDITOR) {
            OrderGroupEntity mixedOrders = mixWithEditorOrders(orders, c, editor, onlyTest, fqe);
            String clickEventValue = findClickEventValue(c);
            // When mixing fails, tagging runs on an empty list, so no origin path is collected for
            // an action that produced nothing.
            tagAndTrackOrders(cd, mixedOrders != null ? mixedOrders.getOrders()
                    : Collections.emptyList(), tag, templateOrderPath, clickEventValue);
            return mixedOrders;
        } else {
            tagAndTrackOrders(cd, orders, tag, templateOrderPath, null);
            sendImmediately(orders, c, fqe);
        }
        return null;
    }

    /**
     * Only a TemplateMenuItem source yields a value. The GUI name is checked first for the
     * unbalanced and double diagonal sub-menus; otherwise the visible text is looked up in
     * MENU_MAP. For example, text "Butterfly" gives "butterfly", and unknown text gives null,
     * which the caller treats like an empty value.
     */
    private String findClickEventValue(ActionContext context) {
        Object obj = null;
        if (context != null && context.getMouseEvent() != null)
            obj = context.getMouseEvent().getSource();
        if (obj != null && obj instanceof TemplateMenuItem) {
            TemplateMenuItem item = (TemplateMenuItem) obj;
            String guiName = item.getGUIName();
            if (StringUtils.isEmpty(guiName)) {
                return "";
            } else if (guiName.contains("Unbalanced /")) {
                return "unbalanced";
            } else if (guiName.contains("Double Diagonal /")) {
                return "double_diagonal";
            } else {
                String menuTitle = item.getText();
                return MENU_MAP.get(menuTitle);
            }
        }
        return "";
    }

    /**
     * Orders carrying the virtual tag keep it; all others get the UI tag. When the path is EMPTY
     * it is collected on the first order and stored in the local variable, so the remaining orders
     * share that same path object.
     */
    private void tagAndTrackOrders(ContextDescriptor cd, List<OrderDataNode> orders, String tag,
        OrderOriginPath orderOriginPath, String clickEventValue) {
        for (OrderDataNode order: orders) {
            if (!OrderTag.VIRTUAL_TAG.getTagString().equals(order.getTag()))
                order.setTag(tag);
            if (orderOriginPath == OrderOriginPath.EMPTY) {
                // A click value replaces the shared options and stays there until the next
                // executeAction resets them.
                if (StringUtils.isNotEmpty(clickEventValue))
                    orderOriginActionOptions = new OrderOriginActionOptions(clickEventValue);
                orderOriginPath = OrderOriginPathManager.collectOriginPath(
                    cd, orderOriginAction, orderOriginActionOptions);
            }
            order.setOrderOriginPath(orderOriginPath);
        }
    }

    /**
     * A null entity passes through. A reference quote is replaced by its reference symbol;
     * otherwise the instrument's reference symbol is used if it has one, and the original entity
     * is returned when there is none.
     */
    private static FullQuoteEntity checkRefSymbol(ContextDescriptor cd, FullQuoteEntity fqe) {
        if (fqe == null)
            return null;

        FullQuote fq = fqe.getFullQuote();
        if (fq.isReference()) {
            return createRefEntity(cd, fqe, fq.getRefSymbol());
        } else {
            Instrument inst = fq.getInstrument();
            if (inst != null)
                return createRefEntity(cd, fqe, inst.getRefSymbol());
        }
        return fqe;
    }

    /**
     * The new entity keeps the original's useOrder flag and template order, so the quantity and
     * TIF from the template still apply after the symbol swap.
     */
    private static FullQuoteEntity createRefEntity(ContextDescriptor cd, FullQuoteEntity fqe, String refSymbol) {
        if (refSymbol == null)
            return fqe;
        FullQuoteEntity refFqe = new FullQuoteEntity(FullQuoteAgent.getFullQuote(cd, refSymbol), fqe.useOrder());
        OrderData templateOrder = fqe.getTemplateOrder();
        if (templateOrder != null)
            refFqe.setTemplateOrder(templateOrder);

        return refFqe;
    }

    /**
     * Quantity is always set. In pairs trading, price and order type are left alone because
     * createOrders has already made MARKET orders with a pair condition.
     */
    protected void initializeOrders(List<OrderDataNode> orders, FullQuoteEntity fqe, boolean sendImmediate,
        ContextDescriptor cd) {
        setOrdersQuantity(orders, fqe, cd);
        if (!PairsTradingGadget.PAIRS_TRADING.getValue(cd)) {
            setOrdersPrice(orders, fqe, sendImmediate, cd);
            setOrderType(orders, cd, sendImmediate);
        }
    }

    /**
     * In historical (ThinkBack) mode the instruments are looked up as they were at the chosen time
     * instead of from the live source.
     */
    private static InstrumentSource getInstrumentSource(ContextDescriptor cd) {
        if (ThinkBackState.isHistorical(cd))
            return HistoricalFullQuoteCentral.lookup(cd).getInstrumentSource(ThinkBackState.KEY.getTime(cd));

        return InstrumentAgent.getInstrumentSource(cd);
    }

    /**
     * Runs only when every known instrument of the composite shares one underlying. Legs are
     * sorted, and each later equity leg gets quantity |first leg qty| * sign(own qty) * DV of the
     * first leg's instrument. For example, first leg qty 1 with DV 100 and a stock leg of -1 give
     * -100. The composite symbol is then rebuilt from per-symbol weights with exchange code 0.
     */
    protected static FullQuoteEntity adjustQuantity(ContextDescriptor cd, FullQuoteEntity fqe, InstrumentSource is) {
        //adjust quantities for compositeEquityLeg
        List<String> symbols = fqe.getCompositeSymbols();
        String symbol = getCommonUnderlying(symbols, is);
        if (symbol != null) { //only need to adjust quantities in case of common underlying
            List<OrderLeg> legs = new ArrayList<>(fqe.getFullQuote().getLegs(is, Utils.isSchwabPlatform(cd)));
            Collections.sort(legs);
            boolean adjusted = false;
            for (int i = 1; i < legs.size(); i++) {
                OrderLeg leg = legs.get(i);
                if (leg.getInstrument().getType().isEquity()) {
                    // Math.signum keeps the leg's own direction, while the size comes from the
                    // first leg converted by its DV.
                    leg.setQuantity(Math.abs(legs.get(0).getQuantity()) * Math.signum(leg.getQuantity()) * legs.get(0).getInstrument().getDV());
                    adjusted = true;
                }
            }
            // With no later equity leg nothing was rescaled, so the entity is returned unchanged
            // and no new quote is built.
            if (!adjusted)
                return fqe; //original is ok

            String[] symbolsArray = symbols.toArray(new String[symbols.size()]);
            double[] weights = new double[symbolsArray.length];
            Arrays.fill(weights, 1);

            // A symbol with no matching leg keeps weight 1; otherwise it takes the quantity of the
            // first leg with that exact symbol.
            for (int i = 0; i < symbolsArray.length; i++) {
                String symbol1 = symbolsArray[i];
                for (OrderLeg leg : legs) {
                    if (leg.getInstrument().getSymbol().equals(symbol1)) {
                        weights[i] = leg.getQuantity();
                        break;
                    }
                }
            }

            FullQuote fq = new FullQuote(
                Util.getSymbol(symbolsArray, weights, (char)0, fqe.getFullQuote().isFuturesSpread()),
                GlobalTimingConfigurationProperty.getTimingContext(cd),
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
            return new FullQuoteEntity(fqe, fq);

        }
        return fqe;
    }


    /**
     * Returns the root shared by every component symbol once the exchange is dropped. If any
     * component is unknown or has a different root, the input symbol is returned as it is; for
     * example, two options on one root give that root. The first component goes through the
     * overridable getRoot(Instrument), while later ones are compared with getRootSymbol directly.
     */
    protected String getRoot(ContextDescriptor cd, String symbol) {
        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
        String result = null;
        for (String s : symbols) {
            s = SymbolUtil.dropExchange(s);
            Instrument instrument = InstrumentAgent.getInstrument(cd, s);
            if (instrument == null)
                return symbol;

            if (result == null) {
                result = getRoot(instrument);
            } else if (!result.equals(instrument.getRootSymbol())) {
                return symbol;
            }
        }
        return result != null ? result : symbol;
    }

    protected String getRoot(Instrument instrument) {
        return instrument.getRootSymbol();
    }

    /**
     * The quantity is the template's quantity when the entity asks to use its order and has one,
     * and otherwise the default quantity for that order. It is negated for sell items and passed
     * to multiplyQuantity. For example, a template quantity of 3 on SELL gives -3.
     */
    protected void setOrdersQuantity(List<OrderDataNode> orders, FullQuoteEntity fqe, ContextDescriptor cd) {
        OrderData template = fqe.getTemplateOrder();
        boolean useTemplate = fqe.useOrder() && template != null;
        for (OrderDataNode order: orders) {
            double quantity;
            if (useTemplate) {
                quantity = template.getQuantity();
            } else {
                quantity = getDefaultQuantity(cd, order);
            }
            if (reverse)
                quantity = -quantity;
            order.multiplyQuantity(quantity);
        }
    }

    public static double getDefaultQuantity(ContextDescriptor cd, OrderData order) {
        return OrderEditorUtil.getDefaultQuantity(cd, order);
    }

    private void setOrdersPrice(List<OrderDataNode> orders, FullQuoteEntity fqe, boolean sendImmediate, ContextDescriptor cd) {
        for (OrderDataNode order: orders) {
            setPrice(cd, fqe, order, sendImmediate);
        }
    }

    /**
     * The user's default order type is applied only when sending at once; orders going to the
     * editor keep the type they were created with.
     */
    protected void setOrderType(List<OrderDataNode> orders, ContextDescriptor cd, boolean sendImmediately){
        if (!sendImmediately)
            return;
        OrderTemplateHelper.applyDefaultOrderType(cd, orders);
    }

    /**
     * Called from doSetPrice on every priced order, so subclasses can change the stop-type default
     * in one place.
     */
    protected void setStopType(ContextDescriptor cd, OrderDataNode order){
        OrderTemplateHelper.applyDefaulStopType(cd, order);
    }

    /**
     * Each order gets the same exchange code, but fillExchange changes only SINGLE spread orders.
     */
    protected static void fillOrdersExchange(List<OrderDataNode> orders, char exchange) {
        for (OrderData order: orders) {
            fillExchange(order, exchange);
        }
    }

    /**
     * Builds the group with sendImmediate true, wraps it in a stub editor supplied with this
     * item's controller, and runs CONFIRM_AND_SEND with the original mouse event. A null group
     * ends the action silently.
     */
    protected void sendImmediately(List<OrderDataNode> orders, ActionContext c, FullQuoteEntity fqe) {
        OrderGroupEntity orderGroup = createOrderGroup(orders, orders, c, fqe, true);
        if (orderGroup == null)
            return;

        OrderEditor editor = new OrderEditorStub(orderGroup, this::getOrderEditorController);
        ActionRegistry.executeAction(c.getContextDescriptor(), OrderActionItem.CONFIRM_AND_SEND, orderGroup, editor, c.getMouseEvent());
    }

    /**
     * Without Ctrl, in a dry run, or when useCtrl is false, new orders are simply appended. With
     * Ctrl, each new order is merged into the most recent editor order with the same underlying. A
     * complex group template forbids merging, so an error dialog is shown and null is returned.
     * The merged original goes into the removal list; when mergeOrder yields null, the original is
     * removed and nothing replaces it.
     */
    protected OrderGroupEntity mixWithEditorOrders(
        List<OrderDataNode> orders,
        ActionContext c, OrderEditor editor,
        boolean onlyTest,
        FullQuoteEntity fqe) {
        // A copy of the editor's current orders, so later removals from the editor do not disturb
        // this scan.
        List<OrderDataNode> oldEditorOrders = new ArrayList<>(editor.getOrderGroup(true).getOrders());
        List<OrderDataNode> toAdd = new ArrayList<>();
        List<OrderDataNode> toRemove = new ArrayList<>();
        ContextDescriptor cd = c.getContextDescriptor();
        // A missing mouse event counts as no modifiers; isModifierSet returns false for 0.
        boolean ctrl = isModifierSet(c.getMouseEvent() == null ? 0 : c.getMouseEvent().getModifiers(),
            InputEvent.CTRL_MASK) ;
        boolean complexOrderGroup = isComplexOrderGroupTemplate(c, orders, fqe);

        // reuse the first defined account of the orders already in the editor
        Optional<AccountKey> mayBeAccountKey = oldEditorOrders.stream()
            .map(OrderData::getAccountKey)
            .filter(Objects::nonNull)
            .filter(k -> k != AccountKey.UNDEFINED)
            .findFirst();

        for (OrderDataNode o: orders) {
            OrderDataNode order = convertIfNeed(cd, o);
            String symbol = order.getUnderlyingSymbol();
            if (!ctrl || onlyTest || !useCtrl()) {
                toAdd.add(order);
            } else {
                int j;
                boolean commonSymbolFound = false;
                // The scan runs backwards, so the latest editor order with a matching underlying
                // wins and the loop stops there.
                for (j = oldEditorOrders.size() - 1; j >= 0; j--) {
                    OrderDataNode data = oldEditorOrders.get(j);
                    if (data.getUnderlyingSymbol().equals(symbol)) {
                        String error = complexOrderGroup ? CANNOT_CONSTRUCT_SPREAD_ERROR : data.checkMerge(order);
                        if (error != null) {
                            Component component = getComponent(c, editor);
                            Dialogs.showError(component, error, CANNOT_CONSTRUCT_ORDER_ERROR);
                            return null;
                        }
                        OrderDataNode merge = convertIfNeed(cd, data.mergeOrder(order));
                        toRemove.add(data);
                        if (merge != null) {
                            toAdd.add(merge);
                        }
                        commonSymbolFound = true;
                        break;
                    }
                }
                if (!commonSymbolFound) {
                    toAdd.add(order);
                }
            }
            // Every new order takes the account of the first editor order that has a non-null,
            // defined account, so added orders match what is already in the editor.
            mayBeAccountKey.ifPresent(order::setAccountKey);
        }
        // The template is picked from the original orders, but the group is built from toAdd,
        // which may hold merged orders.
        OrderGroupEntity group = createOrderGroup(orders, toAdd, c, fqe, false);
        if (group == null)
            return null;

        // A dry run returns the group without touching the editor or firing the symbol action.
        if (onlyTest)
            return group;
        addEditorOrders(c, fqe, group, editor, toRemove);
        return group;
    }

    /**
     * Hook that lets subclasses turn off Ctrl merging; returning false makes every order be
     * appended.
     */
    protected boolean useCtrl() {
        return true;
    }

    /**
     * Merged originals are removed before the group is added so they are not duplicated. The
     * symbolKey action then runs with the common root symbol so linked views follow the new
     * orders.
     */
    protected void addEditorOrders(ActionContext c, FullQuoteEntity fqe, OrderGroupEntity group, OrderEditor editor,
        List<OrderDataNode> toRemove) {
        ContextDescriptor cd = c.getContextDescriptor();
        editor.removeOrders(toRemove);
        OrderEditorUtil.prepareOrders(cd, group.getOrders());
        addEditorOrders(c, editor, group);
        ActionRegistry.executeAction(cd, symbolKey, getRoot(cd, fqe.getSymbol()));
    }

    private boolean isComplexOrderGroupTemplate(ActionContext c, List<OrderDataNode> orders, FullQuoteEntity fqe) {
        // Any template that is not basic counts as complex, and Ctrl merging is refused for it.
        return !getOrderGroupTemplateForOrders(c.getContextDescriptor(), orders, fqe).isBasicTemplate();
    }

    /**
     * The template builds the group in a context holding the current account. Each resulting order
     * is then priced, marked by the group marker if there is one, and prepared. Null is returned
     * when the template cannot build a group.
     */
    private OrderGroupEntity createOrderGroup(List<OrderDataNode> orders, List<OrderDataNode> toAdd, ActionContext c,
        FullQuoteEntity fqe, boolean sendImmediate) {
        ContextDescriptor cd = c.getContextDescriptor();

        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        OrderTemplateContextImpl contex = new OrderTemplateContextImpl(cd, accountKey);
        OrderGroup group = getOrderGroupTemplateForOrders(cd, orders, fqe).createOrderGroup(contex, toAdd, reverse);
        if (group == null)
            return null;

        OrderGroupEntity orderGroupEntity = new OrderGroupEntity(
            group.getOrderGroupTemplate(), group.getMarker(), OrderDataNodeFactory.fromOrders(group.getOrders()));

        // Pricing runs again here because the template may have created or replaced orders that
        // initializeOrders never saw.
        for (OrderDataNode order : orderGroupEntity.getOrders())
            doSetPrice(cd, order, fqe, sendImmediate);

        if (orderGroupEntity.getMarker() != null)
            orderGroupEntity.getMarker().markOrders(orderGroupEntity.getOrders());

        OrderEditorUtil.prepareOrders(cd, orderGroupEntity.getOrders());
        return orderGroupEntity;
    }

    protected OrderGroupTemplateInterface getOrderGroupTemplateForOrders(ContextDescriptor cd, List<OrderDataNode> orders, FullQuoteEntity fqe) {
        // With no orders or several orders, the item's own template is used.
        if (orders.isEmpty() || orders.size() > 1) {
            return getOrderGroupTemplate(fqe);
        }

        // During menu building or menu execution, items other than BUY and SELL keep their own
        // template.
        if (!leftClick && this != BUY && this != SELL) {
            return getOrderGroupTemplate(fqe);
        }

        // From here on there is exactly one order, and its spread decides between the option
        // template and the product template.
        assert orders.size() == 1;
        Spread spread = orders.get(0).getSpread();

        InstrumentType instrumentType = orders.get(0).getUnderlyingInstrument().getType();
        // Any spread other than an outright stock, bond, fund, forex or future counts as an option
        // spread. For example, BUY on an option quote takes the option template for the
        // underlying's instrument type.
        boolean option = spread != Spread.STOCK && spread != Spread.BOND && spread != Spread.FUND &&
            !spread.isForex() && spread != Spread.FUTURE;

        return getOrderGroupTemplate(cd, instrumentType, option);
    }

    /**
     * Falls back to SIMPLE when the user has no template for this instrument type or has chosen
     * the built-in options template.
     */
    public static OrderGroupTemplateInterface getOrderGroupTemplate(ContextDescriptor cd, InstrumentType instrumentType, boolean option) {
        OrderTemplateEntity entity = option
            ? OrderTemplateHelper.getOptionTemplate(instrumentType, cd)
            : OrderTemplateHelper.getProductTemplate(instrumentType, cd);
        return entity == null || entity.isBuiltInOptionsTemplate() ? OrderGroupTemplate.SIMPLE : entity.getOrderGroupTemplate();
    }

    /**
     * The dialog parent is the clicked component if there is one, otherwise the editor when it is
     * a Component, otherwise null.
     */
    private static Component getComponent(ActionContext c, OrderEditor editor) {
        Component component;
        if (c.getMouseEvent() != null && c.getMouseEvent().getSource() instanceof Component)
            component = (Component)c.getMouseEvent().getSource();
        else
            component = editor instanceof Component ? (Component)editor : null;
        return component;
    }

    /**
     * Identity hook that subclasses can override to convert new or merged orders; it is applied to
     * every new order and to every merge result.
     */
    protected OrderDataNode convertIfNeed(ContextDescriptor cd, OrderDataNode newOrder) {
        return newOrder;
    }

    /**
     * Every created order must pass isAvailableFor; a single failure discards the whole batch and
     * returns null.
     */
    protected List<OrderDataNode> getNewOrders(ContextDescriptor cd,
                                           FullQuoteEntity fqe,
                                           boolean onlyTest) {
        boolean isAnalysis = editorKey.equals(OrderEditor.ANALYZE_EDITOR);
        List<OrderDataNode> result = createOrders(cd, fqe, onlyTest, this, isAnalysis);
        if (result == null)
            return null;
        for (OrderData order: result) {
            if (!isAvailableFor(cd, order, fqe))
                return null;
        }
        return result;
    }


    /**
     * Takes the complex branch when there is no anchor instrument or pairs trading is on;
     * otherwise it builds one order for the anchor. It returns null when a leg's instrument type
     * is refused or a pair cannot be built. When a template order is present its TIF is applied to
     * every result.
     */
    public static List<OrderDataNode> createOrders(ContextDescriptor cd, FullQuoteEntity fqe,
                                                   boolean onlyTest, @Nullable InstrumentTypeChecker checker,
                                                   boolean isAnalysis ) {
        List<OrderDataNode> result = new ArrayList<>();
        if (fqe.getAnchorInstrument() == null || PairsTradingGadget.PAIRS_TRADING.getValue(cd)) { //complex order
            FullQuote quote = fqe.getFullQuote();
            List<OrderLeg> legs = quote.getLegs(InstrumentAgent.getInstrumentSource(cd), Utils.isSchwabPlatform(cd));
            List<OrderLeg> copy = new ArrayList<>(legs);
            for (OrderLeg leg : legs) {
                // The checker may show a dialog unless onlyTest is set; a null checker skips the
                // per-leg check.
                if (checker != null && !checker.checkInstrumentTypeAvailability(leg.getInstrument(), cd, !onlyTest))
                    return null;
            }
            // The sorted copy is used for spread detection and for the spread order. Single-leg
            // fallback orders follow the quote's original leg order.
            Collections.sort(copy); //this is just our requirement
            // In pairs trading outside the analysis editor, the quote must have exactly two legs,
            // and each becomes its own MARKET order.
            if (PairsTradingGadget.PAIRS_TRADING.getValue(cd) && !isAnalysis) { //pairs trading only for exactly 2 products
                if (legs.size() != 2)
                    return null;
                for (OrderLeg leg : legs) {
                    result.add(new OrderDataNode(new OrderData(
                        Spread.forInstrumentType(leg.getInstrument().getType()),
                        OrderType.MARKET,
                        Collections.singletonList(leg))));
                }
                try {
                    OrderGroupMarker.PAIR.verify(result);
                } catch (InvalidStructureException e) {
                    return null;
                }
                OrderGroupMarker.PAIR.markOrders(result);
                // The pair condition price is the entity's fixed price rounded to the first
                // order's step. The operator is >= when that price is above the mark, and <=
                // otherwise; for example, price 10.50 with mark 10.00 gives GREATER_OR_EQUAL.
                PairTradingCondition condition = result.get(0).getPairTradingCondition();
                double price = PriceSteps.roundPrice(result.get(0), fqe.getFixedPrice());
                condition = condition.cloneAndSetPriceAndCondition(
                    price, price > quote.getMark(Utils.getOms(cd)) ?
                        ConditionOperator.GREATER_OR_EQUAL : ConditionOperator.LESS_OR_EQUAL);
                for (OrderData o : result) {
                    o.setPairTradingCondition(condition);
                }
            } else {
                Spread spread = SpreadUtil.getSpread(copy);
                // A futures calendar spread is kept only when the user has the futures spreads
                // permission and the quote itself is a futures spread; otherwise each leg becomes
                // a separate order.
                if (spread == Spread.FUTURES_CALENDAR &&
                    !(UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS) &&
                        quote.isFuturesSpread()))
                    spread = null;
                if (spread != null) {
                    result.add(OrderDataNodeFactory.createOrder(spread, copy));
                } else {
                    for (OrderLeg leg : legs) {
                        result.add(OrderDataNodeFactory.createOrder(Spread.forInstrumentType(leg.getInstrument().getType()),
                            Collections.singletonList(leg)));
                    }
                }
            }
        } else {
            // For a non-future anchor with a template order, the template is copied as a similar
            // order. A future, or no template, gets a new order for the anchor instrument.
            if (!fqe.getAnchorInstrument().isFuture() && fqe.getTemplateOrder() != null) {
                OrderData ret = fqe.getTemplateOrder().createNewSimilarOrder();
                result.add(OrderDataNodeFactory.fromOrder(ret));
            } else {
                result.add(OrderDataNodeFactory.fromOrder(OrderDataFactory.
                    createOrderForInstrument(fqe.getAnchorInstrument(), Utils.isSchwabPlatform(cd))
                    .createNewSimilarOrder()));
            }
        }
        if (fqe.getTemplateOrder() != null) {
            for (OrderDataNode order : result) {
                applyAppropriateTIF(cd, order, fqe.getTemplateOrder().getTTL());
            }
        }
        return result;
    }

    /**
     * Keeps the template's TIF if the order's editing helper allows it. Otherwise forex orders get
     * GTC and all others get DAY.
     */
    static void applyAppropriateTIF(ContextDescriptor cd, OrderDataNode order, OrderTTL ttl) {
        OrderEditingHelper helper = OrderEditorUtil.getOrderEditingHelper(cd, order);
        if (helper.getOrderTTLs().contains(ttl))
            order.setTTL(ttl);
        else
            if (order.getSpread().isForex())
                order.setTTL(OrderTTL.GTC);
            else
                order.setTTL(OrderTTL.DAY);

    }

    @Override
    public JMenuItem createActionMenu(ActionContext c) {
        ContextDescriptor cd = c.getContextDescriptor();
        OrderEditor editor = editorKey.getValue(cd);
        if (editor == null) // no order editor on screen
            return null;
        FullQuoteEntity fqe = getFullQuoteEntity(c);
        fqe = checkRefSymbol(cd, fqe);
        if (!check(cd, fqe))
            return null;
        MenuCommand listener = new MenuCommand() {
            @Override
            public boolean isCommandEnabled() {
                // Dry run with onlyTest true: no dialog, no editor change, and only a non-empty
                // group enables the command.
                OrderGroupEntity group = executeAction(c, false, true);
                return group != null && !group.getOrders().isEmpty();
            }

            @Override
            public void onMenuCommandAction(TemplateMenuItem item, ActionEvent e) {
                FullQuoteEntity sourceFqe = getFullQuoteEntity(c);
                // A new entity is built so that setting the clicked item's order as template does
                // not change the entity held by the original context.
                FullQuoteEntity fqe = new FullQuoteEntity(sourceFqe, sourceFqe.getFullQuote());
                if (e.getSource() instanceof TemplateMenuItem) {
                    OrderData order = ((TemplateMenuItem)e.getSource()).getOrder();
                    if (order != null && sourceFqe.getTemplateOrder() != null) {
                        // The clicked template order takes quantity, linked quantity, type and TTL
                        // from the source template order, so the menu path keeps what the user had
                        // set.
                        order.setQuantity(sourceFqe.getTemplateOrder().getQuantity());
                        order.setLinkedQuantity(sourceFqe.getTemplateOrder().getQuantityLink(),
                                sourceFqe.getTemplateOrder().getQuantityOffset());
                        order.setType(sourceFqe.getTemplateOrder().getType());
                        order.setTTL(sourceFqe.getTemplateOrder().getTTL());
                    }
                    fqe.setTemplateOrder(order);
                }

                List<Object> data = new ArrayList<>(2);
                data.add(fqe);
                TimeFrame timeFrame = c.getChartTimeFrame();
                if (timeFrame != null)
                    data.add(timeFrame);
                // A synthetic MouseEvent carries the ActionEvent's source and modifiers, so Shift
                // and Ctrl checks later in the path still see them; the data list holds the new
                // entity and, when there is one, the chart time frame.
                ActionContext templateMenuItemActionContext =
                        new ActionContext(cd,
                                          c.getBaseActionGroup(),
                                          c.getActionKey(),
                                          data,
                                          null,
                                          new MouseEvent((Component) e.getSource(),
                                                         e.getID(),
                                                         e.getWhen(),
                                                         e.getModifiers(),
                                                         0,
                                                         0,
                                                         1, true));
                // Items labelled like BUY or SELL run with the original context; other template
                // items run with the context that holds the new entity.
                ActionContext actionContextToUse =
                    BUY.getName().equals(item.getText()) || SELL.getName().equals(item.getText()) ?
                        c : templateMenuItemActionContext;
                // Lowering leftClick while the choice runs makes getOrderGroupTemplateForOrders
                // use this item's own template, except on BUY and SELL.
                SymbolOrderActionItem.this.leftClick = false;
                SymbolOrderActionItem.this.executeAction(actionContextToUse);
                SymbolOrderActionItem.this.leftClick = true;
            }
        };
        JMenuItem mi;
        Instrument instrument = fqe.getAnchorInstrument();

        // leftClick stays false while the menu is built, so any dry run started during building
        // follows the same template choice as the menu action.
        leftClick = false;
        TemplateMenuBuilder menuBuilder = TemplateMenuBuilder.builder()
                .name(name)
                .anchor(instrument)
                .listener(listener)
                .orderOriginPathCollector(additionalPaths -> OrderOriginPathManager
                    .collectOriginPath(cd, orderOriginAction, new OrderOriginActionOptions(additionalPaths)));
        // Non-basic templates get only the underlying item, or no menu when there is no anchor
        // instrument.
        if (!getOrderGroupTemplate(fqe).isBasicTemplate()) {
            if (instrument != null) {
                // non-basic templates only get the underlying menu item
                mi = menuBuilder.buildUnderlyingMenuItem();
            } else {
                mi = null;
            }
        } else if (instrument != null) {
            if (allowBuildOptionMenu(instrument, fqe)) {
                InstrumentClass ic = ThinkBackState.getInstrumentClass(c.getContextDescriptor(), instrument.getUnderlyingSymbol());
                mi = menuBuilder.instrumentClass(ic).buildOptionMenu();
            } else if (allowBuildFuturesMenu(instrument) &&
                UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.FUTURES_SPREADS)) {
                InstrumentClass underlyingIc = ThinkBackState.getInstrumentClass(c.getContextDescriptor(), instrument.getUnderlyingSymbol());
                // The futures menu lists the underlyings of the parent instrument's class, or none
                // when that class is unknown.
                InstrumentClass parentIc = ThinkBackState.getInstrumentClass(c.getContextDescriptor(), instrument.getParentInstrument().getSymbol());
                List<Instrument> instruments = parentIc == null ? Collections.emptyList() : parentIc.getUnderlyings();
                mi = menuBuilder.instrumentClass(underlyingIc)
                    .instruments(instruments)
                    .spreads(FuturesSpreadAgent.getFuturesSpreads(cd, fqe.getSymbol()))
                    .buildFuturesMenu();
            } else {
                mi = menuBuilder.buildUnderlyingMenuItem();
            }
        } else {
            // No anchor means a composite quote; it gets one plain item that runs the same
            // listener.
            mi = UIName.set(new TemplateMenuItem(name, null, null, null), "SymbolOrderActionItem.1")
                    .setMenuCommand(listener);
        }
        leftClick = true;
        if (mi == null)
            return null;

        // Items are disabled by order availability only for single symbols; composites are judged
        // by checkComposite below.
        if (CompositeSymbolUtils.parseCompositeToSymbols(fqe.getSymbol()).size() < 2)
            disableByOrder(cd, mi, fqe);

        // The composite is checked after the same quantity adjustment used on execution, and an
        // error disables the item instead of removing it.
        InstrumentSource is = getInstrumentSource(cd);
        fqe = adjustQuantity(cd, fqe, is);
        String error = checkComposite(cd, is, fqe);
        if (error != null)
            mi.setEnabled(false);
        return mi;
    }

    protected static boolean allowBuildOptionMenu(Instrument instrument, FullQuoteEntity fqe) {
        return instrument.isOptionWithSpreadsSupported() && fqe.isShowOptionMenu();
    }

    protected static boolean allowBuildFuturesMenu(Instrument instrument) {
        return instrument.isFuturesWithSpreadsSupported();
    }

    private static String formatInstrument(@NotNull Instrument instrument) {
        return InstrumentFormatters.DEFAULT_HIDE_NS.appendInstrumentDescription(new StringBuilder(), instrument).toString();
    }

    /**
     * Returns an error message, or null when the entity can be traded. A real anchor only needs to
     * be tradable. Fake or missing anchors go through composite checks: at most 8 symbols, a valid
     * spread when legs share an underlying or form a futures spread, and every symbol known,
     * tradable (fake ones excepted), permitted for futures, and compatible when no spread exists.
     * For example, a 9-leg composite returns MORE_THAN_8_TRADES_ERROR.
     */
    protected String checkComposite(ContextDescriptor cd, InstrumentSource is, FullQuoteEntity fqe) {
        if (fqe == null)
            return null;
        Instrument anchorInst = fqe.getAnchorInstrument();
        if (anchorInst != null && !anchorInst.isFake()) {
            return anchorInst.isTradedSymbolType() && anchorInst.isTradedStatus()
                ? null :
                String.format(NOT_TRADABLE_ERROR, formatInstrument(anchorInst));
        }

        List<String> symbols = fqe.getCompositeSymbols();
        if (symbols.size() > 8)
            return MORE_THAN_8_TRADES_ERROR;

        // Without an instrument source the remaining per-symbol checks are skipped and the entity
        // is accepted.
        if (is == null)
            return null;

        Instrument original = null;
        boolean commonSymbol = getCommonUnderlying(symbols, is) != null;
        Spread spread = null;
        if (commonSymbol || fqe.getFullQuote().isFuturesSpread()) {
            List<OrderLeg> legs = new ArrayList<>(fqe.getFullQuote().getLegs(is, Utils.isSchwabPlatform(cd)));
            Collections.sort(legs); //this is just our requirement
            spread = SpreadUtil.getSpread(legs);
            if (spread == null)
                return CANNOT_BUILD_SPREAD_ERROR;
        }

        for (String symbol : symbols) {
            Instrument instrument = is.getInstrument(symbol);
            if (instrument == null)
                return String.format(UNKNOWN_INSTRUMENT_ERROR, symbol);

            if (!instrument.isFake() && (!instrument.isTradedSymbolType() || !instrument.isTradedStatus())) {
                return String.format(NOT_TRADABLE_ERROR, formatInstrument(instrument));
            }

            // Futures and futures options need exchange permission; the message names the exchange
            // unless it is BEST.
            if (instrument.isFutureOrFutureOption() && !ExchangePermissionUtil.isInstrumentAllowed(
                instrument, UserPassportProperty.lookup(cd))) {
                String formattedInstrument = formatInstrument(instrument);
                Exchange exchange = instrument.getListedExchange();
                if (exchange == Exchange.BEST) {
                    return String.format(NOT_TRADABLE_FUTURES_ERROR, formattedInstrument);
                } else {
                    return String.format(NOT_TRADABLE_EXCHANGE_FUTURES_ERROR, exchange.getId(), formattedInstrument);
                }
            }

            // Compatibility is checked against the first instrument, and only when no spread was
            // built.
            if (original == null)
                original = instrument;
            else if (spread == null && !PairTradingCondition.compatible(original, instrument))
                return INCOMPATIBLE_INSTRUMENTS_ERROR;
        }
        // original is the first symbol's instrument, so an option-first composite across different
        // underlyings is rejected.
        if (!commonSymbol && original != null && original.isOption()) {
            return WRONG_OPTIONS_MIXED;
        }
        return null;
    }

    /**
     * Symbols the source does not know are skipped, so a composite of only unknown symbols also
     * returns null. For example, two options on the same stock return that stock's symbol.
     */
    public static String getCommonUnderlying(List<String> symbols, InstrumentSource is) {
        // returns the underlying shared by all known instruments, or null if their underlyings differ
        String underlyingSymbol = null;
        boolean commonSymbol = true;
        for (String symbol : symbols) {
            Instrument instrument = is.getInstrument(symbol);
            if (instrument == null)
                continue;
            if (underlyingSymbol == null)
                underlyingSymbol = instrument.getUnderlyingSymbol();
            else if (!underlyingSymbol.equals(instrument.getUnderlyingSymbol())) {
                commonSymbol = false;
                break;
            }
        }
        return commonSymbol ? underlyingSymbol : null;
    }

    /**
     * An entity with an anchor instrument passes. Without one, its symbol must parse into at least
     * two components, so a single unresolved symbol fails.
     */
    protected boolean check(ContextDescriptor cd, FullQuoteEntity fqe) {
        if (fqe == null)
            return false;

        Instrument anchorInstrument = fqe.getAnchorInstrument();
        if (log.debugEnabled())
            log.debug("anchor instrument = " + anchorInstrument);

        if (anchorInstrument != null)
            return true;

        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(fqe.getSymbol());
        if (log.debugEnabled())
            log.debug("parsed symbol(s): " + symbols);

        return (symbols.size() > 1);
    }

    /**
     * Walks the whole menu tree and disables every template item whose order is not available,
     * including items with no order.
     */
    private void disableByOrder(ContextDescriptor cd, MenuElement me, FullQuoteEntity fqe) {
        if (me instanceof TemplateMenuItem &&
                !isAvailableFor(cd, ((TemplateMenuItem) me).getOrder(), fqe))
            me.getComponent().setEnabled(false);
        // recursion
        MenuElement[] elements = me.getSubElements();
        for (MenuElement element : elements)
            disableByOrder(cd, element, fqe);
    }

    /**
     * A null order is unavailable. Otherwise every leg's instrument must be a traded symbol type
     * and be accepted by this item's template.
     */
    protected boolean isAvailableFor(ContextDescriptor cd, OrderData order, FullQuoteEntity fqe) {
        if (order == null)
            return false;

        for (OrderLeg orderLeg : order.getLegs()) {
            Instrument instrument = orderLeg.getInstrument();
            if (!instrument.isTradedSymbolType())
                return false;

            if (!getOrderGroupTemplate(fqe).isAvailableFor(instrument))
                return false;
        }
        return true;
    }

    /**
     * Overridable entry used by initializeOrders; createOrderGroup calls doSetPrice directly, so
     * an override does not affect group pricing.
     */
    protected void setPrice(ContextDescriptor cd, FullQuoteEntity fqe, OrderDataNode order, boolean sendImmediate) {
        doSetPrice(cd, order, fqe, sendImmediate);
    }

    private void doSetPrice(ContextDescriptor cd, OrderDataNode order, FullQuoteEntity fqe, boolean sendImmediate) {
        // An extended-hours STOP becomes STOPLIMIT before pricing, so the price branches below
        // treat it as a stop-limit order.
        if (order.getTTL() == OrderTTL.EXT && order.getType() == OrderType.STOP)
            order.setType(OrderType.STOPLIMIT);
        setStopType(cd, order);
        // Fund orders always get price 1000 and skip all other pricing.
        if (order.getSpread() == Spread.FUND) {
            order.setPrice(1000);
            return;
        }
        // A fixed price (not NaN) drives linked prices, rounded to the order's step: STOP sets
        // only the stop price, STOPLIMIT sets both, and other types set only the limit price. The
        // price is then marked fixed.
        if (!Double.isNaN(fqe.getFixedPrice())) {
            if (order.getType() == OrderType.STOP)
                order.setStopPrice(getStopPrice(cd, order, fqe));
            else if (order.getType() == OrderType.STOPLIMIT) {
                order.setStopPrice(getStopPrice(cd, order, fqe));
                order.setPrice(getPrice(cd, order, fqe));
            } else
                order.setPrice(getPrice(cd, order, fqe));
            order.setPriceFixed(true);
        } else
        if (fqe.getMMID() != null || fqe.getExchange() != 0) {
            FullQuote fq;
            if (fqe.getFullQuote().isComposite())
                fq = FullQuoteAgent.getFullQuote(cd, order);
            else
                fq = fqe.getFullQuote();
            if (fq != null) {
                order.setPrice(order.getQuantity() > 0 ? fq.getAsk() : fq.getBid());
                order.setPriceFixed(true);
            }
        } else if (sendImmediate) {
            if (order.getType().hasPrice())
                order.setPrice(FullQuoteAgent.calculatePrice(cd, order));
            if (order.getType().hasStopPrice())
                order.setStopPrice(FullQuoteAgent.calculatePrice(cd, order));
        }
    }

    private double getStopPrice(ContextDescriptor cd, OrderDataNode order, FullQuoteEntity fqe) {
        return getRoundedPrice(cd, order, fqe, order.getStopPriceLink(), order.getStopPriceOffset());
    }

    private double getPrice(ContextDescriptor cd, OrderDataNode order, FullQuoteEntity fqe) {
        return getRoundedPrice(cd, order, fqe, order.getPriceLink(), order.getPriceOffset());
    }

    /**
     * Rounds the linked price to the order's price step, treating the order as a Composite.
     */
    private double getRoundedPrice(ContextDescriptor cd, OrderDataNode order, FullQuoteEntity fqe, PriceLink priceLink, double priceOffset) {
        return PriceSteps.roundPrice((Composite) order, getPrice(cd, order, fqe, priceLink, priceOffset));
    }

    /**
     * Falls back to the fixed price when there is no link or link base, no order, or a zero
     * quantity. Otherwise the base price is chosen by the link base and passed with the offset and
     * side multiplier to calculateLinkedPrice.
     */
    private double getPrice(ContextDescriptor cd, OrderDataNode order, FullQuoteEntity fqe, PriceLink priceLink, double priceOffset) {
        if (priceLink == null || priceLink.getPriceLinkBase() == null ||
                order == null || order.getQuantity() == 0)
            return fqe.getFixedPrice();

        // Price increments come from the entity's quote instrument, while the base price comes
        // from the order's own quote.
        PriceIncrements increments = fqe.getFullQuote().getInstrument().getPriceIncrements();
        double basePrice;
        FullQuote quote = FullQuoteAgent.getFullQuote(cd, order);
        switch (priceLink.getPriceLinkBase()) {
        case BASE:
        case TRG:
            basePrice = fqe.getFixedPrice();
            break;
        case MARK:
            basePrice = quote.getMark(Utils.getOms(cd));
            break;
        case ASK:
            basePrice = quote.getAsk();
            break;
        case BID:
            basePrice = quote.getBid();
            break;
        case ASK_BID:
            basePrice = order.getOrderSide() == OrderSide.BUY ? quote.getAsk() : quote.getBid();
            break;
        case LAST:
            basePrice = quote.getLast();
            break;
        case AVG_PRC:
            // The average price is used only when exactly one balance exists for the instrument;
            // with zero or several balances, or a NaN average, the last price is used. For
            // example, two balances give the last price.
            List<Balance> balances = CDUtil.getBalancesByInstrument(cd, quote.getInstrument());
            basePrice = (balances.size() != 1) ? Double.NaN : balances.get(0).getAveragePrice();
            if (Double.isNaN(basePrice)) {
                basePrice = quote.getLast();
            }
            break;
        default:
            throw new IllegalArgumentException();
        }
        return priceLink.calculateLinkedPrice(increments, basePrice, priceOffset, order.getOrderSide().getMultiplier());
    }

    // Checks if the type of the anchor instrument is available for trading.
    private boolean checkInstrumentTypeAvailability(FullQuoteEntity fullQuoteEntity, ContextDescriptor cd, boolean showErrorDialog) {
        return checkInstrumentTypeAvailability(fullQuoteEntity.getAnchorInstrument(), cd, showErrorDialog);
    }

    // Checks if instrument type is available for trading.
    @Override
    public boolean checkInstrumentTypeAvailability(Instrument instrument, ContextDescriptor cd, boolean showErrorDialog) {
        // A null instrument counts as available, so composites without an anchor pass here and are
        // checked per leg in createOrders.
        if (instrument == null)
            return true;

        OrderAvailabilityChecker availabilityChecker = new OrderAvailabilityChecker();
        String errorMessage = availabilityChecker.check(instrument, cd);
        if (errorMessage == null)
            return true;
        // The info dialog has no parent component.
        if (showErrorDialog)
            Dialogs.showInfo(null, errorMessage);
        return false;
    }

    private static void fillExchange(OrderData order, char exchange) {
        // Only SINGLE spread orders get an exchange; code 0 or an unknown code is looked up with
        // BEST as the default.
        if (order.getSpread() == Spread.SINGLE)
            order.setExchange(Exchange.findByCharCode(exchange, true, Exchange.BEST));
    }

    /**
     * An alert editor opens a dialog with the first order (or null when the group is empty). Any
     * other editor is brought to the front if it is a Component and then receives the whole group.
     */
    protected void addEditorOrders(ActionContext c, OrderEditor editor, OrderGroupEntity group) {
        if (editor instanceof AlertEditorDialog) {
            OrderDataNode data = group.getOrders().isEmpty() ? null : group.getOrders().get(0);
            ((AlertEditorDialog)editor).showDialog(c.getCopyWithAdditionalData(data));
        } else {
            if (editor instanceof Component)
                Util.toFront((Component)editor);
            editor.addOrders(group);
        }
    }

    /**
     * Zero modifiers return false at once; otherwise the test is a plain bit mask. For example,
     * Ctrl+Shift contains SHIFT_MASK.
     */
    public static boolean isModifierSet(int eventModifiers, int modifier) {
        if (eventModifiers == 0)
            return false;
        return (eventModifiers & modifier) != 0;
    }

    /**
     * Only the first quote entity of the context is used; an empty list gives null, which every
     * caller treats as "no action".
     */
    public static FullQuoteEntity getFullQuoteEntity(ActionContext context) {
        return context.getFullQuoteEntities().isEmpty() ? null : context.getFullQuoteEntities().get(0);
    }

    /**
     * Ignores the entity and returns the configured template; subclasses can override this to
     * choose per entity.
     */
    public OrderGroupTemplateInterface getOrderGroupTemplate(FullQuoteEntity fqe) {
        return orderGroupTemplate;
    }

    /**
     * Callback used by the template menu: isCommandEnabled decides the enabled state while the
     * menu is being built, and onMenuCommandAction runs the chosen item.
     */
    public interface MenuCommand {

        void onMenuCommandAction(TemplateMenuItem item, ActionEvent e);

        /**
         * Checks whether the command is applicable for
         * inclusion to a popup menu at the moment the menu is being constructed.
         * This means you can query ActionContext here as it is prepared for this action
         * @return true if menu command should be enabled
         */
        boolean isCommandEnabled();
    }

    /**
     * A null event counts as Shift not pressed; a private overload does the same for InputEvent.
     */
    public static boolean isShiftPressed(ActionEvent e) {
        return isModifierSet(e == null ? 0 : e.getModifiers(), InputEvent.SHIFT_MASK);
    }

    private static boolean isShiftPressed(InputEvent e) {
        return isModifierSet(e == null ? 0 : e.getModifiers(), InputEvent.SHIFT_MASK);
    }

    /**
     * Both sell cursors are chosen when isSell is true; the instant variants show that the order
     * will be sent without going to the editor.
     */
    protected Cursor getBuySellCursor(boolean isSell, boolean isSendImmediate) {
        if (isSell)
            return isSendImmediate ? CursorInfo.TOS_SELL_INSTANT.getCursor() : CursorInfo.TOS_SELL.getCursor();

        return isSendImmediate ? CursorInfo.TOS_BUY_INSTANT.getCursor() : CursorInfo.TOS_BUY.getCursor();
    }

    /**
     * Self-typed builder. Defaults are the main order editor, the SLIDER_UP symbol action, buy
     * side and no template; only the no-argument constructor sets the dynamic buy/sell cursor.
     */
    public static class Builder<T extends Builder<T>> extends AbstractActionItem.Builder<T> {
        protected PropertyKey<OrderEditor> editorKey = OrderEditor.ORDER_EDITOR;
        protected ActionKey symbolKey = SymbolActionItem.SLIDER_UP;
        protected boolean reverse;
        protected OrderGroupTemplateInterface orderGroupTemplate;

        public Builder() {
            cursor = DYNAMIC_BUY_SELL;
        }

        /**
         * Copies the item's editor key, symbol key, side and template, so builderFrom yields an
         * item with the same settings as the source.
         */
        public Builder(SymbolOrderActionItem item) {
            super(item);
            editorKey = item.editorKey;
            symbolKey = item.symbolKey;
            reverse = item.reverse;
            orderGroupTemplate = item.orderGroupTemplate;
        }

        public T setEditorKey(PropertyKey<OrderEditor> editorKey) {
            this.editorKey = editorKey;
            return getThis();
        }

        public T setSymbolKey(ActionKey symbolKey) {
            this.symbolKey = symbolKey;
            return getThis();
        }

        public T setReverse(boolean reverse) {
            this.reverse = reverse;
            return getThis();
        }

        public T setSell() {
            return setReverse(true);
        }

        public T setBuy() {
            return setReverse(false);
        }

        public T setOrderGroupTemplate(OrderGroupTemplateInterface orderGroupTemplate) {
            this.orderGroupTemplate = orderGroupTemplate;
            return getThis();
        }

        /**
         * The unchecked cast relies on each subclass declaring T as its own builder class.
         */
        protected T getThis() {
            return (T)this;
        }

        public SymbolOrderActionItem build() {
            return new SymbolOrderActionItem(this);
        }
    }

    /**
     * Keys must match the menu text exactly, including "Unbalanced / " with its trailing space;
     * findClickEventValue catches the unbalanced and double diagonal sub-menus by GUI name before
     * this lookup.
     */
    private static Map<String, String> initValuesMap() {
        Map<String, String> MENU_MAP = new HashMap<>();
        MENU_MAP.put("Single", "single");
        MENU_MAP.put("Vertical", "vertical");
        MENU_MAP.put("Back/Ratio", "back_ratio");
        MENU_MAP.put("Calendar", "calendar");
        MENU_MAP.put("Diagonal", "diagonal");
        MENU_MAP.put("Straddle", "straddle");
        MENU_MAP.put("Strangle", "strangle");
        MENU_MAP.put("Covered Stock", "covered_stock");
        MENU_MAP.put("Collar/Synthetic (Combo)", "collar_synthetic_combo");
        MENU_MAP.put("Butterfly", "butterfly");
        MENU_MAP.put("Condor", "condor");
        MENU_MAP.put("Iron Condor", "iron_condor");
        MENU_MAP.put("Vertical Roll", "vertical_roll");
        MENU_MAP.put("Collar with Stock", "collar_with_stock");
        MENU_MAP.put("Double Diagonal", "double_diagonal");
        MENU_MAP.put("Unbalanced", "unbalanced");
        MENU_MAP.put("Deep And Wide", "deep_and_wide");
        MENU_MAP.put("with OCO Bracket", "with_oco");
        MENU_MAP.put("with STOP", "with_stop");
        MENU_MAP.put("with STOPLIMIT", "with_stoplimit");
        MENU_MAP.put("Unbalanced / ", "unbalanced");
        return MENU_MAP;
    }

    /**
     * Supplier for the stub editor used when sending at once; this class provides no controller,
     * and subclasses may return one.
     */
    protected OrderEditor.OrderEditorController getOrderEditorController() {
        return null;
    }
}
