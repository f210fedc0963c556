/*
 * A Swing combo box UI delegate for the Seahorse look and feel, which builds the border, editor,
 * renderer, arrow button and popup from color, size and font schemes resolved against one
 * look-and-feel instance. createUI picks a subclass by component type. When the component is a
 * CustomComboBox, its own getters take precedence; otherwise protected default getters apply, and
 * subclasses can override them. The apply methods push freshly resolved schemes into the existing
 * parts, so error state and editability changes show without rebuilding them. The comboBox,
 * arrowButton, popup, focusProvider, stateProvider and squareButton members are inherited state
 * shared by all these methods.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextFieldDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.CustomizedDropDown;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.dropdowncombo.CustomDropdownComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Dimension;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

import org.jetbrains.annotations.Nullable;

/**
 * UI for combobox
 */
public class SeahorseComboBoxUI extends AbstractSeahorseComboBoxUI implements LafAwareUI {
    /**
     * Captured at construction and used by every scheme resolution in this class; getCurrentLaf
     * returns it.
     */
    protected final SeahorseLookAndFeel laf;

    public SeahorseComboBoxUI(SeahorseLookAndFeel laf) {
        // The base class gets a UI context over the same look and feel, so both layers resolve
        // against one instance.
        super(new DefaultUIContext(laf));
        this.laf = laf;
    }

    /**
     * The instanceof checks run in order and the first match wins, so a component matching more
     * than one type gets the earliest UI listed.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        if (c instanceof FlatComboBox) {
            return new SeahorseFlatComboBoxUI(laf);
        }
        if (c instanceof CustomDropdownComboBox) {
            return new SeahorseCustomDropdownComboBoxUI(laf);
        }
        if (c instanceof DropDownButton) {
            return new SeahorseDropdownButtonUI(laf);
        }
        return new SeahorseComboBoxUI(laf);
    }

    @Override
    protected Border createBorder() {
        // The border colors depend on editability at the moment of creation: editable boxes get
        // the input border colors and the others get the button border colors. The size always
        // comes from the default button size scheme, not the component's own size getter.
        ComboBoxColorScheme colorScheme = resolveColorScheme(comboBox);
        ButtonSizeScheme buttonSizeScheme = resolveButtonSizeScheme();
        return new DefaultSeahorseComponentBorder<>(
            laf.getFontSizeResolver(),
            colorScheme.getComboBoxFocusColorScheme(),
            comboBox.isEditable() ?
                colorScheme.getComboBoxInputBorderColorScheme() :
                colorScheme.getComboBoxButtonBorderColorScheme(),
            null,
            focusProvider,
            stateProvider,
            buttonSizeScheme
        );
    }

    /**
     * Colors come from the editor part of the resolved combo scheme, and sizes come from
     * resolveEditorSizeSchemeGetter.
     */
    protected ComboBoxEditor createEditor() {
        return new SeahorseComboBoxEditor.SeahorseComboBoxEditorUIResource(
            resolveColorScheme(comboBox).getEditorTextInputColorScheme(),
            resolveEditorSizeSchemeGetter(comboBox)
        );
    }

    protected ListCellRenderer createRenderer() {
        return new SeahorseComboBoxRenderer.UIResource<>();
    }

    /**
     * Only SeahorseComboBoxEditor instances are recolored; an editor of any other type keeps its
     * own colors.
     */
    protected void updateEditorColorScheme(ComboBoxEditor editor) {
        if (editor instanceof SeahorseComboBoxEditor) {
            ((SeahorseComboBoxEditor) editor).setColorScheme(
                resolveColorScheme(comboBox).getEditorTextInputColorScheme()
            );
        }
    }

    protected JButton createArrowButton() {
        // Clears the inherited squareButton flag before the arrow button is built.
        squareButton = false;
        return new SeahorseComboBoxArrowButton(resolveColorScheme(comboBox).getArrowButtonColorScheme(),
            resolveArrowButtonSizeSchemeGetter(comboBox));
    }

    /**
     * Buttons of other types are left untouched.
     */
    protected void updateArrowButtonColorScheme(JButton button) {
        if (button instanceof SeahorseComboBoxArrowButton) {
            ((EmbeddedButton) button).setColorScheme(resolveColorScheme(comboBox).getArrowButtonColorScheme());
        }
    }

    /**
     * Forwards the popup state so the arrow stays drawn pressed for as long as the popup is shown.
     */
    protected void holdArrowButtonPressed(boolean isPopupShown) {
        if (arrowButton instanceof SeahorseComboBoxArrowButton) {
            SeahorseComboBoxArrowButton button = (SeahorseComboBoxArrowButton) arrowButton;
            button.setForcePressed(isPopupShown);
        }
    }

