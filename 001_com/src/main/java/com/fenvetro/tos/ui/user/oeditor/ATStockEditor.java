/*
 * Stock order editor built on ATEditorBase. It adds "buy to cover" and "sell short" to the base
 * buy and sell buttons, so the four buttons together encode both the order side and the position
 * effect. It also chooses the expiration and routing combo models from the selected order type and
 * TTL. Symbol changes arrive through the SymbolProperty listener and are reported to listeners as
 * SYMBOL or CONSISTENT change events. An MOC order is shown as MARKET plus a MARKET_ON_CLOSE
 * expiration, which is the reverse of how ATOrderEditor stores that pair.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;

import java.util.EnumSet;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ATStockEditor extends ATEditorBase implements PropertyListener {

    /**
     * Localized labels, each given a lookup key and an English default.
     */
    private static final String BUY_TO_COVER = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.BuyToCover", "Buy to cover");
    private static final String SELL_SHORT = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.SellShort", "Sell short");
    private static final String QTY = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.Qty", "Qty:");
    private static final String SYMBOL = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.Symbol", "Symbol:");
    private static final String ORDER_TYPE = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.OrderType", "Order type:");
    private static final String EXPIRATION = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.Expiration", "Expiration:");
    private static final String SP_INST = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.SpInst", "Sp. Inst.:");
    private static final String ROUTING = LocalizerHook.getString_u("userbase.oeditor.ATStockEditor.Routing", "Routing:");

    /**
     * Also stores the symbol itself: getSymbol reads it back from the label text.
     */
    private JLabel symbolLabel;
    protected JRadioButton rbBuyToCover;
    protected JRadioButton rbSellShort;

    /**
     * Built once and reused; the switch methods return one of these models instead of building a
     * new one each time.
     */
    private DefaultComboBoxModel<String> dayExtGTCModel;
    private DefaultComboBoxModel<String> allModel;
    private DefaultComboBoxModel<String> dayGTCModel;
    private DefaultComboBoxModel<String> limitDayExchangesModel;
    private DefaultComboBoxModel<String> bestExchangesModel;
    private DefaultComboBoxModel<String> dayModel;

    public ATStockEditor(ContextDescriptor cd) {
        super(cd);
        // The review button starts enabled only if the editor is already consistent; then the
        // combos are matched to the starting order type and TTL.
        consistent = isConsistent();
        btnReviewOrder.setEnabled(consistent);
        updateOrderTTLModel();
        updateOrderExchangeModel();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        symbolLabel = UIName.set(new JLabel(), "ATStockEditor.17");

        rbBuyToCover = UIName.set(new JRadioButton(BUY_TO_COVER), "ATStockEditor.18");
        rbSellShort = UIName.set(new JRadioButton(SELL_SHORT), "ATStockEditor.10");
        // Both new buttons report to this editor's action handling and join bgDirection, so at
        // most one of the four direction buttons is selected.
        rbBuyToCover.addActionListener(this);
        rbSellShort.addActionListener(this);
        bgDirection.add(rbBuyToCover);
        bgDirection.add(rbSellShort);

        cd.addListener(SymbolProperty.KEY, this);

        // Full routing choices apply only to limit orders with DAY or EXT expiration; every other
        // case gets AUTO only.
        limitDayExchangesModel = new DefaultComboBoxModel<String>(new String[]{AUTO, NASDAQ, ARCA});
        bestExchangesModel = new DefaultComboBoxModel<String>(new String[]{AUTO});
        dayExtGTCModel = new DefaultComboBoxModel<String>(new String[] {DAY, EXTENDED_HOURS, GTC});
        allModel = new DefaultComboBoxModel<String>(new String[] {DAY, MARKET_ON_CLOSE});
        dayGTCModel = new DefaultComboBoxModel<String>(new String[] {DAY, GTC});
        dayModel = new DefaultComboBoxModel<String>(new String[] {DAY});

        // Starting routing model, with the same entries as limitDayExchangesModel but a separate
        // instance.
        cbExchanges.setModel(new DefaultComboBoxModel<String>(new String[] {AUTO, NASDAQ, ARCA}));
    }

    @Override
    protected void layoutComponents() {

        // use BoxLayout on this level
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        // Direction column; the "sg g1" size group gives the four buttons equal size.
        JPanel p1 = UIName.set(new JPanel(new MigLayout("wrap 1", "[left]10:push", "")), "ATStockEditor.2");
        p1.setBorder(BORDER_RIGHT);
        p1.add(rbBuy, "sg g1");
        p1.add(rbSell, "sg g1");
        p1.add(rbBuyToCover, "sg g1");
        p1.add(rbSellShort, "sg g1");

        JPanel p2 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")), "ATStockEditor.4");
        p2.setBorder(BORDER_RIGHT);

        p2.add(UIName.set(new JLabel(QTY), "ATStockEditor.1"));
        p2.add(udcQuantity, "sg g2");
        p2.add(UIName.set(new JLabel(SYMBOL), "ATStockEditor.7"));
        p2.add(symbolLabel, "sg g2");
        p2.add(UIName.set(new JLabel(ORDER_TYPE), "ATStockEditor.11"));
        p2.add(cbOrderType, "sg g2");
        p2.add(UIName.set(new JPanel(), "ATStockEditor.12")); // filler
        p2.add(UIName.set(new JPanel(), "ATStockEditor.13"), "sg g2"); // filler

        JPanel p3 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")), "ATStockEditor.5");
        p3.setBorder(BORDER_RIGHT);
        p3.add(lblPrice);
        p3.add(udcPrice, "sg g3");
        p3.add(lblActualPrice);
        p3.add(udcActualPrice, "sg g3");
        p3.add(UIName.set(new JLabel(EXPIRATION), "ATStockEditor.8"));
        p3.add(cbTTL, "sg g3");
        p3.add(dateLabel);
        p3.add(dateControl, "sg g3");

        JPanel p4 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")), "ATStockEditor.6");
        p4.add(UIName.set(new JLabel(SP_INST), "ATStockEditor.9"));
        p4.add(cbInstructions, "sg g4");
        p4.add(UIName.set(new JLabel(ROUTING), "ATStockEditor.3"));
        p4.add(cbExchanges, "sg g4");
        p4.add(UIName.set(new JPanel(), "ATStockEditor.14")); // filler
        p4.add(btnReviewOrder, "sg g4");
        p4.add(UIName.set(new JPanel(), "ATStockEditor.15")); // filler
        p4.add(UIName.set(new JPanel(), "ATStockEditor.16"), "sg g4"); // filler

        add(p1);
        add(p2);
        add(p3);
        add(p4);

        super.layoutComponents();
    }

    @Override
    protected void enableControls(OrderDataNode order, OrderEditingHelper helper) {
        super.enableControls(order, helper);
        // For a single-leg order, the extra buttons are enabled only if the helper lets leg 0
        // change both direction and position effect. With no order, or an order with several legs,
        // they stay enabled.
        boolean singleLeg = order != null && order.getSpread().getLegsCount() == 1;
        boolean rbEnabled = !singleLeg || helper.isDirectionEditable(0) && helper.isPositionEffectEditable(0);
        rbBuyToCover.setEnabled(rbEnabled);
        rbSellShort.setEnabled(rbEnabled);
    }

    @Override
    public OrderSide getOrderSide() {
        // Buy and buy-to-cover map to BUY, sell and sell-short map to SELL, and no selection gives
        // null.
        return rbBuy.isSelected() || rbBuyToCover.isSelected()
                ? OrderSide.BUY
                : rbSell.isSelected() || rbSellShort.isSelected()
                ? OrderSide.SELL
                : null;
    }

    @Override
    public PositionEffect getPositionEffect() {
        // Buy and sell-short open a position, while sell and buy-to-cover close one. For example,
        // sell short gives SELL plus OPENING.
        return rbBuy.isSelected() || rbSellShort.isSelected()
                ? PositionEffect.OPENING
                : rbSell.isSelected() || rbBuyToCover.isSelected()
                ? PositionEffect.CLOSING
                : null;
    }

    @Override
    protected boolean handleLocalChange(Object src) {
        // The base class gets the first chance to handle the source. The extra buttons raise a
        // DIRECTION change only when the source is enabled.
        if (super.handleLocalChange(src))
            return true;
        else if (!isEnabled(src))
            return false;
        else if (src == rbBuyToCover || src == rbSellShort) {
            trackChanges(EnumSet.of(ATChangeEvent.Field.DIRECTION));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object[] getAllowedOrderTypes() {
        // MOC is not listed; it is selected as MARKET with the MARKET_ON_CLOSE expiration.
        return new Object[] {LIMIT, MARKET, STOP_MKT, STOP_LIMIT, T_STOP_PERCENT, T_STOP_SHIFT};
    }

    @Override
    protected void updateSideAndPosEffectControls(OrderDataNode order) {
        if (order.getOrderSide() == OrderSide.BUY) {
            if (order.getLeg(0).getPositionEffect() == PositionEffect.OPENING) {
                rbBuy.setSelected(true);
            } else {
                rbBuyToCover.setSelected(true);
            }
        } else {
            if (order.getLeg(0).getPositionEffect() == PositionEffect.OPENING) {
                rbSellShort.setSelected(true);
            } else {
                rbSell.setSelected(true);
            }
        }
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderTTLModel() {
        OrderType type = getOrderType();
        // Maps MARKET to DAY or MOC, LIMIT to DAY, EXT or GTC, AMOUNT to DAY only, and the stop
        // types to DAY or GTC. Any other type throws an exception, and a null type makes the enum
        // switch throw NullPointerException.
        switch (type) {
            case MARKET:
                return allModel;

            case LIMIT:
                return dayExtGTCModel;

            case AMOUNT:
                return dayModel;

            case STOP:
            case STOPLIMIT:
            case TRAILSTOP:
                return dayGTCModel;

            default:
                throw new IllegalStateException("Illegal Order Type: " + type);
        }
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderExchangeModel() {
        OrderType type = getOrderType();
        OrderTTL ttl = getOrderTTL();
        // For example, LIMIT with GTC gets only AUTO, while LIMIT with DAY also offers NASDAQ and
        // ARCA.
        return (type == OrderType.LIMIT) && ((ttl == OrderTTL.DAY) || (ttl == OrderTTL.EXT))
                ? limitDayExchangesModel
                : bestExchangesModel;
    }

    @Override
    public String getSymbol() {
        return symbolLabel.getText();
    }

    @Override
    public void setSymbol(String symbol) {
        // The label changes only when a new non-null symbol differs from the shown one, or when a
        // shown symbol is cleared. Passing the same symbol again does nothing.
        boolean symbolSet = symbol != null && !symbol.equals(getSymbol());
        boolean symbolCleared = symbol == null && getSymbol() != null;
        if (symbolSet || symbolCleared) {
            symbolLabel.setText(symbol);
        }
    }

    @Override
    public void setOrderType(OrderDataNode order) {
        // Shows MOC as MARKET plus MARKET_ON_CLOSE, and sets each combo only if its selection
        // differs.
        if (order.getType() == OrderType.MOC) {
            if (cbOrderType.getSelectedItem() != MARKET) {
                cbOrderType.setSelectedItem(MARKET);
            }
            if (cbTTL.getSelectedItem() != MARKET_ON_CLOSE) {
                cbTTL.setSelectedItem(MARKET_ON_CLOSE);
            }
        } else {
            super.setOrderType(order);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // A symbol change is reported as SYMBOL while the label has text, and as CONSISTENT
            // once the label text is null.
            trackChanges(EnumSet.of(symbolLabel.getText() != null
                    ? ATChangeEvent.Field.SYMBOL
                    : ATChangeEvent.Field.CONSISTENT));
        }
    }
}
