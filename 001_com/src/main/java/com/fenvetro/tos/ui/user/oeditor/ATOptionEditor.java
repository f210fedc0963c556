/*
 * Builds the option order editor on top of ATEditorBase. initComponents adds to open/to close
 * radio buttons, a symbol label and option-specific time-in-force and exchange models.
 * layoutComponents places these with the base controls in four side-by-side panes and then runs
 * the base layout. The position effect buttons report a DIRECTION change when clicked and are
 * disabled for a single-leg order whose position effect the helper marks as not editable. One of
 * them must be selected for the editor to be consistent. The time-in-force model is chosen by
 * order type, and an unhandled type raises IllegalStateException.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;

import java.util.EnumSet;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Option-specified version of order editor.
 * <p>The class adjusts parent class by changing TIF field availability
 * only specified TIF should be available.
 * Also appropriate Order Types and Exchanges are only allowed for Option.
 * Option editor adds radio buttons with to open/to close choice.
 */
public class ATOptionEditor extends ATEditorBase {

    //============= FIELDS =============
    private static final String TO_OPEN =
            LocalizerHook.getString_u("userbase.oeditor.ATOptionEditor.ToOpen",
                    "to open");
    private static final String TO_CLOSE =
            LocalizerHook.getString_u("userbase.oeditor.ATOptionEditor.ToClose",
                    "to close");

    /**
     * Both buttons are in one ButtonGroup, so at most one is selected, and rbToOpen starts
     * selected.
     */
    private JRadioButton rbToOpen;
    private JRadioButton rbToClose;

    /**
     * Holds the symbol as plain text, read by getSymbol and written by setSymbol.
     */
    private JLabel lblSymbol;

    /**
     * Time-in-force choices for limit and stop types.
     */
    private DefaultComboBoxModel<String> dayGTCModel;
    /**
     * Time-in-force choice for market orders.
     */
    private DefaultComboBoxModel<String> dayModel;
    private DefaultComboBoxModel<String> optionExchangesModel;

    /**
     * Constructs Option editor for <code>OrderData</code>.
     * @param cd the context descriptor
     */
    public ATOptionEditor(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        
        udcQuantity.getModel().setExtent(1);
        
        rbToOpen = UIName.set(new JRadioButton(TO_OPEN), "ATOptionEditor.1");
        rbToClose = UIName.set(new JRadioButton(TO_CLOSE), "ATOptionEditor.2");
        rbToOpen.addActionListener(this);
        rbToClose.addActionListener(this);
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(rbToOpen);
        bg2.add(rbToClose);
        // Opening is the default, so getPositionEffect returns OPENING right after construction.
        rbToOpen.setSelected(true);

        lblSymbol = UIName.set(new JLabel(), "ATOptionEditor.12");

        dayGTCModel = new DefaultComboBoxModel<>(new String[] {DAY, GTC});
        dayModel = new DefaultComboBoxModel<>(new String[] {DAY});

        optionExchangesModel = new DefaultComboBoxModel<>(new String[]
            {AUTO, ISEX, CBOE, AMEX, PHLX, PACX, BOSX});
        // switchOrderExchangeModel returns this same model.
        cbExchanges.setModel(optionExchangesModel);
    }

    /*
     * ============================ layout components ============================
     */

    /**
     * Lays out main components.
     * In addition Option layout adds to open/to close choice.
     */
    @Override
    protected void layoutComponents() {
        // Four panes from left to right: side and position effect; quantity, symbol and order
        // type; price, time in force and date; instructions, exchange and review.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        JPanel p1 = UIName.set(new JPanel(new MigLayout("wrap 1", "[left]10:push", "")), "ATOptionEditor.3");
        p1.setBorder(BORDER_RIGHT);
        // first pane: side, position effect
        p1.add(rbBuy, "sg g1");
        p1.add(rbSell, "sg g1");
        p1.add(rbToOpen, "sg g1");
        p1.add(rbToClose, "sg g1");

        JPanel p2 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")),
                   "ATOptionEditor.4");
        p2.setBorder(BORDER_RIGHT);

        // second pane: quantity, symbol, order type
        p2.add(UIName.set(new JLabel(), "ATOptionEditor.13"));
        p2.add(udcQuantity, "sg g2");
        p2.add(UIName.set(new JLabel(), "ATOptionEditor.14"));
        p2.add(lblSymbol, "sg g2");
        p2.add(UIName.set(new JLabel(), "ATOptionEditor.15"));
        p2.add(cbOrderType, "sg g2");
        // Empty panels fill grid cells so that the following rows stay aligned in the two-column
        // wrap.
        p2.add(UIName.set(new JPanel(), "ATOptionEditor.7"));

        p2.add(UIName.set(new JPanel(), "ATOptionEditor.8"), "sg g2");

