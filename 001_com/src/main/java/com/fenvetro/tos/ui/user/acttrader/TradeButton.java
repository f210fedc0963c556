/*
 * Red or green Active Trader button that sends a buy or a sell order at market, at the bid or at
 * the ask. createButtons builds all six side and mode combinations, keyed by ButtonKey. Each
 * button enables itself from its GuiInstrumentResolver's instrument and installs an ActionProvider
 * that builds the order context with the mode's order type and price. Its label and tooltip are
 * refreshed through listeners on quantity and TIF. tradeAction wraps a synthetic click in an order
 * tag that names the shortcut used.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.RedButton;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutFollowingToolTip;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class TradeButton extends TradeActionImpl {
    /**
     * Used by tradeAction to fill ORDER_TAG; the %s receives the shortcut's hint.
     */
    @NonNls
    public static final String ORDER_TAG_VALUE_FORMAT_STRING = "KEY: %s";
    public static final String BUY_MKT = LocalizerHook.getString_u("userbase.acttrader.TradeButton.BuyMkt", "Buy MKT");
    public static final String SELL_MKT = LocalizerHook.getString_u("userbase.acttrader.TradeButton.SellMkt", "Sell MKT");
    public static final String BUY_AT_MARKET = LocalizerHook.getString_u("userbase.acttrader.TradeButton.BuyAtMarket", "Buy at Market");
    public static final String SELL_AT_MARKET = LocalizerHook.getString_u("userbase.acttrader.TradeButton.SellAtMarket", "Sell at Market");
    public static final String BUY_THE_ASK = LocalizerHook.getString_u("userbase.acttrader.TradeButton.BuyTheAsk", "Buy the Ask");
    public static final String BUY = LocalizerHook.getString_u("userbase.acttrader.TradeButton.Buy", "Buy");
    public static final String SELL = LocalizerHook.getString_u("userbase.acttrader.TradeButton.Sell", "Sell");
    public static final String JOIN_THE_ASK = LocalizerHook.getString_u("userbase.acttrader.TradeButton.JoinTheAsk", "Join the Ask");
    public static final String WORK_TO_SELL_AT_ASK = LocalizerHook.getString_u("userbase.acttrader.TradeButton.WorkToSellAtAsk", "Work to Sell at Ask");
    public static final String JOIN_THE_BID = LocalizerHook.getString_u("userbase.acttrader.TradeButton.JoinTheBid", "Join the Bid");
    public static final String WORK_TO_BUY_AT_BID = LocalizerHook.getString_u("userbase.acttrader.TradeButton.WorkToBuyAtBid", "Work to Buy at Bid");
    public static final String SELL_THE_BID = LocalizerHook.getString_u("userbase.acttrader.TradeButton.SellTheBid", "Sell the Bid");

    private final ContextDescriptor cd;
    private final boolean isBuy;
    private final Mode mode;
    private final ShortcutFollowingToolTip shortcutFollowingToolTip;
    /**
     * Caches the tooltip position during one hover; mouseEntered clears it so the next hover
     * recomputes it.
     */
    private Point initialToolTipLocation;

    /**
     * The EnumMap keeps ButtonKey order, and the returned map cannot be modified.
     */
    static Map<ButtonKey, JComponent> createButtons(ContextDescriptor cd) {
        Map<ButtonKey, JComponent> buttonByKey = new EnumMap<ButtonKey, JComponent>(ButtonKey.class);

        put(cd, buttonByKey, ButtonKey.SELL_MKT, false, Mode.MKT);
        put(cd, buttonByKey, ButtonKey.SELL_ASK, false, Mode.ASK);
        put(cd, buttonByKey, ButtonKey.SELL_BID, false, Mode.BID);
        put(cd, buttonByKey, ButtonKey.BUY_MKT, true, Mode.MKT);
        put(cd, buttonByKey, ButtonKey.BUY_ASK, true, Mode.ASK);
        put(cd, buttonByKey, ButtonKey.BUY_BID, true, Mode.BID);

        return Collections.unmodifiableMap(buttonByKey);
    }

    private static void put(ContextDescriptor cd, Map<ButtonKey, JComponent> buttonByKey, ButtonKey buttonKey, boolean isBuy, Mode mode) {
        // All six buttons get the same UI name.
        buttonByKey.put(buttonKey, (JComponent) UIName.set(new TradeButton(cd, isBuy, mode, buttonKey), "TradeButton.1"));
    }

    public enum Mode {
        BID, ASK, MKT;

        /**
         * Returns NaN for MKT or for a null symbol; BID and ASK read the current bid or ask from
         * the symbol's full quote.
         */
        private double getPrice(ContextDescriptor cd, String symbol) {
            if (this == MKT) return Double.NaN;                               // market order

            if (symbol == null) return Double.NaN;                            // no symbol

            if (this == BID) return FullQuoteAgent.getFullQuote(cd, symbol).getBid();    // limit order
            else return FullQuoteAgent.getFullQuote(cd, symbol).getAsk();
        }

        /**
         * Only MKT maps to a market order; BID and ASK produce limit orders.
         */
        public OrderType getOrderType() {
            return this == MKT ? OrderType.MARKET : OrderType.LIMIT;
        }
    }

    public TradeButton(final ContextDescriptor cd, boolean isBuy, Mode mode, ButtonKey buttonKey) {
        this.cd = cd;
        this.isBuy = isBuy;
        this.mode = mode;
        this.shortcutFollowingToolTip = new ShortcutFollowingToolTip(cd, this, buttonKey.getShortcutId());

        // Enabled state is recomputed on each instrument the resolver reports; a null instrument
        // disables the button.
        new GuiInstrumentResolver(cd).setListener(instrument -> setEnabled(isActionAppropriate(instrument)));

        // The action key depends only on the side: buy buttons use ASK and sell buttons use BID,
        // whatever the mode.
        ActionProvider provider = createActionProvider(cd, isBuy ? SymbolActionItem.ASK : SymbolActionItem.BID);
        ActionController.install(this, provider, false, true);

        updateText();

        {
            PropertyListener orderSetupListener = key -> {
                // Changes are ignored while no quantity value is set in the context.
                if (QuantityUpDownModel.QTY_VALUE_KEY.getValue(cd) == null) return;
                updateText();
            };

            // One listener instance serves both the quantity key and the TIF key.
            cd.addAndFireListener(QuantityUpDownModel.QTY_VALUE_KEY, orderSetupListener);
            cd.addAndFireListener(OrderSetupPanel.TIF_KEY, orderSetupListener);
        }

        // Green for buy and red for sell.
        setColorSchemeGetter(isBuy ? GreenButton.GREEN_COLOR_SCHEME_GETTER : RedButton.RED_COLOR_SCHEME_GETTER);

        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                initialToolTipLocation = null;
            }
        });
    }

    /**
     * Rejects a null, untraded or wrong-type instrument. Otherwise a FUND spread is allowed only
     * for market orders: the same FUND instrument disables an ASK button but enables a MKT button.
     */
    private boolean isActionAppropriate(Instrument instrument) {
        if (instrument == null || !instrument.isTradedStatus() || !instrument.isTradedSymbolType()) return false;

        Spread spread = getSpread(instrument, mode.getPrice(cd, instrument.getSymbol()));
        return spread != Spread.FUND || mode.getOrderType() == OrderType.MARKET;
    }

    /**
     * Builds a quote at the given price (NaN for market), expands it into order legs, and
     * classifies the spread from those legs.
     */
    private Spread getSpread(Instrument instrument, double price) {
        FullQuote fullQuote = ActiveTraderUtil.createFullQuote(cd, price, instrument);
        List<OrderLeg> orderLegs = fullQuote.getLegs(InstrumentAgent.getInstrumentSource(cd), Utils.isSchwabPlatform(cd));
        return ActiveTraderUtil.spreadByLegs(orderLegs);
    }

    /**
     * The tag is set before the event fires and cleared afterwards, so only orders raised during
     * this synthetic click carry the shortcut hint.
     */
    public void tradeAction(ShortcutKey shortcutKey) {
        // set order tag identifying the shortcut used
        ActiveTraderActionItem.ORDER_TAG.setValue(cd, String.format(ORDER_TAG_VALUE_FORMAT_STRING, shortcutKey.getHint()));

        // A synthetic event with id 0 and a null command reaches the same action listeners as a
        // real click.
        fireActionPerformed(new ActionEvent(this, 0, null));

        // remove specific order tag
        ActiveTraderActionItem.ORDER_TAG.setValue(cd, null);
    }

    /**
     * MKT gives "Buy/Sell MKT". ASK gives "Buy the Ask" for a buy and "Join the Ask" for a sell.
     * BID gives "Join the Bid" for a buy and "Sell the Bid" for a sell.
     */
    private void updateText() {
        String text;
        String tooltip;
        switch (mode) {
            case MKT:
                text = isBuy ? BUY_MKT : SELL_MKT;
                tooltip = isBuy ? BUY_AT_MARKET : SELL_AT_MARKET;
                break;
            case ASK:
                if (isBuy) {
                    text = BUY_THE_ASK;
                    tooltip = BUY;
                } else {
                    text = JOIN_THE_ASK;
                    tooltip = WORK_TO_SELL_AT_ASK;
                }
                break;
            case BID:
                if (isBuy) {
                    text = JOIN_THE_BID;
                    tooltip = WORK_TO_BUY_AT_BID;
                } else {
                    text = SELL_THE_BID;
                    tooltip = SELL;
                }
                break;
            // Reached only if a mode beyond the three listed is added.
            default:
                throw new IllegalStateException("Unrecognized mode");
        }
        setText(text);
        shortcutFollowingToolTip.setToolTipText(tooltip);
    }

    /**
     * The provider has its own resolver, and the price is read at each getActionContext call, so
     * it reflects the quote at click time.
     */
    private ActionProvider createActionProvider(final ContextDescriptor cd, final ActionKey key) {
        return new ActionProvider() {
            private final InstrumentResolver sar = new GuiInstrumentResolver(cd);

            public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
                // A missing instrument passes a null symbol, which makes the price NaN.
                return ActiveTraderUtil.getOrderContext(cd, key, mode.getOrderType(), mode.getPrice(cd,
                    sar.getInstrument() != null ? sar.getInstrument().getSymbol() : null), me, null, sar);
            }
        };
    }

    /**
     * Returns null for the default cursor. Otherwise the tooltip sits below the custom cursor
     * image, and the first position computed is reused until the mouse re-enters.
     */
    public Point getToolTipLocation(MouseEvent event) {
        final Cursor cursor = getCursor();
        final CursorInfo info = CursorInfo.findByCursor(cursor);
        if (info == CursorInfo.DEFAULT)
            return null;

        if (initialToolTipLocation != null)
            return initialToolTipLocation;

        final BufferedImage bi = info.getImage();
        // For example, an event at (10, 5) with a 32-pixel-high cursor image gives (10, 37).
        initialToolTipLocation = new Point(event.getX(), bi.getHeight() + event.getY());

        return initialToolTipLocation;
    }

}
