package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorUtil;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.util.Utilities;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public final class ActiveTraderUtil {
    private static final int MAX_ORDER_DESC_LEN = 100;

    private ActiveTraderUtil() {
    }

    /**
     * Method, used to fix the current orderType depending on the current spread.
     */
    public static OrderType fixFundSpread(Spread spread, OrderType orderType) {
        // With a FUND spread, every order type except MARKET becomes AMOUNT.
        return spread == Spread.FUND && orderType != OrderType.MARKET ? OrderType.AMOUNT : orderType;
    }

    public static Spread spreadByLegs(List<OrderLeg> legs) {
        Spread spread = SpreadUtil.getSpread(legs);
        // Never returns null; legs that match no known spread give CUSTOM.
        if (spread == null)
            return Spread.CUSTOM;
        else
            return spread;
    }

    /**
     * Creates component-specific data container with order template
     * and balances for the current instrument.
     */
    public static ActionContext getOrderContext(ContextDescriptor cd, ActionKey key, OrderType orderType, double price,
                                                MouseEvent me, Object dataContainer, InstrumentResolver instrumentResolver)
    {
        QuantityUpDownModel qtyModel = QuantityUpDownModel.KEY.getValue(cd);
        // An invalid quantity gives no context at all, so no order template is built.
        if (!qtyModel.isValid(qtyModel.getValue(), false))
            return null;

        Instrument instrument = instrumentResolver.getInstrument();
        final FullQuote fullQuote = createFullQuote(cd, price, instrument);
        // Null when the resolver has no instrument.
        if (fullQuote == null) {
            return null;
        }
        OrderTTL tif = OrderSetupPanel.TIF_KEY.getValue(cd);
        // A missing TIF falls back to the panel default, so tif is non-null below.
        if (tif == null)
            tif = OrderSetupPanel.DEFAULT_TTL;
        FullQuoteEntity orderFQ = new FullQuoteEntity(fullQuote, true);
        orderFQ.setFixedPrice(price);
        setTemplateOrder(cd, orderType, price, qtyModel, fullQuote, orderFQ, tif);
        // A new list is built, so adding orderFQ does not modify the balances collection.
        List<Object> list = new ArrayList<>(CDUtil.getBalancesByInstrument(cd, instrument)); 
        list.add(orderFQ);
        return ActiveTraderTable.createContext(cd, me, key, list, dataContainer);
    }
    
    public static final String MORE = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderUtil.More", "...more...");
    
    /**
     * Creates template order {@link #prepareOrder} to be used as template in the confirmation panel.
     */
    public static void setTemplateOrder(ContextDescriptor cd, OrderType orderType, double price,
                                        QuantityUpDownModel qtyModel, FullQuote fullQuote, FullQuoteEntity orderFQ, OrderTTL tif) {
        if (qtyModel == null) {
            // Fails on a null quantity model before any order is built.
            throw new NullPointerException("qtyModel");
        }
        OrderData od = prepareOrder(cd, fullQuote, orderType, price);
        // Only checked when assertions are enabled.
        assert(od != null);
        od.setQuantity(qtyModel.getDoubleValue());
        OrderEditingHelper helper = OrderEditorUtil.getOrderEditingHelper(cd, od);
        // A null tif leaves the helper's default TTL in place.
        if (tif != null)
            helper.setOrderTtl(tif);
        helper.correctOrderIfNecessary();
        orderFQ.setTemplateOrder(od);
    }

    /**
     * Creates a new full quote that will be used to create an
     * order, based on the price specified.
     * The bid/ask values not relevant since the full quote will be marked as "trader" and then we will create
     * a template order based on some price.
     *
     * @return full quote instance based on the price value specified or null if the instrument is null
     */
    static FullQuote createFullQuote(ContextDescriptor cd, double price, Instrument instrument) {
        if (instrument == null) {
            return null;
        }
        final FullQuote fq = new FullQuote(instrument.getSymbol(), GlobalTimingConfigurationProperty.getTimingContext(cd), CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
        // Bid and ask both equal the clicked price, so either side of the template uses it.
        fq.setAsk(price);
        fq.setBid(price);
        // Hands the quote its own copy of the instrument.
        fq.updateInstrument(new Instrument(instrument));
        fq.update();
        return fq;
    }

    /**
     * Creates a new order object ({@link OrderData}) with the prices, depending on the {@link OrderType} provided.
     * @param cd the {@link ContextDescriptor}
     * @param fq the corresponding {@link FullQuote} the order legs are taken from
     * @param orderType the type of the order to be placed
     * @param price the price that will be used to calculate the prices in the order
     * @return the prepared {@link OrderData} object
     */
    static OrderData prepareOrder(ContextDescriptor cd, FullQuote fq, OrderType orderType, double price) {
        List<OrderLeg> legs = fq.getLegs(InstrumentAgent.getInstrumentSource(cd), Utils.isSchwabPlatform(cd));
        Spread spread = spreadByLegs(legs);
        orderType = fixFundSpread(spread, orderType);
        OrderData order = new OrderData(spread, orderType, legs);
        if (orderType == OrderType.LIMIT) {
            order.setPrice(price);
        } else if (orderType == OrderType.STOP) {
            order.setStopPrice(price);
        } else if (orderType == OrderType.STOPLIMIT) {
            order.setStopPrice(price);
            order.setPrice(price);
        } else if ((spread != Spread.FUND || orderType != OrderType.AMOUNT) && orderType != OrderType.MARKET) {
            throw new IllegalStateException();
        }
        return order;
    }

    static String listOrders(List<OrderData> orders, UserPassport userPassport) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (OrderData order : orders) {
            // A newline goes before every entry except the first, including before MORE.
            if (sb.length() > 0)
                sb.append("\n");
            // Indexes 0 to 10 are printed, so 15 orders give 11 descriptions followed by MORE.
            if (index > 10) {
                sb.append(MORE);
                break;
            }
            StringBuilder ob = new StringBuilder();
            DataFormatters.DEFAULT_HIDE_NS.appendOrderDescription(ob, order, true, OrderConfirmationUtil.isSkipPositionEffect(userPassport));
            // Each description is cut to MAX_ORDER_DESC_LEN characters.
            String orderString = Utilities.limitedString(ob.toString(), MAX_ORDER_DESC_LEN);
            sb.append(orderString);
            ++index;
        }
        return sb.toString();
    }
}
