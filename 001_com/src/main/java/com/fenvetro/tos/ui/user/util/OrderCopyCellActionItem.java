/*
 * Adds a menu action that copies a single table cell through CopyCellActionUtil. Its item is built
 * by createSimpleActionMenu and is left out when the context holds no composites.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;

import java.util.List;

import javax.swing.JMenuItem;

public class OrderCopyCellActionItem extends OrderActionItem {

    public OrderCopyCellActionItem() {
        super(builder().setName(NAME));
    }

    @Override
    public void executeAction(ActionContext action_context) {
        CopyCellActionUtil.copyCell(action_context);

    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        List<Composite<?>> composites = action_context.getComposites();
        // Returning null here keeps the action out of the menu when the selection is empty.
        if (composites.isEmpty()) {
            return null;
        }

        return createSimpleActionMenu(action_context);
    }

    private static final String NAME = LocalizerHook.getString_u("userbase.util.OrderCopyCellActionItem.Name", "Copy Cell");

}
