package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Seahorse button UI delegate.
 *
 */
public class SeahorseButtonUI extends AbstractSeahorseButtonUI implements LafAwareUI {
    protected final SeahorseLookAndFeel laf;

    /**
     * Constructor.
     * @param laf the laf
     */
    public SeahorseButtonUI(SeahorseLookAndFeel laf) {
        // The context is built from the same laf stored below, so base-class and subclass
        // resolution use one look-and-feel.
        super(new DefaultUIContext(laf));
        this.laf = laf;
    }

    /**
     * UI factory method. A {@link SeahorseComponent} creates its own UI; otherwise the button UI singleton of the
     * current laf is used.
     * @param c a component
     * @return button UI
     */
    public static ComponentUI createUI(JComponent c) {
        // The laf is looked up for the component before branching, so both paths below use the
        // same laf.
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        // Other buttons share the laf's single button UI, so per-button data must stay on the
        // button, not in this UI's fields.
        if (c instanceof SeahorseComponent)
            return ((SeahorseComponent) c).createUI(laf);
        else
            return laf.getUiSingletons().getButtonUI();
    }


    /**
     * The outer border paints focus, border and inner glow from the color scheme, sized by the
     * size scheme. The inner MarginBorder adds the button's margin inside it. As a UIResource, the
     * pair is replaced on the next UI install.
     */
    protected Border createBorder(ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme) {
        return new BorderUIResource.CompoundBorderUIResource(
            new DefaultSeahorseComponentBorder<>(laf.getFontSizeResolver(), colorScheme.getButtonFocusColorScheme(),
                colorScheme.getButtonBorderColorScheme(), colorScheme.getButtonInnerGlowColorScheme(),
                focusStateProvider, buttonStateProvider, sizeScheme),
            new BasicBorders.MarginBorder()
        );
    }

    @Override
    protected boolean updateColorAndSizeScheme(String prop, PropertyChangeEvent evt) {
        // A text property change updates the schemes only when ControlsUtil.isEmptyChange accepts
        // the old and new values. Every other property follows the base rule.
        if ("text".equals(prop))
            return ControlsUtil.isEmptyChange(evt.getOldValue(), evt.getNewValue());
        else
            return super.updateColorAndSizeScheme(prop, evt);
    }

    /**
     * Returns default button font settings.
     * @return default button font settings
     */
    protected FontSettings getDefaultFontSettings() {
        return SeahorseButtonDefaults.DEFAULT_BUTTON_FONT_SETTINGS;
    }

    /**
     * Returns a component-specific (default) color scheme getter.
     * @param c the component
     * @return a component-specific (default) color scheme getter.
     */
    protected ResourceGetter<ButtonColorScheme> getDefaultColorGetter(JComponent c) {
        return SeahorseButtonDefaults.DEFAULT_COLOR_SCHEME_GETTER;
    }

    /**
     * Returns a component-specific (default) size scheme getter.
     * @return a component-specific (default) size scheme getter.
     */
    protected ResourceGetter<ButtonSizeScheme> getDefaultSizeGetter() {
        return SeahorseButtonDefaults.BUTTON_SIZE_SCHEME_GETTER;
    }

    /**
     * Resolves a component-specific color scheme using a component-specific getter.
     * @param c the component
     * @return the color scheme
     */
    protected ButtonColorScheme resolveColorScheme(JComponent c) {
        // A getter set on a CustomButton or CustomToggleButton wins. A null getter, or any other
        // component type, falls back to the subclass's default.
        ResourceGetter<ButtonColorScheme> csg = null;
        if (c instanceof CustomButton)
            csg = ((CustomButton) c).getColorSchemeGetter();
        else if (c instanceof CustomToggleButton)
            csg = ((CustomToggleButton) c).getColorSchemeGetter();
        // use default getter if not set
        if (csg == null)
            csg = getDefaultColorGetter(c);
        return LAFUtil.resolve(laf, csg);
    }

    /**
     * Resolves a component-specific font settings.
     * @param c the component
     * @return the font settings
     */
    protected FontSettings resolveFontSettings(JComponent c) {
        // Same precedence as for the schemes. Settings on a custom button win, otherwise the
        // subclass default applies.
        FontSettings fontSettings = null;
        if (c instanceof CustomButton)
            fontSettings = ((CustomButton) c).getFontSettings();
        else if (c instanceof CustomToggleButton)
            fontSettings = ((CustomToggleButton) c).getFontSettings();
        return (fontSettings != null) ? fontSettings : getDefaultFontSettings();
    }

    /**
     * Resolves a component-specific size scheme using a component-specific getter.
     * @param c the component
     * @return the size scheme
     */
    protected ButtonSizeScheme resolveSizeScheme(JComponent c) {
        // Unlike the color default, the size default does not depend on the component.
        ResourceGetter<ButtonSizeScheme> ssg = null;
        if (c instanceof CustomButton)
            ssg = ((CustomButton) c).getSizeSchemeGetter();
        else if (c instanceof CustomToggleButton)
            ssg = ((CustomToggleButton) c).getSizeSchemeGetter();
        // use default getter if not set
        if (ssg == null)
            ssg = getDefaultSizeGetter();
        return LAFUtil.resolve(laf, ssg);
    }

    protected void applyFontSettings(JComponent c) {
        FontSettings fontSettings = resolveFontSettings(c);
        SeahorseUIUtil.installFont(c, laf.getFontResolver().resolveFont(fontSettings));
        // Runs after the font is installed, so the margin is recomputed against the new font. The
        // component must be an AbstractButton here.
        updateDefaultMargin((AbstractButton) c);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