        JPanel p3 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")),
                   "ATOptionEditor.5");
        p3.setBorder(BORDER_RIGHT);

        p3.add(lblPrice);
        p3.add(udcPrice, "sg g3");
        p3.add(lblActualPrice);
        p3.add(udcActualPrice, "sg g3");
        p3.add(UIName.set(new JLabel(), "ATOptionEditor.16"));
        p3.add(cbTTL, "sg g3");
        p3.add(dateLabel);
        p3.add(dateControl, "sg g3");

        JPanel p4 = UIName.set(new JPanel(new MigLayout("wrap 2", "[right][left]10:push", "")),
                   "ATOptionEditor.6");

        p4.add(UIName.set(new JLabel(), "ATOptionEditor.17"));
        p4.add(cbInstructions, "sg g4");
        p4.add(UIName.set(new JLabel(), "ATOptionEditor.18"));
        p4.add(cbExchanges, "sg g4");
        p4.add(UIName.set(new JPanel(), "ATOptionEditor.9"));
        p4.add(btnReviewOrder, "sg g4");
        p4.add(UIName.set(new JPanel(), "ATOptionEditor.10"));
        p4.add(UIName.set(new JPanel(), "ATOptionEditor.11"), "sg g4");

        add(p1);
        add(p2);
        add(p3);
        add(p4);

        // The base layout runs only after all four panes have been added.
        super.layoutComponents();
    }

    @Override
    protected void enableControls(OrderDataNode order, OrderEditingHelper helper) {
        super.enableControls(order, helper);

        // A null order or one with several legs keeps the buttons enabled; only a single-leg order
        // asks the helper whether the position effect of leg 0 is editable.
        final boolean singleLeg = order != null && order.getSpread().getLegsCount() == 1;
        final boolean rbEnabled = !singleLeg || helper.isPositionEffectEditable(0);

        rbToOpen.setEnabled(rbEnabled);
        rbToClose.setEnabled(rbEnabled);
    }

    @Override
    protected boolean handleLocalChange(Object src) {
        // A change the base class handles takes precedence, and sources that are disabled are
        // ignored.
        if (super.handleLocalChange(src))
            return true;
        if (!isEnabled(src))
            return false;
        if (src == rbToOpen || src == rbToClose) {
            // Position effect changes are reported under DIRECTION, because Field has no separate
            // position effect value.
            trackChanges(EnumSet.of(ATChangeEvent.Field.DIRECTION));
            return true;
        }

        return false;
    }

    @Override
    protected Object [] getAllowedOrderTypes() {
        // Specify what kind of order types user can select (Option)
        return new Object [] {LIMIT, MARKET, STOP_MKT, STOP_LIMIT};
    }

    /**
     * Updates side and position effect.
     * @param order the order to update with
     */
    @Override
    protected void updateSideAndPosEffectControls(OrderDataNode order) {
        rbBuy.setSelected(order.getOrderSide() == OrderSide.BUY);
        rbSell.setSelected(order.getOrderSide() == OrderSide.SELL);
        // The position effect is read from the first leg only.
        rbToOpen.setSelected(order.getLeg(0).getPositionEffect() == PositionEffect.OPENING);
        rbToClose.setSelected(order.getLeg(0).getPositionEffect() == PositionEffect.CLOSING);
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderTTLModel() {
        // depending on type return needed time in force model
        OrderType type = getOrderType();

        DefaultComboBoxModel<String> model = null;

        // MARKET offers only DAY; LIMIT, STOP, STOPLIMIT and TRAILSTOP offer DAY or GTC. For
        // example, switching from LIMIT to MARKET removes GTC from the choice.
        if (type == OrderType.MARKET)
            model = dayModel;
        else if (type == OrderType.LIMIT ||
                type == OrderType.STOP ||
                type == OrderType.STOPLIMIT ||
                type == OrderType.TRAILSTOP)
            model = dayGTCModel;

        if (model == null) {     // There is no such type in trading system
            throw new IllegalStateException("Illegal Order Type: " + type);
        }

        return model;
    }

    @Override
    public DefaultComboBoxModel<String> switchOrderExchangeModel() {
        return optionExchangesModel;
    }

    @Override
    public PositionEffect getPositionEffect() {
        // Returns null only when neither button is selected, a state that isConsistent rejects.
        return rbToOpen.isSelected() ? PositionEffect.OPENING :
                (rbToClose.isSelected() ? PositionEffect.CLOSING : null);
    }

    @Override
    public String getSymbol() {
        return lblSymbol.getText();
    }

    @Override
    public void setSymbol(String symbol) {
        lblSymbol.setText(symbol);
    }

    @Override
    public boolean isConsistent() {
        // If neither button is selected, the base check is skipped and the result is false.
        return (rbToOpen.isSelected() || rbToClose.isSelected()) && super.isConsistent();
    }
}
