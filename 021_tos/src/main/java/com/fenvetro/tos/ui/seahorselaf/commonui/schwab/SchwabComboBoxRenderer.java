/*
 * Renders combo box items for the Schwab style. Colors are chosen by whether the cell is selected,
 * and label sizes come from SchwabComboBoxDefaults. The selected-cell color getter is fixed when
 * the renderer is constructed; the unselected one is always the shared default. The nested
 * UIResource subclass marks an instance as installed by the look and feel, so Swing may replace it
 * when the UI changes, while a plain instance set by application code is kept.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.util.function.Function;

/**
 * Combo box renderer component for Schwab L&F
 *
 * @param <T> render type
 */
public class SchwabComboBoxRenderer<T> extends SeahorseComboBoxRenderer<T> {

    /**
     * Set once in the constructor. getColorSchemeGetter returns it for each selected cell.
     */
    private final ResourceGetter<? extends ComponentColorScheme> selectedColorGetter;

    public SchwabComboBoxRenderer() {
        this(SchwabComboBoxDefaults.SELECTED_RENDERER_COLOR_SCHEME_GETTER);
    }

    public SchwabComboBoxRenderer(ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
        // Falls back to each value's own toString for the text shown in the cell.
        this(Object::toString, selectedColorGetter);
    }

    public SchwabComboBoxRenderer(Function<T, String> valueRenderFunction,
                                  ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
        super(valueRenderFunction);
        this.selectedColorGetter = selectedColorGetter;
    }

    @Override
    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(boolean isSelected) {
        // Only the selected color is configurable. For example, a renderer built with the GREEN
        // selected getter still paints unselected rows with RENDERER_COLOR_SCHEME_GETTER.
        return isSelected
                ? selectedColorGetter
                : SchwabComboBoxDefaults.RENDERER_COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<LabelSizeScheme> getCurrentItemSizeSchemeGetter() {
        return SchwabComboBoxDefaults.CURRENT_ITEM_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<LabelSizeScheme> getRendererSizeSchemeGetter() {
        return SchwabComboBoxDefaults.RENDERER_SIZE_SCHEME_GETTER;
    }

    public static class UIResource<T>
            extends SchwabComboBoxRenderer<T>
            implements javax.swing.plaf.UIResource {

        public UIResource() {
            super();
        }

        public UIResource(ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
            super(selectedColorGetter);
        }

        public UIResource(Function<T, String> valueRenderFunction,
                          ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
            super(valueRenderFunction, selectedColorGetter);
        }

    }

}
