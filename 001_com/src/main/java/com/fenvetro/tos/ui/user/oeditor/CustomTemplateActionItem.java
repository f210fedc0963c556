/*
 * Defines an order action item built from a custom order group template, with the sell flag passed
 * as the reverse setting. setStopType is overridden as a no-op, so this item never sets a stop
 * type on the order it handles.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class CustomTemplateActionItem extends SymbolOrderActionItem {
    public CustomTemplateActionItem(String name, boolean sell, OrderGroupTemplateInterface orderGroupTemplate) {
        super(builder()
                .setName(name)
                .setReverse(sell)
                .setOrderGroupTemplate(orderGroupTemplate));
    }

    @Override
    protected void setStopType(final ContextDescriptor cd, final OrderDataNode order) {
        // intentionally does nothing
    }
}
