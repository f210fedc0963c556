/*
 * Builds the Gadget submenu of radio items that switch a cell to another gadget type. The instance
 * method serves the cell's own menu. The static builder accepts any listener provider, so other
 * callers can reuse the same menu. For each type, the context's permission resolver decides
 * whether an item appears, and a context property shows or hides the pairs-trading item.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingState;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class GadgetTypeActionItem extends AbstractActionItem implements GadgetTypeListenerProvider {

    private static final String GADGET =
        LocalizerHook.getString_u("userbase.util.GadgetTypeActionItem.Gadget", "Gadget");
    public static final ActionKey GADGET_ACTION_KEY = new ActionKey("GADGET_ACTION_KEY", ActionGroup.LOCAL, 1);
    /**
     * Constructs GadgetTypeActionItem with default name {@code "Gadget"}.
     */
    public GadgetTypeActionItem(CellPanel cell) {
        super(GADGET);
        this.cell = cell;
    }

    /**
     * Used by the static builder to wire each radio item back to this cell.
     */
    @Override
    public ActionListener getListener(final GadgetType type) {
        return e -> cell.switchToType(type, true);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // The menu is built only when the action context's data container is a
        // SymbolActionMenuButton; every other context gets null.
        if (!(action_context.getDataContainer() instanceof SymbolActionMenuButton)) {
            return null;
        }
        return createActionMenu(action_context.getContextDescriptor(), name, cell.getGadgetType(), this);
    }

    public static JMenu createActionMenu(ContextDescriptor cd, String menuName,
        GadgetType selectedGadgetType, GadgetTypeListenerProvider listenerProvider)
    {
        JMenu menu = UIName.set(new JMenu(menuName), "GadgetTypeActionItem.2");

        // The button group keeps at most one type selected. The cell's current type starts
        // selected, or no item is selected if that type is not permitted.
        ButtonGroup group = new ButtonGroup();
        GadgetTypePermissionResolver permissionResolver = GadgetTypePermissionResolver.KEY.getValue(cd);
        for (GadgetType type : GadgetType.AVALAIBLE_TYPES) {
            if (!permissionResolver.isPermitted(cd, type)) {
                continue;
            }

            JRadioButtonMenuItem switch_item = UIName.set(new JRadioButtonMenuItem(type.getVisibleName()),
                                                 "GadgetTypeActionItem.1");
            // The action command carries the enum constant name, so a listener can tell from the
            // event which type was picked.
            switch_item.setActionCommand(type.name());
            if (type == selectedGadgetType) {
                switch_item.setSelected(true);
            }
            switch_item.addActionListener(listenerProvider.getListener(type));

            // Pairs trading starts hidden, and a PairsTradingPropListener is registered on the
            // context to set its visibility from PairsTradingState.
            if (type == GadgetType.PAIRS_TRADING) {
                switch_item.setVisible(false);
                cd.addAndFireListener(PairsTradingState.KEY, new PairsTradingPropListener(cd, switch_item));
            }

            menu.add(switch_item);
            group.add(switch_item);
        }
        return menu;
    }

    protected final CellPanel cell;

    /**
     * Shows its menu item only while the context's PairsTradingState equals ENABLED; any other
     * value, including null, hides it.
     */
    private static class PairsTradingPropListener implements PropertyListener {
        private final ContextDescriptor cd;
        private final JMenuItem menuItem;

        public PairsTradingPropListener(ContextDescriptor cd, JMenuItem menuItem) {
            this.cd = cd;
            this.menuItem = menuItem;
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            PairsTradingState state = PairsTradingState.KEY.getValue(cd);
            menuItem.setVisible(state == PairsTradingState.ENABLED);
        }
    }
}
