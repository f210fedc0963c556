/*
 * Renders a ToggleArrowButton as an expand/collapse arrow next to a label, with no content fill
 * and no border, arrow glyphs drawn from an icon font, and colors that follow rollover, selection
 * and disable mode. createUI hands out the delegate held by the look and feel's UI singletons, so
 * one instance can serve many buttons. For that reason the listeners are lambdas that take the
 * button from the event source. Installing the delegate sets defaults, icons, color and font. A
 * change listener refreshes the label color on each model change, and CustomToggleArrowButton
 * instances also get property listeners that reapply their color getter and font settings.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.gui.widgets.ToggleArrowButton;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleArrowButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class SeahorseToggleArrowButtonUI extends BasicButtonUI implements LafAwareUI {
    /**
     * Gap in font-size units; installDefaults converts it to pixels for the iconTextGap property.
     */
    protected static final float ICON_TEXT_GAP = 0.4f;

    protected static final FontSettings DEFAULT_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

    /**
     * Used when the button is not a CustomToggleArrowButton or its color scheme getter is null.
     */
    protected static final ResourceGetter<ToggleArrowButtonColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getToggleArrowButtonColorScheme());

    protected final SeahorseLookAndFeel laf;
    protected final ChangeListener changeListener;
    protected final PropertyChangeListener fontSchemePropertyListener;
    protected final PropertyChangeListener colorSchemeGetterPropertyListener;

    public SeahorseToggleArrowButtonUI(SeahorseLookAndFeel laf) {
        // Each listener is created once per delegate, so the same reference can be added to every
        // button and later removed from it.
        changeListener = e -> updateForeground((ToggleArrowButton) e.getSource());
        fontSchemePropertyListener = evt -> applyFontSettings((ToggleArrowButton) evt.getSource());
        colorSchemeGetterPropertyListener = evt -> applyColorScheme((ToggleArrowButton) evt.getSource());
        this.laf = laf;
    }

    // -------- UI INSTALLATION --------

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return laf.getUiSingletons().getToggleArrowButtonUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The component is forced non-opaque because the delegate paints no background of its own.
        AwrySwingUtil.setForceFalseOpaque(c);
        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Teardown runs in the reverse order of installUI.
        laf.getPropertiesTracker().uninstall(c);
        AwrySwingUtil.clearForceFalseOpaque(c);
        super.uninstallUI(c);
    }

    @Override
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // installProperty leaves values that the application set explicitly. Rollover must be
        // enabled for the model's rollover flag to change, and resolveForeground and
        // resolveIconColor depend on that flag.
        LookAndFeel.installProperty(b, "rolloverEnabled", Boolean.TRUE);
        LookAndFeel.installProperty(b, "contentAreaFilled", Boolean.FALSE);
        LookAndFeel.installProperty(b, "borderPainted", Boolean.FALSE);
        LookAndFeel.installProperty(b, "iconTextGap", laf.getFontSizeResolver().convertFontSizeToPixels(ICON_TEXT_GAP));
        installIcons((ToggleArrowButton) b);
        applyColorScheme((ToggleArrowButton) b);
        applyFontSettings((ToggleArrowButton) b);
    }

    @Override
    protected void uninstallDefaults(AbstractButton b) {
        uninstallIcons(b);
        super.uninstallDefaults(b);
    }

    protected void installIcons(ToggleArrowButton b) {
        // With NO_ARROW both icons are null. With TRANSPARENT_ARROW an ArrowIcon is still
        // installed but paints nothing. In every other mode it paints the glyph.
        Icon expandedIcon = (b.getDisableMode() == ToggleArrowButton.DisableMode.NO_ARROW) ? null : new ArrowIcon(IconFontCharacter.ARROW_EXPANDED,
            b.getDisableMode() == ToggleArrowButton.DisableMode.TRANSPARENT_ARROW);
        Icon collapsedIcon = (b.getDisableMode() == ToggleArrowButton.DisableMode.NO_ARROW) ? null : new ArrowIcon(IconFontCharacter.ARROW_COLLAPSED,
            b.getDisableMode() == ToggleArrowButton.DisableMode.TRANSPARENT_ARROW);
        // Unselected shows the collapsed glyph and selected shows the expanded one. Rollover keeps
        // the same glyphs and changes only the color, through resolveIconColor.
        b.setIcon(collapsedIcon);
        b.setSelectedIcon(expandedIcon);
        b.setRolloverIcon(collapsedIcon);
        b.setRolloverSelectedIcon(expandedIcon);
        // disabled state shows the same icons as the enabled one
        b.setDisabledIcon(b.getIcon());
        // Reads back the icons just set, so the disabled icons match the enabled ones, including
        // null in NO_ARROW mode.
        b.setDisabledSelectedIcon(b.getSelectedIcon());
    }

    protected void uninstallIcons(AbstractButton b) {
        b.setIcon(null);
        b.setSelectedIcon(null);
        b.setRolloverIcon(null);
        b.setRolloverSelectedIcon(null);
        b.setDisabledIcon(null);
        b.setDisabledSelectedIcon(null);
    }


    @Override
    protected void installListeners(AbstractButton b) {
        super.installListeners(b);
        // Model changes such as rollover, press or selection fire this listener, which recomputes
        // the label color.
        b.addChangeListener(changeListener);
        // react on color and font scheme changes for instances of CustomToggleArrowButton
        if (b instanceof CustomToggleArrowButton) {
            // Only custom buttons expose a replaceable color getter and font settings, so only
            // they need these property listeners.
            b.addPropertyChangeListener("colorSchemeGetter", colorSchemeGetterPropertyListener);
            b.addPropertyChangeListener("fontScheme", fontSchemePropertyListener);
        }
    }

    @Override
    protected void uninstallListeners(AbstractButton b) {
        // Removes exactly the listener instances added in installListeners, in reverse order.
        b.removeChangeListener(changeListener);
        if (b instanceof CustomToggleArrowButton) {
            b.removePropertyChangeListener("colorSchemeGetter", colorSchemeGetterPropertyListener);
            b.removePropertyChangeListener("fontScheme", fontSchemePropertyListener);
        }
        super.uninstallListeners(b);
    }


    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        // Unlike the basic version, this always paints in the button's foreground, so the disabled
        // look comes only from resolveForeground. The baseline is textRect.y plus the font ascent,
        // and the pressed shift applies to both axes.
        FontMetrics fm = b.getFontMetrics(g.getFont());
        g.setColor(b.getForeground());
        SeahorseUIHints.tuneGraphics(g);
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, b.getDisplayedMnemonicIndex(),
            textRect.x + getTextShiftOffset(),
            textRect.y + fm.getAscent() + getTextShiftOffset());
    }

    // -------- COLOR AND FONT --------

    protected void applyColorScheme(ToggleArrowButton b) {
        updateForeground(b);
    }

    protected void applyFontSettings(ToggleArrowButton b) {
        SeahorseUIUtil.installFont(b, laf.getFontResolver().resolveFont(resolveFontSettings(b)));
    }

    // -------- COLOR SCHEME --------

    protected void updateForeground(ToggleArrowButton b) {
        SeahorseUIUtil.installForeground(b, resolveForeground(b));
    }

    protected Color resolveForeground(ToggleArrowButton b) {
        ToggleArrowButtonColorScheme toggleArrowButtonColorScheme = resolveColorScheme(b);
        Color c;
        // Disable mode is checked before the enabled state and wins over rollover and selection.
        // For example, a selected TRANSPARENT_ARROW button under the mouse still gets the disabled
        // label color.
        if (b.getDisableMode() != ToggleArrowButton.DisableMode.NONE)
            c = toggleArrowButtonColorScheme.getLabelDisabledColor();
        else if (b.getModel().isRollover())
            c = toggleArrowButtonColorScheme.getLabelRolloverColor();
        else if (b.isSelected())
            c = toggleArrowButtonColorScheme.getLabelExpandedColor();
        else
            c = toggleArrowButtonColorScheme.getLabelCollapsedColor();
        return c;
    }

    protected Color resolveIconColor(ToggleArrowButton b) {
        ToggleArrowButtonColorScheme toggleArrowButtonColorScheme = resolveColorScheme(b);
        Color c;
        // Icon color ignores disable mode. Rollover wins over selection, and selection wins over
        // the collapsed state.
        if (b.getModel().isRollover())
            c = toggleArrowButtonColorScheme.getIconRolloverColor();
        else if (b.isSelected())
            c = toggleArrowButtonColorScheme.getIconExpandedColor();
        else
            c = toggleArrowButtonColorScheme.getIconCollapsedColor();
        return c;
    }

    // -------- COLOR and FONT SCHEME --------

    protected ToggleArrowButtonColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<ToggleArrowButtonColorScheme> csg = null;
        if (c instanceof CustomToggleArrowButton)
            csg = ((CustomToggleArrowButton) c).getColorSchemeGetter();
        // use default getter if not set
        if (csg == null)
            csg = DEFAULT_COLOR_SCHEME_GETTER;
        // Resolved on every call, so a changed getter or look and feel takes effect at the next
        // repaint or foreground update.
        return LAFUtil.resolve(laf, csg);
    }

    protected FontSettings resolveFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        // Custom buttons may override the font settings; otherwise, or when null, the defaults
        // apply.
        if (c instanceof CustomToggleArrowButton)
            fontSettings = ((CustomToggleArrowButton) c).getFontSettings();
        // use default settings if not set
        if (fontSettings == null)
            fontSettings = DEFAULT_FONT_SETTINGS;
        return fontSettings;
    }

    // -------- MISC --------

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }


    /**
     * Arrow glyph drawn from the icon font, with its color picked per paint from the button's
     * state. It is marked UIResource, the Swing marker for values supplied by the look and feel
     * rather than by the application.
     */
    protected class ArrowIcon
        extends CachedFontIcon
        implements UIResource
    {
        // when set, the icon paints nothing
        private final boolean transparent;
        public ArrowIcon(IconFontCharacter iconCharacter, boolean transparent) {
            // Uses the enclosing delegate's font resolver, so the glyph follows that look and
            // feel's fonts.
            super(iconCharacter, SeahorseToggleArrowButtonUI.this.laf.getFontResolver(), false);
            this.transparent = transparent;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (transparent)
                return;
            // The color is saved and restored so that the state color set for the glyph does not
            // leak into later painting. The cast means this icon is meant only for
            // ToggleArrowButton components.
            Color oldColor = g.getColor();
            g.setColor(resolveIconColor((ToggleArrowButton)c));
            super.paintIcon(c, g, x, y);
            g.setColor(oldColor);
        }
    }

}
