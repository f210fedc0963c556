/*
 * Lists every button or control that a trade-buttons layout can hold. Each key carries a column
 * category that groups it in the configurator, a localized label and an optional shortcut id. A
 * layout is saved as a string of constant names, which unpack turns back into keys. QUANTITY
 * through POSITION, MULTI_CANCEL and the two line markers have no shortcut id. FIRST_LINE and
 * SECOND_LINE are BASIC-category markers that the configurator places at the start and end of the
 * list.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fenvetro.tos.ColumnCategory.BASIC;
import static com.fenvetro.tos.ColumnCategory.CANCEL;
import static com.fenvetro.tos.ColumnCategory.TRADE;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_AUTO_SEND;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_BUY_ASK;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_BUY_BID;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_BUY_MKT;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_CANCEL_ALL;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_CANCEL_BUY;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_CANCEL_SELL;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_FLAT;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_FLAT_NOW;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_REVERSE;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_REVERSE_NOW;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_SELL_ASK;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_SELL_BID;
import static com.fenvetro.tos.ui.user.shortcuts.ShortcutId.ACTIVE_TRADER_SELL_MKT;

public enum ButtonKey {

    // trade
    BUY_MKT(TRADE, getString_u("userbase.acttrader.BuyMarket", "Buy Market"), ACTIVE_TRADER_BUY_MKT),
    BUY_ASK(TRADE, getString_u("userbase.acttrader.BuyAsk", "Buy Ask"), ACTIVE_TRADER_BUY_ASK),
    BUY_BID(TRADE, getString_u("userbase.acttrader.BuyBid", "Buy Bid"), ACTIVE_TRADER_BUY_BID),
    SELL_MKT(TRADE, getString_u("userbase.acttrader.SellMarket", "Sell Market"), ACTIVE_TRADER_SELL_MKT),
    SELL_ASK(TRADE, getString_u("userbase.acttrader.SellAsk", "Sell Ask"), ACTIVE_TRADER_SELL_ASK),
    SELL_BID(TRADE, getString_u("userbase.acttrader.SellBid", "Sell Bid"), ACTIVE_TRADER_SELL_BID),
    REVERSE_NOW(TRADE, getString_u("userbase.acttrader.ReverseNow", "Reverse Now"), ACTIVE_TRADER_REVERSE_NOW),
    REVERSE(TRADE, getString_u("userbase.acttrader.Reverse", "Reverse"), ACTIVE_TRADER_REVERSE),
    AUTO_SEND(TRADE, getString_u("userbase.acttrader.AutoSendOnOff", "Auto Send on/off"), ACTIVE_TRADER_AUTO_SEND),
    /**
     * Controls that are not single actions pass a null shortcut id, so getShortcutId returns null
     * for them and callers must handle that.
     */
    QUANTITY(TRADE, getString_u("userbase.acttrader.Quantity", "Quantity"), null),
    QUANTITY_WITH_BUTTONS(TRADE, getString_u("userbase.acttrader.QuantityWithButtons", "Quantity with Buttons"), null),
    TIF(TRADE, getString_u("userbase.acttrader.Tif", "TIF"), null),
    ORDER_SETUP(TRADE, getString_u("userbase.acttrader.OrderTemplateEditor", "Order Template Editor"), null),
    ORDER_TEMPLATE(TRADE, getString_u("userbase.acttrader.OrderTemplateSelector", "Order Template Selector"), null),
    WORKING_ORDERS(TRADE, getString_u("userbase.acttrader.WorkingOrdersIndicator", "Working Orders Indicator"), null),
    POSITION(TRADE, getString_u("userbase.acttrader.PositionIndicator", "Position Indicator"), null),
    // cancel
    MULTI_CANCEL(CANCEL, getString_u("userbase.acttrader.Cancel", "Cancel..."), null),
    CANCEL_ALL(CANCEL, getString_u("userbase.acttrader.CancelAll", "Cancel All"), ACTIVE_TRADER_CANCEL_ALL),
    CANCEL_SELL(CANCEL, getString_u("userbase.acttrader.CancelAllSell", "Cancel All Sell"), ACTIVE_TRADER_CANCEL_SELL),
    CANCEL_BUY(CANCEL, getString_u("userbase.acttrader.CancelAllBuy", "Cancel All Buy"), ACTIVE_TRADER_CANCEL_BUY),
    FLAT_NOW(CANCEL, getString_u("userbase.acttrader.FlattenNow", "Flatten Now"), ACTIVE_TRADER_FLAT_NOW),
    FLAT(CANCEL, getString_u("userbase.acttrader.Flatten", "Flatten"), ACTIVE_TRADER_FLAT),
    // line items
    FIRST_LINE(BASIC, getString_u("userbase.acttrader.FirstLine", "-- First Line --"), null),
    /**
     * Line markers: the configurator refuses to remove either one, and FIRST_LINE cannot be
     * dragged.
     */
    SECOND_LINE(BASIC, getString_u("userbase.acttrader.SecondLine", "-- Second Line --"), null);

    public static final ButtonKey[] WITH_SHORTCUT_TOOLTIP_ONLY = {CANCEL_ALL, CANCEL_SELL, CANCEL_BUY};

    /**
     * values() returns a new array on every call; this list is built once, keeps declaration order
     * and cannot be modified.
     */
    public static final List<ButtonKey> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    /**
     * Used by the configurator as the group an item is shown under.
     */
    private final ColumnCategory category;
    private final String guiName;
    /**
     * Null for keys that have no keyboard action.
     */
    private final ShortcutId shortcutId;

    ButtonKey(ColumnCategory category, String guiName, ShortcutId shortcutId) {
        this.category = category;
        this.guiName = guiName;
        this.shortcutId = shortcutId;
    }

    public String getGuiName() {
        return guiName;
    }

    public ShortcutId getShortcutId() {
        return shortcutId;
    }

    public ColumnCategory getCategory() {
        return category;
    }

    /**
     * Parses a saved list string of constant names through ListConfigurator.read;
     * ButtonKeyConfigurator reads its lists this way.
     */
    static List<ButtonKey> unpack(String string) {
        return ListConfigurator.read(ButtonKey.class, string);
    }
}
