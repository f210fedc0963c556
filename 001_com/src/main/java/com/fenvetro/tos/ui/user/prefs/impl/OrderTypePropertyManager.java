/*
 * Keeps an order type combo box in step with a property map. The stored order type name is read
 * under the key that OrderTemplateEntity derives from the rules set and is converted to its GUI
 * name. That name is shown in the selector by setValue and compared with the current selection by
 * isChanged to detect edits.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;
import com.fenvetro.tos.util.OrderRulesSet;

import java.util.Collection;
import java.util.Map;

/**
 * Property manager for 'order type' selector.
 */
public class OrderTypePropertyManager extends DefaultComboBoxPropertyManager {
    /**
     * Order rules set for which we set 'order type'.
     */
    private final OrderRulesSet type;

    public OrderTypePropertyManager(AbstractProperty property, OrderRulesSet type) {
        super(property);
        this.type = type;
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
        // The accounts argument is not used; only the map decides the selection.
        String newOrderTypeGuiName = getNewOrderTypeGuiName(properties);
        ((ComboBoxPropertySelector) selector).setSelectedItem(newOrderTypeGuiName);
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        String givenValue = getNewOrderTypeGuiName(properties);
        Object selectedValue = ((ComboBoxPropertySelector) selector).getSelectedItem();
        return !selectedValue.equals(givenValue);
    }

    /**
     * LIMIT is the fallback handed to OrderType.find, so a name that is missing, for example when
     * the map has no entry for the key, is expected to resolve to the limit order's GUI name.
     */
    private String getNewOrderTypeGuiName(Map<String, String> properties) {
        String newOrderTypeName =  properties.get(OrderTemplateEntity.getDefaultSimpleTemplateName(type));
        OrderType orderType = OrderType.find(newOrderTypeName, OrderType.LIMIT);
        return orderType.getGuiName();
    }
}
