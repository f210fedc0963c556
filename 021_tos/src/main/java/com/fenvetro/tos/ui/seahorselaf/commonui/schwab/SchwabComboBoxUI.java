/*
 * Provides the Schwab-style combo box delegate. It builds the border, arrow button, renderer and
 * popup from getters in SchwabComboBoxDefaults, and lets a SchwabComboBox or CustomComboBox
 * replace some of those getters per instance. Colors come from resolveColorScheme and sizes from
 * resolveSizeScheme, both resolved against the look and feel the delegate was created for.
 * SchwabComboBoxUtil flips the arrow icon as the popup opens and closes. The popup is a
 * SchwabComboPopup, which calls back into this class for its menu item sizes, so the two classes
 * depend on each other.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextInputUIUtils;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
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

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NotNull;

public class SchwabComboBoxUI extends SeahorseComboBoxUI {

    public SchwabComboBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Swing's reflective factory. Each component gets its own delegate, tied to the look and feel
     * LAFUtil reports for it.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SchwabComboBoxUI(LAFUtil.getCurrent(c));
    }

    @Override
    protected Border createBorder() {
        // The outer border draws the frame from the resolved colors and the font size resolver.
        // The inner empty border pads the content by the inside-border insets. Wrapping both in a
        // BorderUIResource marks the result as the look and feel's own, so it can be swapped out
        // later.
        ComboBoxColorScheme colorScheme = resolveColorScheme(comboBox);
        Border outsideBorder = SchwabBorders.createComboBoxBorder(laf.getFontSizeResolver(), colorScheme);
        Border insideBorder = new SeahorseEmptyBorder(getDefaultInsideBorderInsets());
        return new SeahorseCompoundBorder.BorderUIResource(outsideBorder, insideBorder);
    }

    @Override
    protected ListCellRenderer createRenderer() {
        // Resolved per combo box, so a SchwabComboBox that carries its own selected-cell getter
        // gets a renderer using that color.
        ResourceGetter<? extends ComponentColorScheme> selectedColorGetter = resolveSelectedRendererColorGetter(comboBox);
        return newRenderer(selectedColorGetter);
    }

    /**
     * Precedence runs in order. A SchwabComboBox's own getter wins when it is non-null; otherwise
     * the style default applies. For example, a plain JComboBox under the GREEN style gets
     * GREEN_SELECTED_RENDERER_COLOR_SCHEME_GETTER.
     */
    protected ResourceGetter<? extends ComponentColorScheme> resolveSelectedRendererColorGetter(JComponent component) {
        if (component instanceof SchwabComboBox) {
            ResourceGetter<? extends ComponentColorScheme> colorGetter =
                    ((SchwabComboBox) component).getSelectedRendererColorGetter();
            if (colorGetter != null) {
                return colorGetter;
            }
        }
        return getDefaultSelectedRendererColorGetter();
    }

    protected ResourceGetter<ComponentColorScheme> getDefaultSelectedRendererColorGetter() {
        switch (laf.getSchwabUIStyle()) {
            case GREEN:
                return SchwabComboBoxDefaults.GREEN_SELECTED_RENDERER_COLOR_SCHEME_GETTER;
            default:
                return SchwabComboBoxDefaults.SELECTED_RENDERER_COLOR_SCHEME_GETTER;
        }
    }

    @Override
    protected JButton createArrowButton() {
        // Starts with the arrow for a hidden popup (false), and holdArrowButtonPressed switches it
        // later. The button's colors come from the arrow button part of the resolved color scheme.
        SeahorseCharacterIcon icon =
                SeahorseIconsCache.getIcon(SchwabComboBoxUtil.getArrowIcon(false));

        return SeahorseTextInputUIUtils.createIconButton(
                icon,
                resolveColorScheme(comboBox).getArrowButtonColorScheme()
        );
    }

    @Override
    protected void holdArrowButtonPressed(boolean isPopupShown) {
        // Keeps the arrow icon in step with whether the popup is shown, using the same
        // SchwabComboBoxUtil icon choice as createArrowButton.
        SchwabComboBoxUtil.updateArrowIcon(arrowButton, isPopupShown);
    }

    @Override
    protected Color getComboBoxBackground() {
        // A disabled box skips the normal background lookup and always paints the disabled color.
        if (comboBox.isEnabled()) {
            return super.getComboBoxBackground();
        }
        return getComboBoxDisabledBackground();
    }

    @Override
    protected int getButtonGap() {
        // A null gap in the size scheme means none was set, so the default gap fills in. Either
        // value is a font-size unit, and the converter turns it into pixels.
        ComboBoxSizeScheme sizeScheme = resolveSizeScheme(comboBox);
        Float buttonGap = sizeScheme.getArrowButtonGap();
        if (buttonGap == null) {
            buttonGap = getDefaultArrowButtonGap();
        }
        return uiContext.getFontSizeConverter().convertFontSizeToPixels(buttonGap);
    }

    protected ComboBoxSizeScheme resolveSizeScheme(JComponent component) {
        // A CustomComboBox may supply its own size getter. When it supplies none, or the component
        // is some other kind, the Schwab default getter is used, so LAFUtil.resolve always
        // receives a getter.
        ResourceGetter<ComboBoxSizeScheme> sizeGetter = null;
        if (component instanceof CustomComboBox) {
            sizeGetter = ((CustomComboBox) component).getSizeSchemeGetter();
        }
        if (sizeGetter == null) {
            sizeGetter = getDefaultComboBoxSizeGetter();
        }
        return LAFUtil.resolve(laf, sizeGetter);
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return SchwabComboBoxDefaults.FONT_SETTINGS;
    }

    @Override
    protected ResourceGetter<ComboBoxColorScheme> getDefaultColorGetter() {
        return SchwabComboBoxDefaults.COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ComboBoxColorScheme> getErrorColorGetter() {
        return SchwabComboBoxDefaults.ERROR_COLOR_SCHEME_GETTER;
    }

    /**
     * The popup reuses the box's own color getter, so this style has no separate popup color
     * scheme.
     */
    @Override
    protected ResourceGetter<ComboBoxColorScheme> getDefaultColorGetterForPopup() {
        return getDefaultColorGetter();
    }

    @NotNull
    @Override
    protected ResourceGetter<ComboBoxSizeScheme> getDefaultComboBoxSizeGetter() {
        return SchwabComboBoxDefaults.COMBO_BOX_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<TextInputSizeScheme> getDefaultEditorSizeGetter() {
        return SchwabComboBoxDefaults.EDITOR_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ButtonSizeScheme> getDefaultButtonSizeGetter() {
        return SchwabComboBoxDefaults.BUTTON_SIZE_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<ButtonSizeScheme> getDefaultArrowButtonSizeGetter() {
        return SchwabComboBoxDefaults.ARROW_BUTTON_SIZE_SCHEME_GETTER;
    }

    /**
     * Not an override. createBorder calls it to pad the content inside the frame.
     */
    protected ResourceGetter<InsetsSizeScheme> getDefaultInsideBorderInsets() {
        return SchwabComboBoxDefaults.INSIDE_BORDER_INSETS_GETTER;
    }

    /**
     * Exposed for SchwabComboPopup, which asks for it whenever its combo box is using this
     * delegate.
     */
    protected ResourceGetter<MenuItemSizeScheme> getMenuItemSizeGetter() {
        return SchwabComboBoxDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
    }

    /**
     * Hook called by createRenderer. It returns the UIResource variant so the renderer counts as
     * installed by the look and feel.
     */
    protected ListCellRenderer<Object> newRenderer(ResourceGetter<? extends ComponentColorScheme> selectedColorGetter) {
        return new SchwabComboBoxRenderer.UIResource<>(selectedColorGetter);
    }

    /**
     * The popup reports its own UI class ID, so it is drawn by the Schwab popup menu delegate
     * rather than the standard one.
     */
    @Override
    protected SeahorseComboPopup newComboPopup(JComboBox<?> comboBox) {
        return new SchwabComboPopup(comboBox);
    }

}
