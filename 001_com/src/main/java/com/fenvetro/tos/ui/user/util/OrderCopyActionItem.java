/*
 * Adds a context-menu action that copies the selected order rows to the clipboard as text, with
 * one color per row. createActionMenu hides the item when nothing is selected or when every
 * selection is an alert node. Otherwise it puts a copy icon on the inherited menu item.
 * executeAction turns each selection into one line of text and one color, then passes both arrays
 * to PadHelper in a single call.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.awt.Color;
import java.util.List;

import javax.swing.JMenuItem;

public class OrderCopyActionItem extends OrderActionItem {

    public OrderCopyActionItem() {
        this(NAME);
    }
    
    public OrderCopyActionItem(String name) {
        super(builder().setName(name));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        List<Composite<?>> composites = action_context.getComposites();
        // isAlert returns true only when every composite is an alert OrderDataNode, so a mix of
        // alerts and orders still shows the item.
        if (composites.isEmpty() || isAlert(composites)) {
            return null;
        }

        JMenuItem order_menu = super.createActionMenu(action_context);
        if (order_menu != null) {
            order_menu.setIcon(TosIconFactory.getCopyIcon());
        }
        return order_menu;
    }
    
    @Override
    public void executeAction(ActionContext action_context) {
        List<Composite<?>> composites = action_context.getComposites();
        if (composites.isEmpty()) {
            return;
        }
        
        // texts and colors are parallel arrays indexed by selection position, with one entry per
        // composite.
        String[] texts = new String[composites.size()];
        Color[] colors = new Color[composites.size()];
        for (int i = 0; i < composites.size(); i++) {
            Composite composite = composites.get(i);
            double quantity = 0;
            
            if (composite instanceof OrderDataNode && ((OrderDataNode) composite).isAlert()) {
                texts[i] = composite.toString();
            } else if (composite instanceof OrderBookEntity) {
                OrderBookEntity obe = (OrderBookEntity)composite;
                // normalize runs on a new OrderData built from the selection, not on the selected
                // entity itself.
                if (obe instanceof OrderData) {
                    obe = new OrderData((OrderData)obe);
                    ((OrderData)obe).normalize();
                }
                texts[i] = obe.getGUIDescription(OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.KEY.getValue(action_context.getContextDescriptor())));
                quantity = obe.getQuantity();
            }

            // A composite that is neither an alert node nor an OrderBookEntity leaves its text
            // null. One such selection stops the whole copy, so nothing reaches the clipboard.
            if (texts[i] == null) {
                return;
            }

            if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
                colors[i] = null;
            } else {
                // The sign of the quantity picks the color: -5 gives RED_COLOR and 3 gives
                // GREEN_COLOR. Alerts keep quantity 0 and get the default color.
                colors[i] = quantity == 0 ? PadHelper.getDefaultColor() : (quantity > 0 ? PadHelper.GREEN_COLOR : PadHelper.RED_COLOR);
            }
        }
        // In the admin GUI module every color is null and the last flag passed is false.
        PadHelper.copyToClipboard(texts, colors, false, false, !CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI));
    }

    private static final String NAME = LocalizerHook.getString_u("userbase.util.OrderCopyActionItem.Name", "Copy");

    private static boolean isAlert(List<Composite<?>> composites) {
        for (Composite composite : composites) {
            if (!(composite instanceof OrderDataNode) || !((OrderDataNode) composite).isAlert()) {
                return false;
            }
        }
        return true;
    }
}
