/*
 * Lists the kinds of option deliverables offered in the option chain. Each kind carries a
 * localized display label, with an English fallback, and toString returns that label, so
 * components that render the constant show the label rather than the enum name.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum DeliverablesItem {
    REGULAR(LocalizerHook.getString_u("clientbase.qsheet.optionchain.DeliverablesItem.Regular", "Regular")),
    NON_STANDARD(LocalizerHook.getString_u("clientbase.qsheet.optionchain.DeliverablesItem.NonStandard", "Non-Standard")),
    MINI(LocalizerHook.getString_u("clientbase.qsheet.optionchain.DeliverablesItem.Mini", "Mini")),
    ;

    private final String guiName;

    DeliverablesItem(String guiName) {
        this.guiName = guiName;
    }

    @Override
    public String toString() {
        return guiName;
    }
}
