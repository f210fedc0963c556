/*
 * Static factories that assemble the border for each control type from colour and size schemes.
 * Buttons and text inputs get a DefaultComponentBorder with a margin border inside it. Combo boxes
 * get a DefaultComponentBorder alone. Popups get a drop shadow outside the component border plus
 * vertical padding. Progress bars get a plain line. Results are UIResource instances, so Swing
 * replaces them when the look and feel is reinstalled, while borders set by application code are
 * kept.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseUIDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.ButtonFocusProviderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.ButtonStateProviderImpl;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.LinearShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.EnabledStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Create {@link Border} implementations for Seahorse LAF.
 */
public class SchwabBorders {

    /**
     * Private so the class is never instantiated; only the static factories are used.
     */
    private SchwabBorders() {
    }

    /**
     * Create border for simple/toggle buttons.
     *
     * @return the created border
     */
    public static Border createButtonBorder(FontSizeConverter fsc, ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme) {
        // Thickness, arcs, focus clipping and rounding come from the size scheme. The inner glow
        // appears only if the colour scheme returns a glow scheme.
        Border outsideBorder = new DefaultComponentBorder<>(fsc, colorScheme.getButtonFocusColorScheme(),
                colorScheme.getButtonBorderColorScheme(), colorScheme.getButtonInnerGlowColorScheme(),
                ButtonFocusProviderImpl.DEFAULT, ButtonStateProviderImpl.DEFAULT,
                sizeScheme.getBorderThickness(), sizeScheme.getBorderArcMultiplier(), sizeScheme.getFocusArcMultiplier(),
                sizeScheme.isClipFocusBackground(), sizeScheme.getRounding());
        // Adds the button's own margin inside the drawn border, so a margin change takes effect
        // without rebuilding the border.
        Border insideBorder = new BasicBorders.MarginBorder();

        return new BorderUIResource.CompoundBorderUIResource(outsideBorder, insideBorder);
    }

    /**
     * Create border for combo-box.
     *
     * @return the created border
     */
    public static Border createComboBoxBorder(FontSizeConverter fsc, ComboBoxColorScheme comboBoxColorScheme) {
        // No inner glow. Focus is reported by DefaultFocusProvider and the enabled state by
        // EnabledStateProvider, and no margin border is added.
        return new DefaultComponentBorder<>(fsc, comboBoxColorScheme.getComboBoxFocusColorScheme(), comboBoxColorScheme.getComboBoxInputBorderColorScheme(),
                null, DefaultFocusProvider.getInstance(), EnabledStateProvider.getInstance(),
                SeahorseUIDefaults.FS_LINE_THICKNESS, SchwabUIDefaults.BORDER_ARC_MULTIPLIER, SchwabUIDefaults.FOCUS_ARC_MULTIPLIER,
                true, Rounding.STANDARD);
    }

    /**
     * Create border for popup menu or combo-box panel.
     *
     * @return the created border
     */
    public static Border createPopupMenuBorder(FontSizeConverter fsc, PopupColorScheme colorScheme,
                                               ComboBoxColorScheme comboBoxColorScheme, PopupMenuSizeScheme sizeScheme) {
        // The shadow is the outermost layer, so its insets push the component border inward.
        Border dropShadowBorder = new LinearShadowBorder(fsc, sizeScheme, colorScheme);

        float arcMultiplier = sizeScheme.getPopupArcMultiplier();
        // The focus arc is the popup arc plus 0.5; a popup multiplier of 1 gives a focus arc of
        // 1.5.
        Border outsideBorder = new DefaultComponentBorder<>(fsc, comboBoxColorScheme.getComboBoxFocusColorScheme(),
                comboBoxColorScheme.getComboBoxInputBorderColorScheme(), null,
                DefaultFocusProvider.getInstance(), EnabledStateProvider.getInstance(),
                SeahorseUIDefaults.FS_LINE_THICKNESS, arcMultiplier, arcMultiplier + 0.5f,
                true, Rounding.STANDARD);

        // for extra padding in combobox popup
        int vMargin = fsc.convertFontSizeToPixels(sizeScheme.getPopupVerticalMargin());
        // Padding is vertical only; left and right stay 0.
        Border insideBorder = BorderFactory.createEmptyBorder(vMargin, 0, vMargin, 0);

        // This is a plain CompoundBorder, so the shadow paints first and the component border
        // paints over it.
        Border compoundBorder = new CompoundBorder(dropShadowBorder, outsideBorder);

        return new BorderUIResource.CompoundBorderUIResource(compoundBorder, insideBorder);
    }

    /**
     * Create border for progressbar.
     *
     * @return the created border
     */
    public static Border createProgressBarBorder(FontSizeConverter fsc, ProgressBarColorScheme colorScheme) {
        // The colour is read once here, so later scheme changes and component states do not alter
        // this border.
        Color borderColor = colorScheme.getBorderColorScheme().getBorderColor();
        return new SeahorseLineBorderImpl(fsc, borderColor, SeahorseUIDefaults.FS_LINE_THICKNESS,
                SchwabUIDefaults.BORDER_ARC_MULTIPLIER);
    }

    /**
     * Follows the button pattern, but with no inner glow and with fixed line thickness and arc
     * values. The MarginBorder applies the text component's margin inside the outline.
     */
    public static Border createTextInputBorder(FontSizeConverter fsc, TextInputColorScheme textInputColorScheme) {
        Border outsideBorder = new DefaultComponentBorder<>(fsc,
                textInputColorScheme.getFocusColorScheme(),
                textInputColorScheme.getBorderColorScheme(), null, DefaultFocusProvider.getInstance(),
                EnabledStateProvider.getInstance(),
                SeahorseUIDefaults.FS_LINE_THICKNESS, SchwabUIDefaults.BORDER_ARC_MULTIPLIER, SchwabUIDefaults.FOCUS_ARC_MULTIPLIER,
                true, Rounding.STANDARD);
        Border insideBorder = new BasicBorders.MarginBorder();

        return new BorderUIResource.CompoundBorderUIResource(outsideBorder, insideBorder);
    }
}
