/*
 * A variant of the Schwab combo box renderer for the extra size. Colors work as in
 * SchwabComboBoxRenderer, but the current item and list cell label sizes come from the EXTRA
 * getters in SchwabComboBoxDefaults. Its UIResource subclass marks an instance as set by the look
 * and feel, so Swing may replace it.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.util.function.Function;

public class SchwabExtraComboBoxRenderer<T> extends SchwabComboBoxRenderer<T> {

    /**
     * Uses the default selected-cell color getter, just as the parent's no-argument constructor
     * does.
     */
    public SchwabExtraComboBoxRenderer() {
        super();
    }

    public SchwabExtraComboBoxRenderer(
            ResourceGetter<? extends ComponentColorScheme> selectedColorGetter
    ) {
        super(selectedColorGetter);
    }

    public SchwabExtraComboBoxRenderer(
            Function<T, String> valueRenderFunction,
            ResourceGetter<? extends ComponentColorScheme> selectedColorGetter
    ) {
        super(valueRenderFunction, selectedColorGetter);
    }

    /**
     * Only the two size getters are overridden. Selected and unselected colors are inherited
     * unchanged from the parent renderer.
     */
    @Override
    protected ResourceGetter<LabelSizeScheme> getCurrentItemSizeSchemeGetter() {
        return SchwabComboBoxDefaults.EXTRA_CURRENT_ITEM_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<LabelSizeScheme> getRendererSizeSchemeGetter() {
        return SchwabComboBoxDefaults.EXTRA_RENDERER_SIZE_SCHEME_GETTER;
    }

    public static class UIResource<T>
            extends SchwabExtraComboBoxRenderer<T>
            implements javax.swing.plaf.UIResource {

        public UIResource() {
            super();
        }

        public UIResource(
                ResourceGetter<? extends ComponentColorScheme> selectedColorGetter
        ) {
            super(selectedColorGetter);
        }

        public UIResource(
                Function<T, String> valueRenderFunction,
                ResourceGetter<? extends ComponentColorScheme> selectedColorGetter
        ) {
            super(valueRenderFunction, selectedColorGetter);
        }

    }

}
