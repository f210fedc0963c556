package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Gadget items that are not account rules. The constant name is the name stored in the gadget
 * configuration.
 */
public enum NamedComponent {
    ACCOUNT_CURRENCY(LocalizerHook.getString_u("userbase.actaccnt.gadget.NamedComponent.AccountCurrency", "Account Currency")),
    DISPLAY_CURRENCY(LocalizerHook.getString_u("userbase.actaccnt.gadget.NamedComponent.DisplayCurrency", "Display Currency")),
    DISPLAY_CURRENCY_SELECTOR(LocalizerHook.getString_u("userbase.actaccnt.gadget.NamedComponent.DisplayCurrency", "Display Currency"));

    private final String label;

    NamedComponent(String label) {
        this.label = label;
    }

    public String getName() {
        return name();
    }

    public String getLabel() {
        return label;
    }
}
