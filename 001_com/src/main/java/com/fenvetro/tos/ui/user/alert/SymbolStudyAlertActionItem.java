/*
 * Creates alert orders through the parent class and then stamps every initialized order with this
 * item's fixed study alert expression.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.List;

public class SymbolStudyAlertActionItem extends SymbolAlertActionItem {

    /**
     * May be null, as StudyAlertButton.getOrder passes, in which case each order gets a null
     * expression.
     */
    private final String expression;

    public SymbolStudyAlertActionItem(String expression) {
        super(expression, null, AlertField.THINKSCRIPT);
        this.expression = expression;
    }

    @Override
    protected void initializeOrders(List<OrderDataNode> orders, FullQuoteEntity fqe, boolean send_immediate, ContextDescriptor cd) {
        // The parent runs first, so setting the expression afterwards overrides anything it set
        // for that field.
        super.initializeOrders(orders, fqe, send_immediate, cd);
        for (OrderDataNode order : orders) {
            order.setAlertExpressionAndAP(expression);
        }
    }
}
