/*
 * Popup menu sizes: optional border thickness, arc multiplier, vertical margin and tail size,
 * layered on a shadow border whose arc by default follows the popup arc.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicPopupMenuSizeScheme;

import org.jetbrains.annotations.Nullable;

public interface PopupMenuSizeScheme extends ShadowBorderSizeScheme {
    @Nullable Float getPopupBorderThickness();
    float getPopupArcMultiplier();
    float getPopupVerticalMargin();
    /**
     * Fallback tail width and height of 0.8 and 0.4 apply only where an implementation does not
     * override them.
     */
    default float getTailWidth() {
        return 0.8f;
    }
    default float getTailHeight() {
        return 0.4f;
    }

    /**
     * Ties the shadow arc to the popup arc, so changing one changes both unless an implementation
     * overrides this.
     */
    @Override
    default float getShadowArcMultiplier() {
        return getPopupArcMultiplier();
    }

    static BasicPopupMenuSizeScheme.Builder builder() {
        return new BasicPopupMenuSizeScheme.Builder();
    }
}
