/*
 * Shows a popup explaining a margin sell-out order, anchored to the component of a mouse event.
 * The public entry points differ only in message: the order text or the position text, each shown
 * under the same header. Each call builds a fresh named panel and popup menu and hands it to
 * SeahorsePopupUtil.popup.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class MSOMessageManager {

    /**
     * Holds only static members and is never instantiated.
     */
    private MSOMessageManager() {}

    /**
     * Uses the context's mouse event, so the context must carry one; a null event fails at
     * getComponent.
     */
    public static void showMessage(ActionContext actionContext) {
        showMessage(actionContext.getMouseEvent());
    }

    public static void showMessage(MouseEvent me) {
        showMessage(me, DEFAULT_MSO_MESSAGE);
    }

    public static void showPositionMessage(MouseEvent me) {
        showMessage(me, POSITION_MSO_MESSAGE);
    }

    /**
     * Builds a new popup on every call; nothing is cached between calls.
     */
    private static void showMessage(MouseEvent me, String message) {
        DetailsPopupMenu popupMenu =
            UIName.set(new DetailsPopupMenu(MSO_MESSAGE_HEADER, createPopupPanel(message)), "MSOMessageManager.2");
        SeahorsePopupUtil.popup(popupMenu, me.getComponent());
    }
    /**
     * The header and message texts are resolved once, when the class loads, and stay fixed for
     * every later popup.
     */
    private static final String MSO_MESSAGE_HEADER = getString_u("userbase.util.MSOMessageManager.MsoMessageHeader",
        " Margin Sell-Out Order");
    private static final String DEFAULT_MSO_MESSAGE =  getString_u("userbase.util.MSOMessageManager.DefaultMsoMessage",
        "This is a Margin Sell-Out order which cannot be cancelled or replaced by the user. " +
            "Please contact our Trade Desk for more information.");
    private static final String POSITION_MSO_MESSAGE =
        getString_u("userbase.util.MSOMessageManager.PositionMsoMessage",
            "This position is subject to a Margin Sell-Out order which cannot be cancelled or replaced by the user. " +
                "Please contact our Trade Desk for more information.");

    /**
     * Puts the message label, 4 rows by 25 columns, in the center of a BorderLayout panel inside a
     * grid-bag panel; each of the three components gets its own UIName so they can be told apart.
     */
    private static JPanel createPopupPanel(String message) {
        JPanel popupPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "MSOMessageManager.4");

        MultilineLabel messageArea = UIName.set(new MultilineLabel(message), "MSOMessageManager.3");
        messageArea.setRows(4);
        messageArea.setColumns(25);

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "MSOMessageManager.1");
        panel.add(messageArea, BorderLayout.CENTER);

        popupPanel.add(panel);
        return popupPanel;
    }
}
