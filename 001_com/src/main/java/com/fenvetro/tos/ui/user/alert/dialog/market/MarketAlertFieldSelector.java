/*
 * A drop-down button that shows the field watched by the market alert currently held in the
 * context and offers a menu for changing it. It listens to MarketAlertModel.CONTEXT_KEY and
 * refreshes its enabled state and label on each change. The menu is built fresh each time it
 * opens. Its callback hands the same node back to the model, which publishes it again and so
 * updates the label.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import javax.swing.JPopupMenu;

class MarketAlertFieldSelector extends DropDownButton {

    private final MarketAlertFieldMenuBuilder menuBuilder;
    private final ContextDescriptor cd;
    private final MarketAlertModel alertModel;

    MarketAlertFieldSelector(ContextDescriptor cd, MarketAlertModel alertModel) {
        this.cd = cd;
        this.alertModel = alertModel;
        this.menuBuilder = new MarketAlertFieldMenuBuilder(cd, this);

        cd.addAndFireListener(MarketAlertModel.CONTEXT_KEY, this::onModelChanged);

        setEditable(false);
        setPopupMenuFactory(this::createMenu);
    }

    private void onModelChanged(PropertyKey<?> k) {
        // With no node in the context the button is disabled and its label is empty.
        setEnabled(MarketAlertModel.CONTEXT_KEY.getValue(cd) != null);
        setText(getAlertText(cd));
    }

    public static String getAlertText(ContextDescriptor cd) {
        OrderDataNode orderNode = MarketAlertModel.CONTEXT_KEY.getValue(cd);
        return getAlertText(orderNode);
    }

    private static String getAlertText(OrderDataNode orderNode) {
        if (orderNode == null) {
            return "";
        }
        // Every thinkScript-based field is shown under the one THINKSCRIPT name rather than its
        // own.
        if (orderNode.getAlertField().isThinkScriptAlert()) {
            return AlertField.THINKSCRIPT.getLocalizedShortGuiName();
        }
        return orderNode.getAlertField().getLocalizedShortGuiName();
    }

    private JPopupMenu createMenu() {
        OrderDataNode node = MarketAlertModel.CONTEXT_KEY.getValue(cd);
        // The node is captured when the menu opens. The callback passes it to setOrderEntity,
        // which republishes it under ALERT_KEY and CONTEXT_KEY so that the label and other views
        // refresh.
        return menuBuilder.build(node, () -> alertModel.setOrderEntity(node)).getPopupMenu();
    }

}