    /**
     * Used only for CustomComboBox. The component's size getter is tried first, then
     * getDefaultComboBoxSizeGetter. Width comes from the editor scheme and the initial width, and
     * height comes from the editor and arrow button schemes together. If either sub-scheme is
     * null, the initial size is kept. Example: a CustomComboBox without a size getter, under this
     * class's null default, returns initialDimension unchanged.
     */
    @Override
    protected Dimension getCustomSizeSchemeDimension(Dimension initialDimension) {
        if (comboBox instanceof CustomComboBox) {
            ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter = ((CustomComboBox) comboBox).getSizeSchemeGetter();
            if (sizeSchemeGetter == null) {
                sizeSchemeGetter = getDefaultComboBoxSizeGetter();
            }
            if (sizeSchemeGetter != null) {
                ComboBoxSizeScheme sizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter);
                TextInputSizeScheme editorSizeScheme = sizeScheme.getEditorSizeScheme();
                ButtonSizeScheme arrowButtonSizeScheme = sizeScheme.getArrowButtonSizeScheme();
                if (editorSizeScheme != null && arrowButtonSizeScheme != null) {
                    int width = getWidthFromSizeScheme(editorSizeScheme, initialDimension.width);
                    int height = getHeightFromSizeScheme(editorSizeScheme, arrowButtonSizeScheme);
                    return new Dimension(width, height);
                }
            }
        }
        return initialDimension;
    }

    /**
     * The gap is held in font-size units and converted to pixels at the end. Only the component's
     * own size getter can override getDefaultArrowButtonGap here, and only when its scheme gives a
     * non-null gap.
     */
    @Override
    protected int getButtonGap() {
        float fsGap = getDefaultArrowButtonGap();
        if (comboBox instanceof CustomComboBox) {
            ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter = ((CustomComboBox) comboBox).getSizeSchemeGetter();
            if (sizeSchemeGetter != null) {
                Float customFsGap = LAFUtil.resolve(laf, sizeSchemeGetter).getArrowButtonGap();
                if (customFsGap != null) {
                    fsGap = customFsGap;
                }
            }
        }
        return laf.getFontSizeResolver().convertFontSizeToPixels(fsGap);
    }

    /**
     * A CustomizedDropDown supplies its whole popup and skips the rest of this method. For a
     * CustomComboBox, the component's color getter, or else getDefaultColorGetterForPopup, is
     * adapted into menu-item and popup getters that keep the dark/bright split. The error color
     * getter is not consulted here.
     */
    protected ComboPopup createPopup() {
        if (comboBox instanceof CustomizedDropDown)
            return ((CustomizedDropDown) comboBox).createPopupMenu();

        SeahorseComboPopup comboPopup = newComboPopup(comboBox);
        if (comboBox instanceof CustomComboBox) {
            ResourceGetter<? extends ComboBoxColorScheme> colorSchemeGetter =
                ((CustomComboBox<?>) comboBox).getColorSchemeGetter();
            if (colorSchemeGetter == null) {
                colorSchemeGetter = getDefaultColorGetterForPopup();
            }
            if (colorSchemeGetter != null) {
                // The variable above is reassigned and so cannot be captured by the anonymous
                // classes; this final copy can.
                ResourceGetter<? extends ComboBoxColorScheme> getter = colorSchemeGetter;
                comboPopup.setMenuColorSchemeGetter(new ResourceGetter<MenuItemColorScheme>() {
                    @Override
                    public MenuItemColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                        return getter.getDarkResource(laf).getMenuItemColorScheme();
                    }

                    @Override
                    public MenuItemColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                        return getter.getBrightResource(laf).getMenuItemColorScheme();
                    }
                });
                comboPopup.setColorSchemeGetter(new ResourceGetter<PopupColorScheme>() {
                    @Override
                    public PopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                        return getter.getDarkResource(laf).getPopupColorScheme();
                    }

                    @Override
                    public PopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                        return getter.getBrightResource(laf).getPopupColorScheme();
                    }
                });
            }
        }
        // Runs after the getters are set, so the refresh sees them and not the defaults the popup
        // was built with.
        comboPopup.updateUI();
        return comboPopup;
    }

    /**
     * Each call re-resolves the scheme through resolveColorScheme, so a switch into or out of
     * error state is picked up. The border is refreshed after the inner parts, and then the box is
     * repainted.
     */
    @Override
    protected void applyColorScheme() {
        updateArrowButtonColorScheme(arrowButton);
        updateEditorColorScheme(comboBox.getEditor());
        updateBorder();
        comboBox.repaint();
    }

    @Override
    protected void applyEditableProperty() {
        super.applyEditableProperty();
        // The arrow button is transparent exactly when the combo box is not editable.
        if (arrowButton instanceof SeahorseComboBoxArrowButton) {
            ((SeahorseComboBoxArrowButton) arrowButton).setTransparent(!comboBox.isEditable());
        }
    }

    @Override
    protected void applyFontSettings(JComponent component) {
        // Uses the component's own FontSettings when set, otherwise getDefaultFontSettings, and
        // turns them into a font through the look and feel's font resolver.
        FontSettings fontSettings = resolveFontSettings(component);
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    protected void applyArrowButtonToolTip() {
        // Does nothing before the arrow button exists or for plain combo boxes.
        if (arrowButton != null && comboBox instanceof CustomComboBox) {
            arrowButton.setToolTipText(((CustomComboBox<?>) comboBox).getArrowButtonTooltip());
        }
    }

    protected FontSettings getDefaultFontSettings() {
        return FontSettings.DEFAULT_FONT_SETTINGS;
    }

    protected ResourceGetter<ComboBoxColorScheme> getDefaultColorGetter() {
        return SeahorseComboBoxDefaults.COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<ComboBoxColorScheme> getErrorColorGetter() {
        return SeahorseComboBoxDefaults.ERROR_COLOR_SCHEME_GETTER;
    }

    @Nullable
    protected ResourceGetter<ComboBoxColorScheme> getDefaultColorGetterForPopup() {
        // null -> defaults applied
        return null;
    }

    @Nullable
    protected ResourceGetter<ComboBoxSizeScheme> getDefaultComboBoxSizeGetter() {
        // null -> defaults applied
        return null;
    }

    protected ResourceGetter<TextInputSizeScheme> getDefaultEditorSizeGetter() {
        return SeahorseTextFieldDefaults.COMBOBOX_EDITOR_SIZE_SCHEME_GETTER;
    }

    protected ResourceGetter<ButtonSizeScheme> getDefaultButtonSizeGetter() {
        return SeahorseButtonDefaults.BUTTON_SIZE_SCHEME_GETTER;
    }

    protected ResourceGetter<ButtonSizeScheme> getDefaultArrowButtonSizeGetter() {
        return SeahorseButtonDefaults.COMBOBOX_ARROW_BUTTON_SIZE_SCHEME_GETTER;
    }

    /**
     * A subclass hook for a different popup type; createPopup still wires the color getters onto
     * whatever it returns.
     */
    protected SeahorseComboPopup newComboPopup(JComboBox<?> comboBox) {
        return new SeahorseComboPopup(comboBox);
    }

    /**
     * Precedence: a CustomComboBox uses its error getter when in error state and its normal getter
     * otherwise. If that yields null and the component is an ErrorProne in error state, the class
     * error getter is used; anything still null falls back to the default getter. Example: a
     * CustomComboBox in error with no error getter that is not ErrorProne shows the normal default
     * colors.
     */
    protected ComboBoxColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<? extends ComboBoxColorScheme> colorSchemeGetter = null;
        if (component instanceof CustomComboBox) {
            CustomComboBox<?> customComboBox = (CustomComboBox<?>) component;
            if (customComboBox.isErrorState()) {
                colorSchemeGetter = customComboBox.getErrorColorSchemeGetter();
            } else {
                colorSchemeGetter = customComboBox.getColorSchemeGetter();
            }
        }
        if (colorSchemeGetter == null && component instanceof ErrorProne && ((ErrorProne) component).isErrorState()) {
            colorSchemeGetter = getErrorColorGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = getDefaultColorGetter();
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomComboBox) {
            fontSettings = ((CustomComboBox<?>) component).getFontSettings();
        }
        // A null value from the component means the class default applies.
        return fontSettings == null ? getDefaultFontSettings() : fontSettings;
    }

    /**
     * Ignores the component and always resolves the default button size scheme.
     */
    protected ButtonSizeScheme resolveButtonSizeScheme() {
        return LAFUtil.resolve(laf, getDefaultButtonSizeGetter());
    }

    /**
     * Reads the installed comboBox, not the argument. A non-null editor scheme from the
     * component's size scheme is wrapped in a FixedResourceGetter. Otherwise the default editor
     * size getter is returned.
     */
    protected ResourceGetter<TextInputSizeScheme> resolveEditorSizeSchemeGetter(JComponent component) {
        if (comboBox instanceof CustomComboBox) {
            ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter = ((CustomComboBox) comboBox).getSizeSchemeGetter();
            if (sizeSchemeGetter != null) {
                TextInputSizeScheme editorSizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter).getEditorSizeScheme();
                if (editorSizeScheme != null)
                    return new FixedResourceGetter<>(editorSizeScheme);
            }
        }
        return getDefaultEditorSizeGetter();
    }

    /**
     * Follows the same lookup as resolveEditorSizeSchemeGetter, but for the arrow button part of
     * the size scheme.
     */
    protected ResourceGetter<ButtonSizeScheme> resolveArrowButtonSizeSchemeGetter(JComponent component) {
        if (comboBox instanceof CustomComboBox) {
            ResourceGetter<ComboBoxSizeScheme> sizeSchemeGetter = ((CustomComboBox<?>) comboBox).getSizeSchemeGetter();
            if (sizeSchemeGetter != null) {
                ButtonSizeScheme arrowButtonSizeScheme = LAFUtil.resolve(laf, sizeSchemeGetter).getArrowButtonSizeScheme();
                if (arrowButtonSizeScheme != null)
                    return new FixedResourceGetter<>(arrowButtonSizeScheme);
            }
        }
        return getDefaultArrowButtonSizeGetter();
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
