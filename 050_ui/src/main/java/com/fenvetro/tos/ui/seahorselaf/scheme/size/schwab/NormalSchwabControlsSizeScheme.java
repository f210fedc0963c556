/*
 * Builds every size scheme this interface requires once, in the constructor, each through a
 * private static factory. The getters then return those same instances on every call. The
 * factories are static and take no arguments, so the order of assignments in the constructor has
 * no dependencies between them. The "extra" variants use smaller gaps than the normal ones and
 * fixed literal heights instead of the shared BUTTON_HEIGHT constant. Button schemes sit in an
 * EnumMap keyed by the Button kind.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.util.EnumMap;
import java.util.Map;

public class NormalSchwabControlsSizeScheme implements SchwabControlsSizeScheme {

    private final PanelSizeScheme errorPanelSizeScheme;
    private final PanelSizeScheme extraPanelSizeScheme;
    private final LabelSizeScheme labelSizeScheme;
    private final TextInputSizeScheme textInputSizeScheme;
    private final TextInputSizeScheme textInputExtraSizeScheme;
    private final ComboBoxSizeScheme comboBoxSizeScheme;
    private final InsetsSizeScheme comboBoxInsideBorderInsets;
    private final LabelSizeScheme comboBoxCurrentItemSizeScheme;
    private final LabelSizeScheme comboBoxRendererSizeScheme;
    private final PopupMenuSizeScheme popupMenuSizeScheme;
    private final MenuItemSizeScheme menuItemSizeScheme;
    private final ComboBoxSizeScheme comboBoxExtraSizeScheme;
    private final ButtonSizeScheme comboBoxExtraButtonSizeScheme;
    private final InsetsSizeScheme comboBoxExtraInsideBorderInsets;
    private final LabelSizeScheme comboBoxExtraCurrentItemSizeScheme;
    private final LabelSizeScheme comboBoxExtraRendererSizeScheme;
    private final MenuItemSizeScheme menuItemExtraSizeScheme;
    private final BalloonTipMenuSizeScheme balloonTipSizeScheme;
    private final CheckBoxSizeScheme checkBoxSizeScheme;
    private final ProgressBarSizeScheme progressBarSizeScheme;
    /**
     * All three Button constants are put into this map in the constructor, so every kind has an
     * entry.
     */
    private final Map<Button, ButtonSizeScheme> buttonSizeSchemes = new EnumMap<>(Button.class);

    public NormalSchwabControlsSizeScheme() {
        this.errorPanelSizeScheme = createErrorPanelSizeScheme();
        this.extraPanelSizeScheme = createExtraPanelSizeScheme();
        // No overrides are applied, so every label value comes from the builder's defaults.
        this.labelSizeScheme = LabelSizeScheme.builder().build();
        this.textInputSizeScheme = createTextInputSizeScheme();
        this.textInputExtraSizeScheme = createTextInputExtraSizeScheme();
        this.comboBoxSizeScheme = createComboBoxSizeScheme();
        this.comboBoxInsideBorderInsets = createComboBoxInsideBorderInsets();
        this.comboBoxCurrentItemSizeScheme = createComboBoxCurrentItemSizeScheme();
        this.comboBoxRendererSizeScheme = createComboBoxRendererSizeScheme();
        this.popupMenuSizeScheme = createPopupMenuSizeScheme();
        this.menuItemSizeScheme = createMenuItemSizeScheme();
        this.comboBoxExtraSizeScheme = createComboBoxExtraSizeScheme();
        this.comboBoxExtraButtonSizeScheme = createComboBoxExtraButtonSizeScheme();
        this.comboBoxExtraInsideBorderInsets = createComboBoxExtraInsideBorderInsets();
        this.comboBoxExtraCurrentItemSizeScheme = createComboBoxExtraCurrentItemSizeScheme();
        this.comboBoxExtraRendererSizeScheme = createComboBoxExtraRendererSizeScheme();
        this.menuItemExtraSizeScheme = createMenuItemExtraSizeScheme();
        this.balloonTipSizeScheme = createBalloonTipSizeScheme();
        this.checkBoxSizeScheme = createCheckBoxSizeScheme();
        this.progressBarSizeScheme = createProgressBarSizeScheme();

        // REGULAR is also the entry returned by the interface's no-argument getButtonSizeScheme.
        buttonSizeSchemes.put(Button.REGULAR, createButtonSizeScheme());
        buttonSizeSchemes.put(Button.ICON, createIconButtonSizeScheme());
        buttonSizeSchemes.put(Button.TOGGLE, createToggleButtonSizeScheme());
    }

    /**
     * Differs from the extra panel only in the argument given to calculateArcMultiplier: 0.4 here,
     * 1 there.
     */
    private static PanelSizeScheme createErrorPanelSizeScheme() {
        return PanelSizeScheme.builder()
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SeahorseDrawing.calculateArcMultiplier(0.4f))
            .build();
    }

    private static PanelSizeScheme createExtraPanelSizeScheme() {
        return PanelSizeScheme.builder()
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SeahorseDrawing.calculateArcMultiplier(1f))
            .build();
    }

    /**
     * The height uses the same BUTTON_HEIGHT constant as regular buttons, the combo arrow button
     * and menu items. A text field therefore matches their height, and changing that constant
     * resizes all of them together.
     */
    private static TextInputSizeScheme createTextInputSizeScheme() {
        return TextInputSizeScheme.builder()
            .leftRightGaps(1.2f)
            .textRightIconGap(0.6f)
            .height(SchwabUIDefaults.BUTTON_HEIGHT)
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SchwabUIDefaults.BORDER_ARC_MULTIPLIER)
            .focusArcMultiplier(SchwabUIDefaults.FOCUS_ARC_MULTIPLIER)
            .build();
    }

    /**
     * The gaps are three quarters of the normal text input's: 0.9 against 1.2, and 0.45 against
     * 0.6. The height is a fixed 2.9 units, and the arc multipliers come from the EXTRA constants.
     */
    private static TextInputSizeScheme createTextInputExtraSizeScheme() {
        return TextInputSizeScheme.builder()
            .leftRightGaps(0.9f)
            .textRightIconGap(0.45f)
            .height(2.9f)
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SchwabUIDefaults.EXTRA_BORDER_ARC_MULTIPLIER)
            .focusArcMultiplier(SchwabUIDefaults.EXTRA_FOCUS_ARC_MULTIPLIER)
            .build();
    }

    /**
     * The editor and the arrow button are built as separate schemes and combined with a gap of 1
     * between them. The editor is 0.3 shorter than BUTTON_HEIGHT, while the arrow keeps the full
     * height.
     */
    private static ComboBoxSizeScheme createComboBoxSizeScheme() {
        TextInputSizeScheme editor = TextInputSizeScheme.builder()
            .leftRightGaps(0.8f)
            .height(SchwabUIDefaults.BUTTON_HEIGHT - 0.3f)
            .build();

        BasicButtonSizeScheme arrowButton = ButtonSizeScheme.builder()
            .leftRightGaps(0.6f)
            .height(SchwabUIDefaults.BUTTON_HEIGHT)
            .build();

        return ComboBoxSizeScheme.builder()
            .editor(editor)
            .arrowButton(arrowButton)
            .arrowButtonGap(1f)
            .build();
    }

    /**
     * Holds the same four values as the extra combo box insets, but as a separate instance.
     */
    private static InsetsSizeScheme createComboBoxInsideBorderInsets() {
        return new InsetsSizeSchemeImpl(0f, 0.3f, 0f, 0.3f);
    }

    /**
     * The current-item gap here is 1, against 0.6 in the extra variant.
     */
    private static LabelSizeScheme createComboBoxCurrentItemSizeScheme() {
        return LabelSizeScheme.builder()
            .leftRightGaps(1f)
            .build();
    }

    private static LabelSizeScheme createComboBoxRendererSizeScheme() {
        return LabelSizeScheme.builder()
            .leftRightGaps(1.3f)
            .build();
    }

    /**
     * The shadow arc is derived as BORDER_ARC_MULTIPLIER minus 2. Changing that constant moves the
     * popup arc and the shadow arc together, always 2 apart.
     */
    private static PopupMenuSizeScheme createPopupMenuSizeScheme() {
        return PopupMenuSizeScheme.builder()
            .arcMultiplier(SchwabUIDefaults.BORDER_ARC_MULTIPLIER)
            .verticalMargin(0.4f)
            .shadowThickness(0.4f)
            .shadowArcMultiplier(SchwabUIDefaults.BORDER_ARC_MULTIPLIER - 2)
            .build();
    }

    /**
     * Both icon gaps equal the combo renderer's left-right gap of 1.3. The height is
     * BUTTON_HEIGHT, so a menu row matches a regular button.
     */
    private static MenuItemSizeScheme createMenuItemSizeScheme() {
        return MenuItemSizeScheme.builder()
            .iconLeftGap(1.3f)
            .iconRightGap(1.3f)
            .height(SchwabUIDefaults.BUTTON_HEIGHT)
            .build();
    }

    /**
     * The editor height of 2.6 is 0.3 below the arrow height of 2.9, the same difference as in the
     * normal combo box. The gap between editor and arrow shrinks from 1 to 0.3.
     */
    private static ComboBoxSizeScheme createComboBoxExtraSizeScheme() {
        TextInputSizeScheme editor = TextInputSizeScheme.builder()
            .leftRightGaps(0.6f)
            .height(2.6f)
            .build();

        BasicButtonSizeScheme arrowButton = ButtonSizeScheme.builder()
            .leftRightGaps(0.45f)
            .height(2.9f)
            .build();

        return ComboBoxSizeScheme.builder()
            .editor(editor)
            .arrowButton(arrowButton)
            .arrowButtonGap(0.3f)
            .build();
    }

    /**
     * Its height of 2.9 matches the extra text input and the extra arrow button. It uses the EXTRA
     * arc multipliers, like the extra text input.
     */
    private static ButtonSizeScheme createComboBoxExtraButtonSizeScheme() {
        return ButtonSizeScheme.builder()
            .height(2.9f)
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SchwabUIDefaults.EXTRA_BORDER_ARC_MULTIPLIER)
            .focusArcMultiplier(SchwabUIDefaults.EXTRA_FOCUS_ARC_MULTIPLIER)
            .build();
    }

    private static InsetsSizeScheme createComboBoxExtraInsideBorderInsets() {
        return new InsetsSizeSchemeImpl(0f, 0.3f, 0f, 0.3f);
    }

    /**
     * Here 0.6 replaces the normal current item's gap of 1.
     */
    private static LabelSizeScheme createComboBoxExtraCurrentItemSizeScheme() {
        return LabelSizeScheme.builder().
            leftRightGaps(0.6f)
            .build();
    }

    /**
     * The gap of 0.825 equals the extra menu item's icon gaps, just as the normal renderer's 1.3
     * equals the normal menu item's gaps.
     */
    private static LabelSizeScheme createComboBoxExtraRendererSizeScheme() {
        return LabelSizeScheme.builder()
            .leftRightGaps(0.825f)
            .build();
    }

    /**
     * The height of 2.9 keeps extra menu rows level with the other extra controls.
     */
    private static MenuItemSizeScheme createMenuItemExtraSizeScheme() {
        return MenuItemSizeScheme.builder()
            .iconLeftGap(0.825f)
            .iconRightGap(0.825f)
            .height(2.9f)
            .build();
    }

    /**
     * Both content margins come from Spacing.LARGE, which is 2.2 font-size units. All the other
     * values are literals.
     */
    private static BalloonTipMenuSizeScheme createBalloonTipSizeScheme() {
        return BalloonTipMenuSizeScheme.builder()
            .contentVerticalMargin(Spacing.LARGE.fs())
            .contentHorizontalMargin(Spacing.LARGE.fs())
            .verticalMargin(0.3f)
            .tailWidth(2f)
            .tailHeight(1f)
            .arcMultiplier(0.6f)
            .shadowThickness(1f)
            .shadowArcMultiplier(0.1f)
            .build();
    }

    /**
     * This is the only button scheme with an explicit width, 15. Its height and arc multipliers
     * are the same as the normal text input's, so the two line up side by side.
     */
    private static ButtonSizeScheme createButtonSizeScheme() {
        return ButtonSizeScheme.builder()
            .width(15f)
            .height(SchwabUIDefaults.BUTTON_HEIGHT)
            .rounding(Rounding.STANDARD)
            .borderArcMultiplier(SchwabUIDefaults.BORDER_ARC_MULTIPLIER)
            .focusArcMultiplier(SchwabUIDefaults.FOCUS_ARC_MULTIPLIER)
            .build();
    }

    /**
     * Only the rounding is set, so every dimension of an icon button falls back to the builder's
     * defaults.
     */
    private static ButtonSizeScheme createIconButtonSizeScheme() {
        return ButtonSizeScheme.builder()
            .rounding(Rounding.NONE)
            .build();
    }

    /**
     * The height is Spacing.LARGE (2.2 units), shorter than a regular button's BUTTON_HEIGHT. The
     * border is 0.2 thick and there is no rounding.
     */
    private static ButtonSizeScheme createToggleButtonSizeScheme() {
        return ButtonSizeScheme.builder()
            .height(Spacing.LARGE.fs())
            .borderThickness(0.2f)
            .rounding(Rounding.NONE)
            .build();
    }

    /**
     * Only the gap between the check icon and the text is set. Everything else takes the builder's
     * defaults.
     */
    private static CheckBoxSizeScheme createCheckBoxSizeScheme() {
        return CheckBoxSizeScheme.builder()
            .iconTextGap(0.4f)
            .build();
    }

    /**
     * The height comes from Spacing.XL (2.9 units). The stripe size of 0.8 is a separate literal.
     */
    private static ProgressBarSizeScheme createProgressBarSizeScheme() {
        return ProgressBarSizeScheme.builder()
            .height(Spacing.XL.fs())
            .stripeSize(0.8f)
            .build();
    }

    @Override
    public PanelSizeScheme getErrorPanelSizeScheme() {
        return errorPanelSizeScheme;
    }

    @Override
    public PanelSizeScheme getExtraPanelSizeScheme() {
        return extraPanelSizeScheme;
    }

    @Override
    public LabelSizeScheme getLabelSizeScheme() {
        return labelSizeScheme;
    }

    @Override
    public TextInputSizeScheme getTextInputSizeScheme() {
        return textInputSizeScheme;
    }

    @Override
    public TextInputSizeScheme getTextInputExtraSizeScheme() {
        return textInputExtraSizeScheme;
    }

    @Override
    public ComboBoxSizeScheme getComboBoxSizeScheme() {
        return comboBoxSizeScheme;
    }

    @Override
    public InsetsSizeScheme getComboBoxInsideBorderInsets() {
        return comboBoxInsideBorderInsets;
    }

    @Override
    public LabelSizeScheme getComboBoxCurrentItemSizeScheme() {
        return comboBoxCurrentItemSizeScheme;
    }

    @Override
    public LabelSizeScheme getComboBoxRendererSizeScheme() {
        return comboBoxRendererSizeScheme;
    }

    @Override
    public PopupMenuSizeScheme getPopupMenuSizeScheme() {
        return popupMenuSizeScheme;
    }

    @Override
    public MenuItemSizeScheme getMenuItemSizeScheme() {
        return menuItemSizeScheme;
    }

    @Override
    public ComboBoxSizeScheme getComboBoxExtraSizeScheme() {
        return comboBoxExtraSizeScheme;
    }

    @Override
    public ButtonSizeScheme getComboBoxExtraButtonSizeScheme() {
        return comboBoxExtraButtonSizeScheme;
    }

    @Override
    public InsetsSizeScheme getComboBoxExtraInsideBorderInsets() {
        return comboBoxExtraInsideBorderInsets;
    }

    @Override
    public LabelSizeScheme getComboBoxExtraCurrentItemSizeScheme() {
        return comboBoxExtraCurrentItemSizeScheme;
    }

    @Override
    public LabelSizeScheme getComboBoxExtraRendererSizeScheme() {
        return comboBoxExtraRendererSizeScheme;
    }

    @Override
    public MenuItemSizeScheme getMenuItemExtraSizeScheme() {
        return menuItemExtraSizeScheme;
    }

    @Override
    public BalloonTipMenuSizeScheme getBalloonTipSizeScheme() {
        return balloonTipSizeScheme;
    }

    /**
     * Returns the scheme put into the map in the constructor. EnumMap.get returns null for a null
     * key instead of throwing.
     */
    @Override
    public ButtonSizeScheme getButtonSizeScheme(Button buttonType) {
        return buttonSizeSchemes.get(buttonType);
    }

    @Override
    public CheckBoxSizeScheme getCheckBoxSizeScheme() {
        return checkBoxSizeScheme;
    }

    @Override
    public ProgressBarSizeScheme getProgressBarSizeScheme() {
        return progressBarSizeScheme;
    }
}
