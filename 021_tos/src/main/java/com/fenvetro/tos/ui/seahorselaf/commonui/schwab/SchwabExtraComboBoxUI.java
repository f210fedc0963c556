/*
 * A combo box UI delegate that keeps all behavior of SchwabComboBoxUI and changes only the default
 * resources it draws from. It uses the small font settings, the EXTRA color, size, editor, button,
 * arrow button, inside border inset and menu item getters from SchwabComboBoxDefaults, and a
 * renderer of its own type. The base class decides when these hooks are called. Each override
 * returns a shared static constant, so every instance of this delegate resolves the same getters.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;

/**
 * Schwab UI for an extra combo box.
 */
public class SchwabExtraComboBoxUI extends SchwabComboBoxUI {
    public SchwabExtraComboBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Builds a new delegate for each component, bound to the look and feel that LAFUtil.getCurrent
     * finds for that component, unlike SchwabLabelUI, which hands out one shared instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SchwabExtraComboBoxUI(LAFUtil.getCurrent(c));
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return FontSettings.SCHWAB_SMALL_FONT_SETTINGS;
    }

    @Override
    protected ResourceGetter<ComboBoxColorScheme> getDefaultColorGetter() {
        return SchwabComboBoxDefaults.EXTRA_COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ComboBoxSizeScheme> getDefaultComboBoxSizeGetter() {
        return SchwabComboBoxDefaults.COMBO_BOX_EXTRA_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<TextInputSizeScheme> getDefaultEditorSizeGetter() {
        return SchwabComboBoxDefaults.EXTRA_EDITOR_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ButtonSizeScheme> getDefaultButtonSizeGetter() {
        return SchwabComboBoxDefaults.EXTRA_BUTTON_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ButtonSizeScheme> getDefaultArrowButtonSizeGetter() {
        return SchwabComboBoxDefaults.EXTRA_ARROW_BUTTON_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<InsetsSizeScheme> getDefaultInsideBorderInsets() {
        return SchwabComboBoxDefaults.EXTRA_INSIDE_BORDER_INSETS_GETTER;
    }

    /**
     * This is the one hook here without "Default" in its name; it supplies the extra menu item
     * sizing in place of whatever the base class would use.
     */
    @Override
    protected ResourceGetter<MenuItemSizeScheme> getMenuItemSizeGetter() {
        return SchwabComboBoxDefaults.MENU_ITEM_EXTRA_SIZE_SCHEME_GETTER;
    }

    /**
     * The selected-color getter comes from the caller and is passed through unchanged, so the
     * renderer highlights selection with whatever scheme the base class picked; only the renderer
     * type differs from the base.
     */
    @Override
    protected ListCellRenderer<Object> newRenderer(ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
        return new SchwabExtraComboBoxRenderer.UIResource<>(selectedColorGetter);
    }
}
