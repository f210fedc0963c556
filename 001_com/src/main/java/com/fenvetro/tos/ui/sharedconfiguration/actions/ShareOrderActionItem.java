/*
 * Builds a "Share order" menu item for one order, or returns null so that no item appears. Each
 * check in createActionMenu is a gate: sharing must be allowed for the context, exactly one
 * composite must be in the context, and the order must exist, have a positive ID and pass
 * OrderSharing.canShareOrder. The order is then wrapped alone in an OrderGroup, from which a
 * preview image builder, a config builder and a share name are made. These go to a
 * ShareConfigAction, which the menu item runs.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.OrderSharing;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collections;

import javax.swing.JMenuItem;

public class ShareOrderActionItem extends AbstractActionItem {

    private static final String NAME = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.ShareOrderActionItem.Name", "Share order");

    public ShareOrderActionItem() {
        super(NAME);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        ContextDescriptor cd = context.getContextDescriptor();
        if (!OrderSharing.isAllowed(cd)) {
            return null;
        }
        if (context.getComposites().size() != 1) {
            return null;
        }
        OrderData order = OrderActionItem.getOrder(context);
        if (order == null) {
            return null;
        }
        // IDs of 0 or below are rejected before any builder is made.
        if (order.getOrderId() <= 0) {
            return null;
        }
        if (!OrderSharing.canShareOrder(cd, order)) {
            return null;
        }
        // The ALONE marker and a one-element list make a group holding only this order.
        OrderGroup orderGroup = new OrderGroup(OrderGroupMarker.ALONE, Collections.singletonList(order));
        ImageBuilder imageBuilder = OrderSharing.createImageBuilderForDialog(orderGroup, order.getAccountKey());
        SharedConfigBuilder configBuilder = OrderSharing.createConfigBuilder(orderGroup, imageBuilder);
        // The config builder also gets the order itself, besides the group it was made from.
        configBuilder.setOrder(order);
        ShareConfigAction action = new ShareConfigAction(cd, configBuilder, OrderSharing.buildShareName(orderGroup), name,
            TosIconFactory.getShareIcon());
        // The returned item carries the fixed component name "ShareOrderActionItem.1".
        return UIName.set(new JMenuItem(action), "ShareOrderActionItem.1");
    }

}
