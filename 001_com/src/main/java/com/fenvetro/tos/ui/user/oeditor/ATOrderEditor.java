/*
 * Hosts four order editors for stocks, options, forex and funds, shows one at a time, and keeps
 * them in step with the order in row 0 of an OrderEditorModel. When orderEditorDataChanged runs,
 * it picks the editor for the order's spread, loads the order into it and makes that editor the
 * only visible one. Edits go the other way through modelChanged: each changed field is written
 * onto the order through an OrderEditingHelper, then the entity is replaced in the model's entity
 * list. Model change events and user-property events both become a CONSISTENT check on the current
 * editor. The editorEnabled flag blocks both directions while it is false.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ATOrderEditor extends JPanel implements PropertyListener, ATChangeListener, OrderEditorListener, ChangeListener {
    /**
     * Gives an OrderEditingHelper for the row-0 order on each update and each edit.
     */
    private final OrderEditingHelperProvider orderEditingHelperProvider = new OrderEditingHelperProvider();

    private final ContextDescriptor cd;
    private final OrderEditorModel model;
    private final ATStockEditor stockEditor;
    private final ATOptionEditor optionEditor;
    private final ATForexEditor forexEditor;
    private final ATFundEditor fundEditor;
    /**
     * Changed only through setCurrentEditor, so the other editors are set inactive whenever it
     * changes.
     */
    private ATEditorBase currentEditor;
    private final ATEditorBase[] editors;

    /**
     * While false, orderEditorDataChanged and modelChanged return at once, so the order is neither
     * loaded into nor changed from the editors.
     */
    private boolean editorEnabled = true;

    public ATOrderEditor(ContextDescriptor cd, OrderEditorModel model) {
        // "hidemode 3" makes hidden components take no space, so the single visible editor gets
        // the whole panel.
        setLayout(new MigLayout("ins 0, gap 0, hidemode 3"));
        this.cd = cd;
        this.model = model;
        // Each model change reaches stateChanged, which re-checks the current editor's
        // consistency.
        model.addChangeListener(this);
        stockEditor = UIName.set(new ATStockEditor(cd), "ATOrderEditor.1");
        stockEditor.addATChangeListener(this);
        optionEditor = UIName.set(new ATOptionEditor(cd), "ATOrderEditor.2");
        optionEditor.addATChangeListener(this);
        forexEditor = UIName.set(new ATForexEditor(cd), "ATOrderEditor.3");
        forexEditor.addATChangeListener(this);
        fundEditor = UIName.set(new ATFundEditor(cd), "ATOrderEditor.4");
        fundEditor.addATChangeListener(this);

        JPanel stock = new JPanel(new BorderLayout());
        stock.add(stockEditor, BorderLayout.CENTER);

        JPanel options = UIName.set(new JPanel(new BorderLayout()), "ATOrderEditor.4");
        options.add(optionEditor, BorderLayout.CENTER);

        add(stockEditor, "push, grow");
        add(optionEditor, "push, grow");
        optionEditor.setVisible(false);
        add(forexEditor, "push, grow");
        forexEditor.setVisible(false);
        add(fundEditor, "push, grow");
        fundEditor.setVisible(false);

        // Must be built before setCurrentEditor runs on the next line, because that method streams
        // over this array.
        editors = new ATEditorBase[] { stockEditor, optionEditor, forexEditor, fundEditor };
        setCurrentEditor(stockEditor);

        setBorder(new EmptyBorder(0, 10, 0, 10));

        // Registered last, so propertyFired only ever runs once all four editors and the current
        // editor exist.
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    /**
     * Deactivates every editor, then stores whatever setAsCurrentEditor returns as the current
     * editor.
     */
    private void setCurrentEditor(ATEditorBase editor) {
        Arrays.stream(editors).forEach(ATEditorBase::setInactive);
        currentEditor = editor.setAsCurrentEditor();
    }

    public boolean isEditorEnabled() {
        return editorEnabled;
    }

    /**
     * Only changes the flag; enabling again does not reload the order, so the editors catch up on
     * the next event.
     */
    public void setEditorEnabled(boolean editorEnabled) {
        this.editorEnabled = editorEnabled;
    }

    @Override
    public void orderEditorDataChanged() {
        if (!isEditorEnabled()) {
            return;
        }
        // Reads only row 0. When the model is empty, the selected editor is cleared only if it is
        // currently consistent.
        ATEditorBase selectedEditor = getSelectedEditor();
        if (model.getRowCount() > 0) {
            OrderDataNode order = model.getEntity(0);
            OrderEditingHelper helper = orderEditingHelperProvider.getHelper(order);
            if (order != null) {
                ATEditorBase editor = getEditor(order.getSpread());
                editor.updateState(order, helper);
                // The CONSISTENT change is raised after the new state is loaded, so the check sees
                // the updated values.
                editor.trackChanges(EnumSet.of(ATChangeEvent.Field.CONSISTENT));
                if (selectedEditor != editor) {
                    setSelectedEditor(editor);
                }
            }
        } else if (selectedEditor.isConsistent()) {
            selectedEditor.updateState(null, null);
        }
    }

    public void setSelectedEditor(ATEditorBase editor) {
        if (currentEditor != editor) {
            // The panel's direct children are exactly the four editors added in the constructor,
            // so only the target stays visible.
            for (Component component : getComponents()) {
                component.setVisible(component == editor);
            }
            setCurrentEditor(editor);
            // Runs a CONSISTENT check for the editor that has just become current.
            stateChanged(new ChangeEvent(this));
        }
    }

    private ATEditorBase getSelectedEditor() {
        return currentEditor;
    }

    @Override
    public void modelChanged(ATChangeEvent e) {
        if (!isEditorEnabled()) {
            return;
        }
        // The editor that raised the event; its values are copied into leg 0 of the row-0 order.
        ATEditorBase tab = e.getSource();
        if (model.getRowCount() == 0) {
            return;
        }
        // Set by every field case that writes to the order, apart from the case below where
        // ACT_PRICE is skipped; CONSISTENT alone never sets it, so replaceEntity runs once at
        // most.
        boolean shouldFire = false;
        OrderDataNode node = model.getEntity(0);
        OrderEditingHelper helper = orderEditingHelperProvider.getHelper(node);
        for (ATChangeEvent.Field field : e.getChanges()) {
            switch (field) {
                case DIRECTION:
                    helper.setDirection(0, tab.getOrderSide());
                    helper.setPositionEffect(0, tab.getPositionEffect());
                    shouldFire = true;
                    continue;
                case QUANTITY:
                    // Quantity carries the side as a sign: a sell of 100 is stored as -100, and
                    // any side other than BUY also gives a negative value.
                    helper.setQuantity(0, tab.getQuantity() * (tab.getOrderSide() == OrderSide.BUY ? 1 : -1));
                    shouldFire = true;
                    continue;
                case PRICE:
                    boolean trailstop = node.getType() == OrderType.TRAILSTOP;
                    // A trailing stop writes a positive amount into price slot 1; other types
                    // write slot 0, negated for SELL. For example, a sell at 25.5 gives
                    // setPrice(0, -25.5), and a trailing stop of 0.5 gives setPrice(1, 0.5).
                    int sign = trailstop ? 1 : tab.getOrderSide() == OrderSide.SELL ? -1 : 1;
                    node.setPriceFixed(true);
                    helper.setPrice(trailstop ? 1 : 0, sign * tab.getPrice());
                    shouldFire = true;
                    continue;
                case ACT_PRICE:
                    // The stop price is written only for types that have one; otherwise the field
                    // is ignored and shouldFire is unchanged.
                    if (node.getType().hasStopPrice()) {
                        node.setPriceFixed(true);
                        helper.setPrice(1, tab.getActualPrice());
                        shouldFire = true;
                    }
                    continue;
                case ORDER_TYPE:
                    OrderType type = tab.getOrderType();
                    // For stocks, MARKET with no TTL is stored as the MOC order type.
                    if (tab instanceof ATStockEditor && type == OrderType.MARKET && tab.getOrderTTL() == null) {
                        helper.setOrderType(0, OrderType.MOC);
                    } else {
                        helper.setOrderType(0, type);
                    }
                    shouldFire = true;
                    continue;
                case ORDER_TTL:
                    OrderTTL ttl = tab.getOrderTTL();
                    // For stocks, a missing TTL means MOC with a DAY TTL. Otherwise the TTL is
                    // set, and an order that was MOC gets the editor's order type back.
                    if (tab instanceof ATStockEditor && ttl == null) {
                        helper.setOrderType(0, OrderType.MOC);
                        helper.setOrderTtl(OrderTTL.DAY);
                    } else {
                        helper.setOrderTtl(ttl);
                        if (node.getType() == OrderType.MOC) {
                            helper.setOrderType(0, tab.getOrderType());
                        }
                    }
                    // The TTL may change which special instructions are allowed, so one that is no
                    // longer allowed falls back to NONE.
                    if (!helper.getAllowedSpecialInstructions().contains(node.getSpecialInstruction())) {
                        helper.setSpecialInstruction(OrderSpecialInstruction.NONE);
                    }
                    shouldFire = true;
                    continue;
                case SP_INST:
                    helper.setSpecialInstruction(tab.getSpInst());
                    shouldFire = true;
                    continue;
                case EXCHANGE:
                    node.setExchange(tab.getExchange());
                    shouldFire = true;
                    continue;
                case CONSISTENT:
                    // An armed editor is brought to the front once it becomes consistent, then
                    // disarmed, so this happens once for each arming.
                    if (tab.isArmed() && tab.isConsistent()) {
                        Util.toFront(tab);
                        tab.setArmed(false);
                    }
                    continue;
            }
        }
        if (shouldFire) {
            // Replacing the node with itself tells the entity list that this node changed.
            model.getEntityList().replaceEntity(node, node);
        }
    }

    private ATEditorBase getEditor(Spread spread) {
        // STOCK, FUND and FOREX each have their own editor; every other spread value, null
        // included, goes to the option editor.
        return spread == Spread.STOCK
                ? stockEditor
                : spread == Spread.FUND
                ? fundEditor
                : spread == Spread.FOREX
                ? forexEditor
                : optionEditor;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Turns any change event into a CONSISTENT event for the current editor; modelChanged
        // ignores it while the model is empty.
        modelChanged(new ATChangeEvent(getSelectedEditor(), ATChangeEvent.Field.CONSISTENT));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Reacts only once the user properties are loaded for this context.
        if (key == UserProperties.KEY && UserProperties.KEY.isLoaded(cd)) {
            stateChanged(new ChangeEvent(this));
        }
    }
}
