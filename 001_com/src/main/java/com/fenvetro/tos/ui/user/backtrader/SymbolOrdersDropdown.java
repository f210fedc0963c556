/*
 * A collapsible panel that shows the historical orders for one symbol in an editable order table.
 * The title holds a tri-state checkbox that turns P/L display on or off for all of those orders.
 * The checkbox and the agent's entity list drive each other: a click on the box pushes its state
 * down to every order, and any change to the list recomputes the box and notifies both the outer
 * listener and the sim panel. Edits made in the table make the agent resubscribe. Orders are saved
 * as one preference child node each and rebuilt as historical nodes by configure, and instances
 * are built through create, which assembles the title.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.SpecialCheckBox;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.TimeDef;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

@NonNls
public class SymbolOrdersDropdown extends ConfigurableDropDownPanel {

    // ======================== constants ========================
    @NonNls
    private static final String EDITABLE_COLUMNS = "ANALYSIS_VIEW, " +
            "SIMULATION_VIEW_PL, " +
            "SPREAD, " +
            "LEG_SIDE, " +
            "LEG_QTY, " +
            "I.EXPIRATION, " +
            "I.STRIKE, " +
            "I.TYPE, " +
            "SIMULATION_TIME, " +
            "PRICE, " +
            "PRICE_MODE";
    public static final Node<Boolean> PRICE_FIXED = Node.ofBoolean("PRICE_FIXED");
    public static final Node<Boolean> SHOW_PL = Node.ofBoolean("SHOW_PL");
    /**
     * Defaults to 0 when a stored order node has no trade date.
     */
    public static final Node<Long> TRADE_DATE = Node.ofLong("TRADE_DATE", 0L);
    /**
     * Stored as the order's string form and parsed back starting at position 0 of the stored text.
     */
    private static final Node<OrderData> ORDER = Node.withCodecs("ORDER", OrderData::toString,
            s -> DataParsers.DEFAULT.parseOrder(s, new ParsePosition(0)));

    // ===================== private instance fields =====================

    private final ContextDescriptor cd;
    private final OrderEditorTable table;
    private final HistoricalEditorEntityAgent agent;
    private final SpecialCheckBox active;

    // ======================== constructor =======================

    private SymbolOrdersDropdown(ContextDescriptor parentCD, TosColumnList columnList, OrderEditorListener orderChangeListener,
                                 SpecialCheckBox active, JPanel title, ThinkBackSimPanel thinkBackSimPanel) {
        // The header is the prepared title panel, and the content is an empty BorderLayout panel
        // that the end of the constructor fills with the table.
        super(parentCD, "", title, UIName.set(new JPanel(new BorderLayout()), "SymbolOrdersDropdown.2"), null);
        this.active = active;
        // A child context shared by the agent, the model and the table of this dropdown.
        cd = new ContextDescriptor(parentCD);
        agent = new HistoricalEditorEntityAgent(cd);
        // A click copies the box state onto every order, then lets the sim panel refresh its
        // aggregate checkbox.
        active.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSymbolCheckState(active.getState());
                thinkBackSimPanel.updateActiveCheckbox();
            }
        });

        // Expiration is taken as the instrument's last trading day.
        OrderEditorModel model = new OrderEditorModel(cd, agent, columnList) {
            @Override
            protected int getExpirationDayId(Instrument instrument) {
                return instrument.getLastTradingDayId();
            }
        };
        model.setEditingStrategy(new TosDefaultEditingStrategy<OrderDataNode>(EDITABLE_COLUMNS));
        // After any list change the checkbox is recomputed from the orders' showPl flags, so it
        // always reflects the current list.
        agent.getEntityList().addEntityListListener(new EntityListListener<OrderDataNode>() {
            @Override 
            public void entityListChanged(EntityList<OrderDataNode> entities, List<OrderDataNode> changes) {
                orderChangeListener.orderEditorDataChanged();
                active.setState(getState());
                thinkBackSimPanel.updateActiveCheckbox();
            }
        });
        // Because row selection is turned off below, actions work only on the entity under the
        // mouse row, returned as a one-element list.
        table = UIName.set(new OrderEditorTable(cd, model, 10, 10, new OrderEditorTable.GroupLockModel(), false) {
            @Override
            protected List<OrderDataNode> getSelectedEntities(int mouseEventRow, ActionReason reason) {
                List<OrderDataNode> data = new ArrayList<OrderDataNode>();
                data.add(getEntity(mouseEventRow));
                return data;
            }
        }, "SymbolOrdersDropdown.6");
        table.setRowSelectionAllowed(false);
        // Edits made in the table make the agent resubscribe to its data.
        table.addChangeListener(new OrderEditorListener() {
            @Override
            public void orderEditorDataChanged() {
                agent.resubscribe();
            }
        });
        JPanel content = (JPanel)getContent();
        content.add(table, BorderLayout.CENTER);
    }

    @Override
    protected void doSetExpanded(boolean b) {
        // Revalidates so the surrounding layout picks up the changed size.
        super.doSetExpanded(b);
        revalidate();
    }

    /**
     * Releases the agent; the owner calls this when the dropdown is discarded.
     */
    public void dispose() {
        agent.dispose();
    }

    /**
     * Widths are copied by column index, so patternTable needs at least as many columns as this
     * table.
     */
    public void synchronizeColumnWidths(TosNodeTable<OrderDataNode> patternTable) {
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(patternTable.getColumnModel().getColumn(i).getWidth());
    }


    public HistoricalEditorEntityAgent getAgent() {
        return agent;
    }

    /**
     * Each order goes into a child named ORDER plus its index padded to ten digits, e.g. index 7
     * gives ORDER0000000007, so name order matches list order. The close time is stored as the
     * trade date.
     */
    public void storeConfiguration(Preferences prefs) {
        for (int i = 0; i < agent.getEntityList().size(); i++) {
            OrderDataNode order = agent.getEntityList().get(i);
            Preferences orderNode = prefs.node("ORDER" + String.format("%010d", i));
            orderNode.put(ORDER, order);
            orderNode.put(TRADE_DATE, order.getCloseTime());
            orderNode.put(PRICE_FIXED, order.isPriceFixed());
            orderNode.put(SHOW_PL, order.isShowPl());
        }
    }

    /**
     * Every child is read in childrenNames order; children without an order are skipped.
     */
    public void configure(Preferences prefs) {
        String[] children = prefs.childrenNames();
        for (String child : children) {
            Preferences orderNode = prefs.node(child);
            OrderData order = orderNode.get(ORDER);
            if (order != null) {
                try {
                    // The stored time is resolved to its server-time day and mapped to the
                    // ThinkBack time of day, which then serves as both open and close time.
                    long time = orderNode.get(TRADE_DATE);
                    time = ThinkBackState.thinkBackTimeOfDay(TimeDef.SERVER.getByTime(time));
                    OrderDataNode orderDataNode = new OrderDataNode(order);
                    orderDataNode.setTime(time);
                    orderDataNode.setCloseTime(time);
                    orderDataNode.setHistorical(true);
                    orderDataNode.setPriceFixed(orderNode.get(PRICE_FIXED));
                    orderDataNode.setShowPl(orderNode.get(SHOW_PL));
                    agent.addEntity(orderDataNode);
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }
    
    /**
     * Both flags start true, so an empty list returns CLEARED, because all_cleared is tested
     * first. Two orders with only one showing P/L give THIRD.
     */
    public SpecialCheckBox.State getState() {
        boolean all_selected = true;
        boolean all_cleared = true;
        for (OrderDataNode entity : agent.getEntityList()) {
            all_selected &= entity.isShowPl();
            all_cleared &= !entity.isShowPl();
        }
        return all_cleared ? SpecialCheckBox.State.STATE_CLEARED : all_selected ? SpecialCheckBox.State.STATE_SELECTED : SpecialCheckBox.State.STATE_THIRD;
    }

    /**
     * Only SELECTED turns showPl on; both THIRD and CLEARED turn it off.
     */
    public void setSymbolCheckState(SpecialCheckBox.State state) {
        EntityList<OrderDataNode> entityList = agent.getEntityList();
        for (OrderDataNode order : entityList) {
            order.setShowPl(state == SpecialCheckBox.State.STATE_SELECTED);
            // Replacing each order with itself tells the list the entity changed.
            entityList.replaceEntity(order, order);
        }
        active.setState(state);
    }

    /**
     * Builds the left-aligned title from a zero-margin checkbox and a label with the symbol, then
     * hands both to the constructor.
     */
    static SymbolOrdersDropdown create(ContextDescriptor cd, String symbol,
                                              TosColumnList columnList, OrderEditorListener orderChangeListener, ThinkBackSimPanel thinkBackSimPanel)
    {
        SpecialCheckBox active = UIName.set(new SpecialCheckBox(), "SymbolOrdersDropdown.1");
        active.setMargin(new Insets(0, 0, 0, 0));
        JPanel title = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "SymbolOrdersDropdown.5");
        title.add(active);
        title.add(UIName.set(new FlatLabel(symbol), "SymbolOrdersDropdown.4"));
        return UIName.set(new SymbolOrdersDropdown(cd, columnList, orderChangeListener, active, title, thinkBackSimPanel), "SymbolOrdersDropdown.3");
    }
}
