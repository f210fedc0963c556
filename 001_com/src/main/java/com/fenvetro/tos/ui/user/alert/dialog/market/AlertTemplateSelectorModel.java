/*
 * Drives a drop-down button that chooses the spread template for a market alert. The constructor
 * builds the template popup, puts a Stock item and a separator at its top, attaches it to the
 * button, and listens on MarketAlertModel.CONTEXT_KEY. Choosing any item goes through
 * switchSpread, which sets the template on the alert model and shows the item's name. When the key
 * fires, updateMenu reads again whether spreads are available and which menu item matches the
 * current spread.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.qsheet.TemplateMenuBuilder;
import com.fenvetro.tos.ui.user.qsheet.TemplateMenuItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Model for the template add spread
 */
public class AlertTemplateSelectorModel implements PropertyListener {

    private static final String STOCK_MENU_ITEM_NAME = LocalizerHook.getString_u("userbase.alert.dialog.market.AlertTemplateSelectorModel.StockMenuItemName", "Stock");
    private static final String NO_SPREADS_AVAILABLE_MSG = LocalizerHook.getString_u("userbase.alert.dialog.market.AlertTemplateSelectorModel.NoSpreadsAvailableMsg", "No spreads available");

    private final JPopupMenu templateMenu;
    private final DropDownButton templateSelector;
    private final MarketAlertModel alertModel;
    private final TemplateMenuItem stockMenuItem = UIName.set(new TemplateMenuItem(STOCK_MENU_ITEM_NAME, STOCK_MENU_ITEM_NAME, OrderTemplate.STOCK, null), "AlertTemplateSelectorModel.1");

    public AlertTemplateSelectorModel(ContextDescriptor contextDescriptor, DropDownButton templateSelector, MarketAlertModel alertModel) {
        this.templateSelector = templateSelector;
        this.alertModel = alertModel;
        // The command is always enabled, and every built menu item routes its action to
        // switchSpread.
        this.templateMenu = TemplateMenuBuilder.createOptionMenuPopup(new SymbolOrderActionItem.MenuCommand() {
            @Override
            public boolean isCommandEnabled() {
                return true;
            }

            @Override
            public void onMenuCommandAction(TemplateMenuItem tmi, ActionEvent e) {
                switchSpread(tmi);
            }
        });
        this.stockMenuItem.addActionListener(e -> switchSpread(stockMenuItem));
        // Inserting at indexes 0 and 1 after the menu is built keeps Stock first, followed by a
        // separator, whatever items the builder produced.
        this.templateMenu.add(this.stockMenuItem, 0);
        this.templateMenu.add(new JPopupMenu.Separator(), 1);
        this.templateSelector.setPopupMenu(this.templateMenu);

        // Sets the button's enabled state and text from the model before the listener is
        // registered.
        updateMenu();

        contextDescriptor.addAndFireListener(MarketAlertModel.CONTEXT_KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> propertyKey) {
        if (propertyKey == MarketAlertModel.CONTEXT_KEY)
            updateMenu();
    }

    private void updateMenu() {
        // Without spreads the button is disabled and shows the message. Otherwise it is enabled
        // and shows the matching item's name, or empty text when no item matches.
        if (alertModel.areSpreadsAvailable()) {
            templateSelector.setEnabled(true);
            TemplateMenuItem selectedItem = findMenuForTemplate(alertModel.getOrderDataNode(), templateMenu);
            templateSelector.setText(selectedItem == null ? "" : selectedItem.getGUIName());
        } else {
            templateSelector.setEnabled(false);
            templateSelector.setText(NO_SPREADS_AVAILABLE_MSG);
        }
    }

    /**
     * Depth-first search that descends into nested JMenu popups and returns the first
     * TemplateMenuItem whose template maps to the same Spread object as the node's spread. A null
     * node or null spread gives null, and the Stock item is checked like any other item.
     */
    private TemplateMenuItem findMenuForTemplate(OrderDataNode orderDataNode, JPopupMenu menu) {
        Spread selectedS = orderDataNode != null ? orderDataNode.getSpread() : null;

        if (selectedS != null) {
            for (Component child : menu.getComponents()) {
                if (child instanceof TemplateMenuItem) {
                    TemplateMenuItem tmi = (TemplateMenuItem) child;
                    Spread s = alertModel.findSpreadForTemplate(tmi.getTemplate());
                    if (s == selectedS)
                        return tmi;
                } else if (child instanceof JMenu) {
                    JMenu menuItem = (JMenu) child;
                    TemplateMenuItem rv = findMenuForTemplate(orderDataNode, menuItem.getPopupMenu());
                    if (rv != null)
                        return rv;
                }
            }
        }
        return null;
    }

    /**
     * The button text is set here directly instead of waiting for updateMenu.
     */
    private void switchSpread(TemplateMenuItem tmi) {
        alertModel.setSpreadTemplate(tmi.getTemplate());
        templateSelector.setText(tmi.getGUIName());
    }

}
