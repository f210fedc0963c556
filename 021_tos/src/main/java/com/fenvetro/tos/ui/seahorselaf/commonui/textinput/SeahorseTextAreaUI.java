/*
 * Swing UI delegate that styles a JTextArea from the look and feel's schemes. installUI first runs
 * the basic text area setup, then applies color, font and size schemes and registers the component
 * with the look and feel's properties tracker. propertyChange reapplies only the part affected by
 * each property. Schemes are resolved on each call: a CustomTextArea may supply its own getter or
 * font settings, the error state switches to the error colors, and anything missing falls back to
 * the text field defaults. Preferred, minimum and maximum sizes come from a tracked layout size
 * scheme when one is set.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

/**
 * Provides UI for text areas.
 *
 */
public class SeahorseTextAreaUI extends BasicTextAreaUI implements LafAwareUI {
    /**
     * Look and feel the component belongs to.
     */
    @SuppressWarnings("ProtectedField")
    protected final SeahorseLookAndFeel laf;

    /**
     * The listener is kept in a field so uninstallListeners can remove the same instance it added.
     */
    private FocusListener focusListener;

    public SeahorseTextAreaUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * Swing calls this factory reflectively. The look and feel is looked up through LAFUtil for
     * the given component, so each area resolves its schemes against that instance.
     */
    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return new SeahorseTextAreaUI(laf);
    }

    /**
     * Overriding update skips ComponentUI's fill of opaque backgrounds and paints directly;
     * paintSafely draws the background itself for non-opaque areas.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        paint(g, c);
    }

    @Override
    public void installUI(JComponent component) {
        // super.installUI must run first: it binds the editor and installs the basic defaults,
        // which the Seahorse defaults below then override.
        super.installUI(component);

        installSeahorseDefaults((JTextArea)component);
        laf.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // Undoes the opacity marker from installSeahorseDefaults and the tracker registration from
        // installUI before the base class uninstalls the rest.
        AwrySwingUtil.clearForceFalseOpaque(component);

        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void installListeners() {
        super.installListeners();

        // A new listener is created on each install and is bound to this delegate's current
        // component.
        focusListener = new RepaintOnFocusListener(getComponent());
        getComponent().addFocusListener(focusListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();

        getComponent().removeFocusListener(focusListener);
    }

    protected void installSeahorseDefaults(JTextArea editor) {
        // installProperty changes autoscrolls only if the client has not set it explicitly.
        LookAndFeel.installProperty(editor, "autoscrolls", Boolean.FALSE);
        // This marker pairs with paintSafely, which paints the scheme background whenever the
        // component reports that it is not opaque.
        AwrySwingUtil.setForceFalseOpaque(editor);

        applyColorScheme(editor);
        applyFontSettings(editor);
        applySizeScheme(editor);
    }

    @Override
    protected void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Each branch reapplies only what the property affects. A placeholder text change triggers
        // a repaint only while the placeholder is actually shown.
        String prop = evt.getPropertyName();
        JTextArea component = (JTextArea)evt.getSource();
        // Enabled and editable only change which background color applies, so the border and other
        // colors are not rebuilt.
        if ("editable".equals(prop) || "enabled".equals(prop)) {
            SeahorseTextInputUIUtil.updateTextInputBackground(component, resolveColorScheme(component));
        } else if ("fontScheme".equals(prop)) {
            applyFontSettings(component);
        } else if ("colorSchemeGetter".equals(prop) || "textFieldTextValid".equals(prop)) {
            applyColorScheme(component);
        } else if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme(component);
        } else if ("placeholderText".equals(prop) && SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(component)) {
            // repaint the whole text input to refresh the placeholder
            getComponent().repaint();
        }
    }

    @Override
    protected void paintSafely(Graphics g) {
        // background is painted here for non-opaque text areas
        if (!getComponent().isOpaque()) {
            paintBackground(g);
        }
        // Hints are tuned before the base class draws the text, so both the text and the
        // placeholder drawn afterwards use them.
        SeahorseUIHints.tuneGraphics(g);

        super.paintSafely(g);

        // The placeholder is handed to the helper last, after the background and text, and is
        // placed within the visible editor rect.
        SeahorseTextInputUIUtil.paintTextInputPlaceholderText(g, getComponent(),
                SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(getComponent()),
                getVisibleEditorRect(),
                resolveColorScheme(getComponent()),
                1);
    }

    @Override
    protected Rectangle getVisibleEditorRect() {
        // fall back to component bounds when the base implementation returns null
        Rectangle visibleEditorRect = super.getVisibleEditorRect();
        if (visibleEditorRect == null) {
            // getBounds is in parent coordinates, so this fallback carries the component's x and y
            // offset instead of starting at 0,0.
            visibleEditorRect = getComponent().getBounds();
        }

        return visibleEditorRect;
    }

    @Override
    protected void paintBackground(Graphics g) {
        JTextComponent editor = getComponent();
        // The background uses the same resolved scheme as the border, so the error state affects
        // both.
        SeahorseTextInputUIUtil.paintTextInputBackground(g, editor, laf.getFontSizeResolver(), resolveColorScheme(editor));
    }

    protected void applyColorScheme(JTextArea component) {
        TextInputColorScheme colorScheme = resolveColorScheme(component);
        // A new border is built on every call from the resolved scheme, so switching schemes also
        // switches the border colors.
        SeahorseTextInputUIUtil.applyTextInputColorScheme(component, colorScheme,
                SeahorseBorders.createTextInputBorder(laf.getFontSizeResolver(), colorScheme));
    }

    protected void applyFontSettings(JComponent component) {
        Font font = laf.getFontResolver().resolveFont(resolveFontSettings(component));
        SeahorseUIUtil.installFont(component, font);
    }

    protected void applySizeScheme(JTextComponent component) {
        TextInputSizeScheme sizeScheme = resolveSizeScheme(component);
        SeahorseUIUtil.installMargin(
                component,
                SeahorseTextInputUIUtil.createTextInputDefaultMargin(laf.getFontSizeResolver(), sizeScheme, true)
        );
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomTextArea) {
            fontSettings = ((CustomTextArea)component).getFontSettings();
        }

        // Null settings from a CustomTextArea fall back just like a plain JTextArea does.
        return fontSettings != null ? fontSettings : getDefaultFontSettings();
    }

    protected TextInputColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<TextInputColorScheme> getter = null;
        if (component instanceof CustomTextArea) {
            CustomTextArea customTextArea = (CustomTextArea)component;
            // The error state wins over any getter the area supplies: while in error, the custom
            // color getter is ignored.
            if (customTextArea.isErrorState()) {
                getter = getErrorColorGetter();
            } else {
                getter = customTextArea.getColorSchemeGetter();
            }
        }

        // This is reached for plain text areas, and for a CustomTextArea that has no custom getter
        // and is not in error.
        if (getter == null) {
            getter = getDefaultColorGetter();
        }

        return LAFUtil.resolve(laf, getter);
    }

    protected TextInputSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<TextInputSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomTextArea) {
            sizeSchemeGetter = ((CustomTextArea)component).getSizeSchemeGetter();
        }

        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = getDefaultSizeGetter();
        }

        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * Subclasses can override these default hooks. The base versions reuse the text field
     * defaults, so areas and fields look alike.
     */
    protected FontSettings getDefaultFontSettings() {
        return FontSettings.DEFAULT_FONT_SETTINGS;
    }

    protected ResourceGetter<TextInputColorScheme> getDefaultColorGetter() {
        return SeahorseTextFieldDefaults.DEFAULT_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<TextInputColorScheme> getErrorColorGetter() {
        return SeahorseTextFieldDefaults.ERROR_TEXT_INPUT_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<TextInputSizeScheme> getDefaultSizeGetter() {
        return SeahorseTextFieldDefaults.DEFAULT_SIZE_SCHEME_GETTER;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The tracker holds an optional layout size scheme per component. Without one, or without
        // a preferred dimension, Swing's computed size is returned.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker()
                .getLayoutSizeSchemeTracker()
                .getLayoutSizeScheme(c);

        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();

            if (prefDim != null) {
                Dimension defaultDimension;
                // A fully defined dimension needs no fallback, so super is not consulted.
                // Otherwise, the base size is passed for the parts left undefined.
                if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getPreferredSize(c);
                }

                return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getPreferredSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Same resolution as getPreferredSize, using the minimum dimension and the base minimum
        // size.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker()
                .getLayoutSizeSchemeTracker()
                .getLayoutSizeScheme(c);

        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();

            if (minDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getMinimumSize(c);
                }

                return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        // Same resolution as getPreferredSize, using the maximum dimension and the base maximum
        // size.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker()
                .getLayoutSizeSchemeTracker()
                .getLayoutSizeScheme(c);

        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();

            if (maxDim != null) {
                Dimension defaultDimension;
                if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
                    defaultDimension = null;
                } else {
                    defaultDimension = super.getMaximumSize(c);
                }

                return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
            }
        }

        return super.getMaximumSize(c);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
