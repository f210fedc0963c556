/*
 * Holds the static resource getters that the Schwab combo box UI, its renderers and its popup fall
 * back on. Each getter is built once, at class load. It is made by handing SchwabUIUtil a function
 * that picks one piece out of a SchwabColorScheme or a SchwabControlsSizeScheme. There are two
 * parallel sets of size getters: the plain ones read the standard combo box size scheme, and the
 * EXTRA ones read the extra scheme. Some fields reuse getters from SchwabButtonDefaults and
 * SchwabMenuDefaults instead of building their own, so a change there changes the combo box as
 * well.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

public class SchwabComboBoxDefaults {

    private SchwabComboBoxDefaults() {
        // Util class
    }

    public static final FontSettings FONT_SETTINGS =
            FontSettings.SCHWAB_FONT_SETTINGS;

    /**
     * SchwabComboBoxUI returns this one getter both for the box and for its popup, so both draw
     * from the same combo box color scheme.
     */
    public static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getComboBoxColorScheme);

    /**
     * SchwabComboBoxUI hands this out from getErrorColorGetter. It is a separate entry in the
     * color scheme, not a derivation of the normal colors.
     */
    public static final ResourceGetter<ComboBoxColorScheme> ERROR_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getComboBoxErrorColorScheme);

    public static final ResourceGetter<ComboBoxColorScheme> EXTRA_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getComboBoxExtraColorScheme);

    /**
     * SchwabComboBoxRenderer applies this to every unselected row, whatever selected-cell getter
     * it was constructed with.
     */
    public static final ResourceGetter<ComponentColorScheme> RENDERER_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getComboBoxRendererColorScheme);

    /**
     * Default selected-cell colors. SchwabComboBoxUI chooses between this and the GREEN variant
     * below by UI style, and a SchwabComboBox can override both with its own getter.
     */
    public static final ResourceGetter<ComponentColorScheme> SELECTED_RENDERER_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getComboBoxSelectedRendererColorScheme);

    public static final ResourceGetter<ComponentColorScheme> GREEN_SELECTED_RENDERER_COLOR_SCHEME_GETTER =
            SchwabUIUtil.createColorGetter(SchwabColorScheme::getGreenComboBoxSelectedRendererColorScheme);

    public static final ResourceGetter<ComboBoxSizeScheme> COMBO_BOX_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxSizeScheme);

    /**
     * The editor and arrow button schemes are nested inside the combo box size scheme, so a lambda
     * reaches one level down where a method reference cannot.
     */
    public static final ResourceGetter<TextInputSizeScheme> EDITOR_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(s -> s.getComboBoxSizeScheme().getEditorSizeScheme());

    /**
     * This is the same getter object as SchwabButtonDefaults.SIZE_SCHEME_GETTER, so the combo
     * box's buttons follow any change made to plain button sizes.
     */
    public static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER =
            SchwabButtonDefaults.SIZE_SCHEME_GETTER;

    public static final ResourceGetter<ButtonSizeScheme> ARROW_BUTTON_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(s -> s.getComboBoxSizeScheme().getArrowButtonSizeScheme());

    public static final ResourceGetter<InsetsSizeScheme> INSIDE_BORDER_INSETS_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxInsideBorderInsets);

    public static final ResourceGetter<LabelSizeScheme> CURRENT_ITEM_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxCurrentItemSizeScheme);

    public static final ResourceGetter<LabelSizeScheme> RENDERER_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxRendererSizeScheme);

    /**
     * Reused from the menu defaults. SchwabComboPopup reaches it through
     * SchwabComboBoxUI.getMenuItemSizeGetter to size its rows.
     */
    public static final ResourceGetter<MenuItemSizeScheme> MENU_ITEM_SIZE_SCHEME_GETTER =
            SchwabMenuDefaults.MENU_ITEM_SIZE_GETTER;

    /**
     * From here on the EXTRA getters mirror the plain ones but read the extra size scheme.
     * SchwabExtraComboBoxRenderer takes its current item and list cell sizes from the two EXTRA
     * label getters below.
     */
    public static final ResourceGetter<ComboBoxSizeScheme> COMBO_BOX_EXTRA_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxExtraSizeScheme);

    public static final ResourceGetter<TextInputSizeScheme> EXTRA_EDITOR_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(s -> s.getComboBoxExtraSizeScheme().getEditorSizeScheme());

    /**
     * Unlike the plain button getter, which reuses the button defaults, the extra button size
     * comes from its own accessor on the size scheme.
     */
    public static final ResourceGetter<ButtonSizeScheme> EXTRA_BUTTON_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxExtraButtonSizeScheme);

    public static final ResourceGetter<ButtonSizeScheme> EXTRA_ARROW_BUTTON_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(s -> s.getComboBoxExtraSizeScheme().getArrowButtonSizeScheme());

    public static final ResourceGetter<InsetsSizeScheme> EXTRA_INSIDE_BORDER_INSETS_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxExtraInsideBorderInsets);

    public static final ResourceGetter<LabelSizeScheme> EXTRA_CURRENT_ITEM_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxExtraCurrentItemSizeScheme);

    public static final ResourceGetter<LabelSizeScheme> EXTRA_RENDERER_SIZE_SCHEME_GETTER =
            SchwabUIUtil.createSizeGetter(SchwabControlsSizeScheme::getComboBoxExtraRendererSizeScheme);

    public static final ResourceGetter<MenuItemSizeScheme> MENU_ITEM_EXTRA_SIZE_SCHEME_GETTER =
            SchwabMenuDefaults.MENU_ITEM_EXTRA_SIZE_GETTER;

}
