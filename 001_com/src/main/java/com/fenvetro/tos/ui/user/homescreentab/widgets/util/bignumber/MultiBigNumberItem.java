/*
 * One row of the multi-value panel: a title renderer above a value renderer, both taken from the
 * factory's multi variants and centered by a vertical layout. The row height is set to 3.6 font
 * units, and MultiBigNumberPanel uses the same figure when it works out how many rows fit on a
 * page.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

class MultiBigNumberItem<T, V> extends CustomPanel {
    /**
     * Tinted background shown while the row is hovered; a 0.1F value is passed with each color
     * key.
     */
    private static final ResourceGetter<ComponentColorScheme> HOVER_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_102, 0.1F, ColorKey.B_202, 0.1F);

    private final BigNumberRenderer<T> titleRenderer;
    private final BigNumberRenderer<V> valueRenderer;

    public MultiBigNumberItem(BigNumberRendererFactory<T, V> rendererFactory) {
        titleRenderer = rendererFactory.createMultiTitleRenderer();
        valueRenderer = rendererFactory.createMultiValueRenderer();

        setLayout(new SeahorseVerticalLineLayout(0F, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.ALL));
        setBorder(new SeahorseEmptyBorder(0.1F, 1F, 0.1F, 1F));
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, 3.6F));
        // The title is added first so it sits above the value.
        add(titleRenderer.getRendererComponent());
        add(valueRenderer.getRendererComponent());
    }

    public void updateTitle(T title) {
        titleRenderer.update(title);
    }

    public void updateValue(V value) {
        valueRenderer.update(value);
    }

    public void setHover(boolean hover) {
        // Passing null removes the hover getter set earlier.
        setColorSchemeGetter(hover ? HOVER_BACKGROUND_GETTER : null);
    }
}
