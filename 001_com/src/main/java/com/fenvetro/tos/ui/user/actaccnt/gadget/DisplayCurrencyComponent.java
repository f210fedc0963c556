/*
 * Shows the current display currency as a gadget row and, when built as the selector, lets the
 * user pick another one from a popup menu. The constructor registers the component for both the
 * display currency and the visible account list. The account list listener is fired at once, so
 * the visibility flag and the menu are ready after construction. A change to the account list
 * recomputes visibility from the sorted allowed currencies and refills the menu. Every fired key
 * ends in update(), which reads getTextValue again.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.actaccnt.CurrencyItem;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Row showing the display currency that account values are converted to. As a selector its key
 * opens a menu of the currencies the visible accounts hold; picking one stores it in the user
 * properties.
 */
public class DisplayCurrencyComponent extends PropertyComponent implements PropertyListener {

    /**
     * Null unless this row is the selector.
     */
    private final FlatDropDownButton keyButton;
    /**
     * Cached result of isVisible(cd); it is refreshed only when the visible account list fires,
     * not on each call.
     */
    private boolean visible;

    public DisplayCurrencyComponent(ContextDescriptor cd, NamedComponent component, GadgetDisplayMode mode) {
        super(cd, component, component.getLabel(), mode);
        if (component == NamedComponent.DISPLAY_CURRENCY_SELECTOR) {
            keyButton = createKeyButton(component.getLabel());
            keyButton.setPopupMenu(UIName.set(new JPopupMenu(), "DisplayCurrencyComponent.1"));
            changeKeyComponent(keyButton);
        } else {
            keyButton = null;
        }
        // Both listeners are added after keyButton is assigned, because the immediate fire below
        // reaches fillMenu, which reads keyButton.
        cd.addListener(DisplayCurrencyProperty.KEY, this);
        cd.addAndFireListener(VisibleAccountSummaryListProperty.KEY, this);
    }

    /**
     * The display currency matters only when the visible accounts hold more than one currency.
     */
    public static boolean isVisible(ContextDescriptor cd) {
        // Two or more allowed currencies give true; with one or none the row is hidden.
        return getAllowedCurrencies(cd).size() > 1;
    }

    private static List<Currency> getAllowedCurrencies(ContextDescriptor cd) {
        // The allowed currencies are copied into a new list so the sort below cannot reorder the
        // list the property returned.
        List<Currency> currencies = new ArrayList<>(
            DisplayCurrencyProperty.getAllowedDisplayCurrencies(VisibleAccountSummaryListProperty.KEY.getValue(cd)));
        // Sorting by CurrencyItem order keeps the menu order stable across refills.
        currencies.sort((c1, c2) -> CurrencyItem.getInstance(c1).compareTo(CurrencyItem.getInstance(c2)));
        return currencies;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    protected String getTextValue() {
        return CurrencyItem.getInstance(DisplayCurrencyProperty.KEY.getValue(cd)).toString();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only a change to the account list can change the allowed currencies, so only that key
        // recomputes visibility and the menu. A display currency change just needs update().
        if (key == VisibleAccountSummaryListProperty.KEY) {
            visible = isVisible(cd);
            if (keyButton != null) {
                fillMenu();
            }
        }
        update();
    }

    private void fillMenu() {
        JPopupMenu menu = keyButton.getPopupMenu();
        // Clearing first keeps repeated fires from adding each currency twice.
        menu.removeAll();
        for (Currency currency : getAllowedCurrencies(cd)) {
            JMenuItem item = UIName.set(new JMenuItem(CurrencyItem.getInstance(currency).toString()), "DisplayCurrencyComponent.2");
            // Each item captures its own currency and stores its symbol, not the enum, under the
            // user property.
            item.addActionListener(e -> UserProperties.set(cd, AccountUserProperty.DISPLAY_CURRENCY, currency.getSymbol()));
            menu.add(item);
        }
    }
}
