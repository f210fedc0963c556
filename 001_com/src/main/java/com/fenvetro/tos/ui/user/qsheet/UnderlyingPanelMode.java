/*
 * Two display modes of UnderlyingPanel, each with a localized caption; KEY is the context property
 * whose value switches the panel between them.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum UnderlyingPanelMode {
    STOCK_MODE(LocalizerHook.getString_u("userbase.qsheet.UnderlyingPanelMode.Underlying", "Underlying")),
    PRODUCT_MODE(LocalizerHook.getString_u("userbase.qsheet.UnderlyingPanelMode.Futures", "Futures"));

    public static final PropertyKey<UnderlyingPanelMode> KEY = new PropertyKey<>(UnderlyingPanelMode.class, false);

    private final String caption;

    UnderlyingPanelMode(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
