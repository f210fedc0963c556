/*
 * Swing UI delegate for JSeparator under the Seahorse look and feel; the labeled variant in this
 * package extends it. createUI returns a shared instance from the current look and feel's UI
 * singletons, so one object serves many separators. For that reason it keeps no per-component
 * state, and its single listener acts on the event's source. installUI applies the color scheme,
 * attaches the listener and registers the component with the properties tracker; uninstallUI
 * undoes these steps. Paint and size methods resolve the size scheme on every call, so a changed
 * getter only needs a revalidate to take effect.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.separator;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.LabeledSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSeparator;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.SeparatorUI;

/**
 * UI for JSeparator
 */
public class SeahorseSeparatorUI extends SeparatorUI implements LafAwareUI {
    
    /**
     * Source of the font size resolver, the properties tracker and the schemes that the getters
     * resolve against.
     */
    protected final SeahorseLookAndFeel laf;
    
    /**
     * One listener shared by every component using this instance; it casts evt.getSource() instead
     * of holding a reference to a separator.
     */
    protected final PropertyChangeListener propertyChangeListener;
    
    public SeahorseSeparatorUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    
        propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String prop = evt.getPropertyName();
            
                // A new color getter re-installs the colors at once; a new size getter only
                // triggers revalidation, because sizes are read from the scheme on demand.
                if ("colorSchemeGetter".equals(prop))
                    applyColorScheme((JComponent) evt.getSource());
                else if ("sizeSchemeGetter".equals(prop))
                    applySizeScheme((JComponent) evt.getSource());
            }
        };
    }
    
    /**
     * A LabeledSeparator gets the labeled UI singleton and any other component gets the plain one,
     * both from the look and feel that LAFUtil reports for the component.
     */
    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        
        if (component instanceof LabeledSeparator) {
            return laf.getUiSingletons().getLabeledSeparatorUI();
        } else {
            return laf.getUiSingletons().getSeparatorUI();
        }
    }
    
    /**
     * Tunes the Graphics through SeahorseUIHints and draws the background through SeahorseDrawing
     * before delegating to paint.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }
    
    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }
    
    @Override
    public void installUI(JComponent component) {
        // Colors are installed before the properties tracker is told about the component.
        installDefaults((JSeparator) component);
        installListeners((JSeparator) component);
        
        laf.getPropertiesTracker().install(component);
    }
    
    @Override
    public void uninstallUI(JComponent component) {
        // Teardown starts with the tracker, the reverse of the order used in installUI.
        laf.getPropertiesTracker().uninstall(component);
        
        uninstallDefaults((JSeparator) component);
        uninstallListeners((JSeparator) component);
    }
    
    protected void installDefaults(JSeparator separator) {
        applyColorScheme(separator);
    }
    
    protected void uninstallDefaults(JSeparator separator) {
    }
    
    protected void installListeners(JSeparator separator) {
        // The listener is attached only to CustomSeparator instances, the only type whose color
        // and size getters this class reads.
        if (separator instanceof CustomSeparator)
            separator.addPropertyChangeListener(propertyChangeListener);
    }
    
    protected void uninstallListeners(JSeparator separator) {
        if (separator instanceof CustomSeparator)
            separator.removePropertyChangeListener(propertyChangeListener);
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        Color oldColor = g.getColor();
        
        SeparatorSizeScheme sizeScheme = resolveSizeScheme(c);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        int thickness = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorLineThickness());
        int inset = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorInset());
        Dimension s = c.getSize();
    
        if (c.isOpaque()) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, s.width, s.height);
        }
        
        g.setColor(c.getForeground());
        // The line sits one inset from the leading edge across the thin axis; example: inset 3 and
        // thickness 1 fill column or row 3 of a 7-pixel-thick separator.
        if (((JSeparator) c).getOrientation() == SwingConstants.VERTICAL)
            g.fillRect(inset, 0, thickness, s.height);
        else
            g.fillRect(0, inset, s.width, thickness);
    
        g.setColor(oldColor);
    }
    
    // Misc //
    
    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The length along the separator is 0 and only the thickness is fixed; getMaximumSize
        // allows Integer.MAX_VALUE along the axis so layouts can stretch it.
        int size = getSize(c);
        
        if (((JSeparator) c).getOrientation() == SwingConstants.VERTICAL)
            return new Dimension(size, 0);
        else
            return new Dimension(0, size);
    }
    
    @Override
    public Dimension getMinimumSize(JComponent c) {
        return null;
    }
    
    @Override
    public Dimension getMaximumSize(JComponent c) {
        int size = getSize(c);
        
        if (((JSeparator) c).getOrientation() == SwingConstants.VERTICAL)
            return new Dimension(size, Integer.MAX_VALUE);
        else
            return new Dimension(Integer.MAX_VALUE, size);
    }
    
    // Protected utility methods //

    protected ComponentColorScheme resolveColorScheme(JComponent c) {
        // Lookup order is the component's own getter when it is a CustomSeparator and non-null,
        // otherwise the package default; the chosen getter is resolved against this look and feel.
        ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter = null;
        
        if (c instanceof CustomSeparator)
            colorSchemeGetter = ((CustomSeparator) c).getColorSchemeGetter();
        
        if (colorSchemeGetter == null)
            colorSchemeGetter = SeahorseSeparatorDefaults.SEPARATOR_COLOR_SCHEME_GETTER;
        
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }
    
    protected SeparatorSizeScheme resolveSizeScheme(JComponent c) {
        // Same fallback rule as resolveColorScheme, applied to the size getter.
        ResourceGetter<SeparatorSizeScheme> sizeSchemeGetter = null;
        
        if (c instanceof CustomSeparator)
            sizeSchemeGetter = ((CustomSeparator) c).getSizeSchemeGetter();
        
        if (sizeSchemeGetter == null)
            sizeSchemeGetter = SeahorseSeparatorDefaults.SEPARATOR_SIZE_SCHEME_GETTER;
        
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }
    
    /**
     * Sizes are not cached, so revalidating makes layout query getPreferredSize again with the new
     * scheme.
     */
    protected void applySizeScheme(JComponent c) {
        c.revalidate();
    }
    
    protected void applyColorScheme(JComponent c) {
        ComponentColorScheme colorScheme = resolveColorScheme(c);
        // Both colors go through SeahorseUIUtil rather than direct setters on the component.
        Color backgroundColor = colorScheme.getBackgroundColor();
        
        SeahorseUIUtil.installBackground(c, backgroundColor);
        SeahorseUIUtil.installForeground(c, colorScheme.getForegroundColor());
    }
    
    /**
     * Thickness across the separator is one inset on each side plus the line; example: inset 3 and
     * thickness 1 give 2*3 + 1 = 7 pixels.
     */
    protected int getSize(JComponent c) {
        SeparatorSizeScheme sizeScheme = resolveSizeScheme(c);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
    
        return 2 * fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorInset()) +
            fontSizeResolver.convertFontSizeToPixels(sizeScheme.getSeparatorLineThickness());
    }
    
    // Overridden LafAwareUI methods //
    
    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
    
}
