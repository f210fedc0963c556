/*
 * Adds a share entry for the order currently open in an order editor. isActionAvailable decides
 * whether the item applies. createActionMenu turns the editor's order group into a template for
 * the current account. It then hands a menu-item builder a callback that packs the template into a
 * shared-configuration string. No item results when the checks or the template build fail.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateUtil;
import com.fenvetro.tos.orders.template.OrderTemplateException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderTemplateContextImpl;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

public class ShareOrderTemplateActionItem extends AbstractActionItem {

    @NonNls
    private static final Logging log = Logging.getLogging(ShareOrderTemplateActionItem.class);

    public ShareOrderTemplateActionItem() {
        super("");
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returns null, meaning no menu item, whenever the availability checks fail; those checks
        // also guarantee the OrderEditor cast below.
        if (!isActionAvailable(actionContext))
            return null;
        ContextDescriptor cd = actionContext.getContextDescriptor();
        OrderEditor orderEditor = (OrderEditor) actionContext.getDataContainer();
        AccountKey currentAccount = CurrentAccountProperty.KEY.getAccountKey(cd);
        ComplexOrderGroupTemplate template;
        try {
            // The template is built against the current account. A thrown OrderTemplateException
            // is treated like a null result, so both paths log once and show no item.
            template = ComplexOrderGroupTemplate
                .prepareTemplate(new OrderTemplateContextImpl(cd, currentAccount), orderEditor.getOrderGroup(true), true);
        } catch (OrderTemplateException e) {
            template = null;
        }
        if (template == null) {
            log.warn("Unable to parse order template for sharing. Share Order Template action will be unavailable.");
            return null;
        }
        // The anonymous builder can only capture an effectively final local, and template is
        // assigned in two places above.
        final ComplexOrderGroupTemplate finalTemplate = template;
        return ShareConfigMenuItemBuilder.buildMenuItem(cd,
            new SharedConfigBuilder(SharedConfigType.ORDER_TEMPLATE, new SharedConfigStringBuilder() {
                @Override
                public String buildConfigurationString() {
                    // Packing happens only when the builder asks for the string, and it uses the
                    // template captured when the menu item was created.
                    return OrderGroupTemplateUtil.pack(finalTemplate);
                }
            }));
    }

    @Override
    public boolean isActionAvailable(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // Checks run in order and stop at the first failure: the sharing permission, an order
        // editor as the data container, orders that OrderActionItem accepts, and then the
        // inherited conditions.
        if (!ShareConfigAction.isPermitted(cd))
            return false;
        if (!(actionContext.getDataContainer() instanceof OrderEditor))
            return false;
        List<OrderDataNode> orders = OrderActionItem.getOrders(actionContext);
        if (!OrderActionItem.orderExistsAndInstrumentsValid(orders))
            return false;
        return super.isActionAvailable(actionContext);
    }
}
