/*
 * Positions table over balance entities that customizes both click actions and displayed cell
 * text. getActionContext reads the grouping column code under the mouse and builds an order, alert
 * or narrowed position context, falling back to the parent table otherwise. getValueAt blanks
 * repeated TYPE and DAYS_LEFT values between neighbouring rows and prefixes future and product
 * descriptions with their symbol. The constructor sets a zebra color scheme and makes the
 * VOLATILITY column editable, which needs the model's editing strategy to be a
 * DefaultEditingStrategy.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pstate.grouping.CompositeBalanceEntity;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingBalanceEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.AlertsIcon;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BalanceTable extends AbstractBalanceTable {

    @NonNls
    private static final String TYPE = "TYPE";
    @NonNls
    private static final String DAYS_LEFT = "DAYS_LEFT";
    @NonNls
    private static final String BALANCE_DESCRIPTION = "BALANCE_DESCRIPTION";

    public BalanceTable(ContextDescriptor cd, TosNodeTableModel<BalanceEntity> model, boolean zeroMinWidths) {
        super(cd, ActionGroup.POSITION, model, zeroMinWidths);

        setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);
        ((DefaultEditingStrategy) model.getEditingStrategy()).setEditableColumn("VOLATILITY", true);
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
        Point p = me.getPoint();
        final int row = rowAtPoint(p);
        final int column = columnAtPoint(p);
        final int splitterIndex = splitterIndexAtPoint(this, p);
        // A click outside any row, column or splitter yields no context.
        if (row < 0 || column < 0 || splitterIndex < 0) {
            return null;
        }
        EntityColumn<?> entityColumn = getEntityColumn(column);
        if (entityColumn instanceof GroupingBalanceEntityColumn) {
            GroupingBalanceEntityColumn groupingEntityColumn = (GroupingBalanceEntityColumn) entityColumn;
            switch (groupingEntityColumn.columnCode) {
                // Order context: the data list holds the parent context data plus, when a current
                // account exists, its working orders on this row's instrument.
                case 25:
                    ActionContext context = super.getActionContext(me, actionReason);
                    if (context == null) {
                        return null;
                    }
                    List<Object> contextData = new ArrayList<>();
                    contextData.add(context.getData());
                    Account account = AccountAgent.getCurrentAccount(cd);
                    if (account != null) {
                        contextData.add(getFilteredOrders(account.getOrderBook().getWorkingOrders(), row));
                    }
                    return new ActionContext(cd, ActionGroup.ORDER, context.getActionKey(),
                            contextData, context.getDataContainer(), me);
                // The alerts context is built directly from the row's instrument quote, without
                // consulting the parent context.
                case 28:
                    BalanceEntity entity = getEntity(row);
                    return new ActionContext(cd, ActionGroup.SYMBOL, PositionActionItem.VIEW_ALERTS,
                            Collections.singletonList(AlertsIcon.createQuote(cd, entity.getInstrument())), null, me);
                // For a composite row, narrows the data to the sub-entity at the row offset; if
                // that is null, or the row is not composite, the parent context is returned
                // unchanged.
                case 40:
                    context = super.getActionContext(me, actionReason);
                    if (context == null) {
                        return null;
                    }
                    entity = getEntity(row);
                    if (entity instanceof CompositeBalanceEntity) {
                        int offset = getOffset(row);
                        BalanceEntity balanceEntity = ((CompositeBalanceEntity) entity).getEntity(offset);
                        if (balanceEntity != null) {
                            List<BalanceEntity> data = Collections.singletonList(balanceEntity);
                            return new ActionContext(cd, context.getBaseActionGroup(), context.getActionKey(), data,
                                    context.getDataContainer(), me);
                        }
                    }
                    return context;
            }
        }
        // Non-grouping columns and every other column code use the parent behaviour.
        return super.getActionContext(me, actionReason);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object value = super.getValueAt(row, column);
        String columnName = getEntityColumn(column).getName();
        if (TYPE.equals(columnName)) {
            // Shows a type only where it differs from the row above, e.g. Stock, Stock, Option
            // displays as Stock, blank, Option.
            return row > 0 && super.getValueAt(row - 1, column).equals(value) ? "" : value;
        } else if (DAYS_LEFT.equals(columnName) && hideDays(row, column)) {
            // Icon values keep their icon and lose only the text.
            if (value instanceof IconWithTextValue) {
                ((IconWithTextValue) value).setText("");
                return value;
            } else {
                return "";
            }
        } else if (BALANCE_DESCRIPTION.equals(columnName)) {
            BalanceEntity entity = getEntity(row);
            int offset = getOffset(row);
            Instrument ins = entity.getInstrument(offset);
            // Only futures and products get the prefix, shown as "SYMBOL - description".
            if (ins.isFuture() || ins.isProduct()) {
                String symbol = entity.getSymbol(offset);
                // The default namespace is dropped using an instrument lookup by symbol.
                symbol = FutureUtil.dropDefaultNamespace(symbol, s -> InstrumentAgent.getInstrument(cd, s));
                return String.format("%1$s - %2$s", symbol, value);
            }
        }
        return value;
    }

    private boolean hideDays(int row, int column) {
        // test next row as well
        if (row + 1 < getRowCount()) {
            Object value = super.getValueAt(row, column);
            String text = value instanceof IconWithTextValue ?
                ((IconWithTextValue) value).getText() : (String) value;

            Object nextValue = super.getValueAt(row + 1, column);
            String nextText = nextValue instanceof IconWithTextValue ?
                ((IconWithTextValue) nextValue).getText() : (String) nextValue;

            if (nextText.equals(text)) {
                return true;
            }
        }
        return false;
    }

    private List<OrderData> getFilteredOrders(List<OrderData> orders, int row) {
        List<OrderData> filteredOrders = new ArrayList<>();
        // Matching uses the instrument of the entity's first balance only.
        Instrument instrument = getEntity(row).getBalances().get(0).getInstrument();
        for (OrderData orderData : orders) {
            for (OrderLeg leg : orderData.getLegs()) {
                // An order is added once per matching leg, so an order with two legs on the
                // instrument appears twice.
                if (leg.getInstrument().equals(instrument)) {
                    filteredOrders.add(orderData);
                }
            }
        }
        return filteredOrders;
    }
}
