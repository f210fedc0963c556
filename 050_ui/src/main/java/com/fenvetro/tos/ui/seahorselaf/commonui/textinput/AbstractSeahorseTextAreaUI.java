/*
 * Base Swing UI delegate for text areas that keeps the area non-opaque and paints its own rounded
 * background, border, margin and placeholder from schemes that subclasses resolve. Install applies
 * the color, font and size settings and registers the component with the context's properties
 * tracker. Later property change events reapply only the affected setting. Preferred, minimum and
 * maximum sizes come from an optional layout size scheme given in font-size units, and fall back
 * to the basic UI when there is none.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

public abstract class AbstractSeahorseTextAreaUI extends BasicTextAreaUI {

    protected final UIContext uiContext;
    /**
     * Created in installListeners and kept so the same instance can be removed in
     * uninstallListeners.
     */
    private FocusListener focusListener;

    protected AbstractSeahorseTextAreaUI(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);
        // Runs after super.installUI, so these settings go on top of the basic defaults already
        // installed.
        installSeahorseDefaults((JTextArea)component);
        uiContext.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // Reverses the setForceFalseOpaque call from installSeahorseDefaults before the basic
        // uninstall runs.
        AwrySwingUtil.clearForceFalseOpaque(component);
        uiContext.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        focusListener = new RepaintOnFocusListener(getComponent());
        getComponent().addFocusListener(focusListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        getComponent().removeFocusListener(focusListener);
    }

    protected void installSeahorseDefaults(JTextArea editor) {
        // installProperty leaves autoscrolls alone if the client has already set it explicitly.
        LookAndFeel.installProperty(editor, "autoscrolls", Boolean.FALSE);
        AwrySwingUtil.setForceFalseOpaque(editor);
        applyColorScheme(editor);
        applyFontSettings(editor);
        applySizeScheme(editor);
    }

    @Override
    protected void propertyChange(PropertyChangeEvent evt) {
        // The basic handler runs first, then only the setting named by the event is reapplied;
        // properties not listed here get no Seahorse handling.
        super.propertyChange(evt);

        var prop = evt.getPropertyName();
        var component = (JTextArea)evt.getSource();

        if ("editable".equals(prop) || "enabled".equals(prop)) {
            // Editable and enabled changes refresh only the background color, not the whole color
            // scheme or border.
            SeahorseTextInputUIUtil.updateTextInputBackground(component, resolveColorScheme(component));
        } else if ("fontScheme".equals(prop)) {
            applyFontSettings(component);
        } else if ("colorSchemeGetter".equals(prop) || "textFieldTextValid".equals(prop)) {
            applyColorScheme(component);
        } else if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme(component);
        } else if ("placeholderText".equals(prop)) {
            // Repaints only when the placeholder should show now, since a hidden placeholder does
            // not change what is painted.
            if (SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(component)) {
                getComponent().repaint();
            }
        }
    }

    @Override
    protected void paintSafely(Graphics g) {
        // The basic painter fills the background only for opaque components, so a non-opaque area
        // gets its rounded background here first.
        if (!getComponent().isOpaque()) {
            paintBackground(g);
        }

        // Rendering hints are tuned after the background and before the text, so the text and
        // placeholder are drawn with them.
        SeahorseUIHints.tuneGraphics(g);
        super.paintSafely(g);

        // The placeholder is drawn last so it sits over the background; the trailing argument is 1
        // here, where the text field UI passes 0.
        SeahorseTextInputUIUtil.paintTextInputPlaceholderText(g, getComponent(),
                SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(getComponent()),
                getVisibleEditorRect(),
                resolveColorScheme(getComponent()),
                1);
    }

    @Override
    protected Rectangle getVisibleEditorRect() {
        // The basic UI returns null when the component has no usable size yet; the component
        // bounds stand in, so placeholder painting never gets null.
        Rectangle visibleEditorRect = super.getVisibleEditorRect();
        if (visibleEditorRect == null) {
            visibleEditorRect = getComponent().getBounds();
        }
        return visibleEditorRect;
    }

    @Override
    protected void paintBackground(Graphics g) {
        var editor = getComponent();
        SeahorseTextInputUIUtil.paintTextInputBackground(g, editor, uiContext.getFontSizeConverter(), resolveColorScheme(editor));
    }

    protected void applyColorScheme(JTextArea component) {
        var colorScheme = resolveColorScheme(component);
        SeahorseTextInputUIUtil.applyTextInputColorScheme(component, colorScheme, createBorder(colorScheme));
    }

    protected void applySizeScheme(JTextComponent component) {
        var sizeScheme = resolveSizeScheme(component);
        SeahorseUIUtil.installMargin(component, SeahorseTextInputUIUtil.createTextInputDefaultMargin(uiContext.getFontSizeConverter(), sizeScheme, true));
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // If the preferred dimension is only partly defined, the basic preferred size is computed
        // and passed as the default; a fully defined one skips that call and passes null.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(prefDim) ? null : super.getPreferredSize(c);
                return FontSizeDimensionUtil.toDimension(prefDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return super.getPreferredSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Same resolution as getPreferredSize, using the scheme's minimum dimension and the basic
        // minimum size.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(minDim) ? null : super.getMinimumSize(c);
                return FontSizeDimensionUtil.toDimension(minDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        // Same resolution as getPreferredSize, using the scheme's maximum dimension and the basic
        // maximum size.
        LayoutSizeScheme sizeScheme = uiContext.getLayoutSizeScheme(c);
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(maxDim) ? null : super.getMaximumSize(c);
                return FontSizeDimensionUtil.toDimension(maxDim, uiContext.getFontSizeConverter(), defaultDimension);
            }
        }
        return super.getMaximumSize(c);
    }

    /**
     * Called from applyColorScheme each time the scheme is reapplied, with the newly resolved
     * scheme.
     */
    protected abstract Border createBorder(TextInputColorScheme colorScheme);

    protected abstract void applyFontSettings(JComponent component);

    /**
     * Called on each paint and matching property change; the result is not cached in a field.
     */
    protected abstract TextInputColorScheme resolveColorScheme(JComponent component);

    protected abstract TextInputSizeScheme resolveSizeScheme(JComponent component);

}
