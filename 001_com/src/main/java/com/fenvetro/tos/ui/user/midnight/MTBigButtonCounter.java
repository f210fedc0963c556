/*
 * Counter label whose look is derived from two flags. Selected overrides the colour, and otherwise
 * an active counter gets highlight colours and an inactive one gets muted colours. Active also
 * switches the font to big bold. Each setter recomputes from both stored flags, so the order of
 * calls does not matter.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

public class MTBigButtonCounter extends CustomLabel {

    /**
     * Foreground colours used when the counter is active but not selected.
     */
    private static final ResourceGetter<ComponentColorScheme> ACTIVE_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);
    private static final ResourceGetter<ComponentColorScheme> INACTIVE_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_233);

    /**
     * A small empty border on the right only, keeping the number off the button's edge.
     */
    private static final float RIGHT_INSET = 1f;
    private static final FontSettings ACTIVE_FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);

    private boolean selected;
    private boolean active;

    public MTBigButtonCounter() {
        setBorder(new SeahorseEmptyBorder(0, 0, 0, RIGHT_INSET));
    }

    /**
     * Changes only the colour; the font still depends on the active flag alone.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        setColorSchemeGetter(resolveColorSchemeGetter());
    }

    /**
     * Updates both the font and the colour, because both depend on the active flag.
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
        setFontSettings(resolveFontSettings());
        setColorSchemeGetter(resolveColorSchemeGetter());
    }

    /**
     * Selected takes precedence: selected and active gives the selected-label colours, and only an
     * unselected counter looks at the active flag.
     */
    private ResourceGetter<ComponentColorScheme> resolveColorSchemeGetter() {
        if (selected) {
            return (ResourceGetter) MTColorGetters.SELECTED_LABEL_COLOR_GETTER;
        }
        return active ? ACTIVE_COLOR_GETTER : INACTIVE_COLOR_GETTER;
    }

    /**
     * Active gives big bold; inactive gives the default big font settings.
     */
    private FontSettings resolveFontSettings() {
        return active ? ACTIVE_FONT_SETTINGS : FontSettings.BIG_FONT_SETTINGS;
    }
}
