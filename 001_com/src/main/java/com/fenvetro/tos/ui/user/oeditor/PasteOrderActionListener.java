/*
 * Pastes orders from the system clipboard as a create-similar-order action. The clipboard text is
 * parsed into a list of orders, and in on-demand mode each parsed order has its conditions and
 * cancel conditions cleared. When nothing usable is found, the user sees an info dialog instead of
 * the action running.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.util.DataParsers;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import javax.swing.UIManager;

public class PasteOrderActionListener implements ActionListener {

    private static final String NO_ORDER_INFO =
        LocalizerHook.getString_u("userbase.oeditor.PasteOrderActionListener.NoOrderInfo", "No order in the clipboard.");

    /**
     * Identity marker passed with the create-similar-order action so that the receiving code can
     * tell the request came from a paste; being a plain Object, it can match only by reference.
     */
    public static final Object PASTE_ORDER_ACTION_CONTEXT = new Object();

    private final ContextDescriptor cd;
    private final Component component;

    public PasteOrderActionListener(ContextDescriptor cd, Component component) {
        this.cd = cd;
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        List<OrderData> orders = null;
        Transferable contents;
        try {
            // getContents throws IllegalStateException when the clipboard is unavailable; the look
            // and feel's error feedback is given and nothing else happens.
            contents = clipboard.getContents(null);
        } catch (IllegalStateException ignored) {
            UIManager.getLookAndFeel().provideErrorFeedback(component);
            return;
        }
        if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String data = (String) contents.getTransferData(DataFlavor.stringFlavor);
                // A parse, I/O or flavor failure is swallowed and leaves orders null, which leads
                // to the "no order" dialog below; contents without a string flavor end the same
                // way.
                orders = DataParsers.DEFAULT.parseOrderList(data);
                postProcessOrders(orders);
            } catch (ParseException
                | IOException
                | UnsupportedFlavorException ignored) { }
        }
        if (orders == null) {
            Dialogs.showInfo(component, NO_ORDER_INFO);
        } else {
            ActionRegistry.executeAction(cd, OrderActionItem.CREATE_SIMILAR_ORDER, orders, PASTE_ORDER_ACTION_CONTEXT);
        }
    }

    private void postProcessOrders(List<OrderData> orders) {
        if (orders == null) {
            return;
        }

        // Outside on-demand mode the parsed orders are passed on unchanged.
        if (!OnDemandModeProperty.KEY.isOnDemand(cd)) {
            return;
        }

        for (OrderData order : orders) {
            // Both condition lists are replaced with empty lists in place, so the pasted orders
            // carry no conditions.
            order.setCancelConditions(Collections.emptyList());
            order.setConditions(Collections.emptyList());
        }
    }

}
