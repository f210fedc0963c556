/*
 * Paints and styles plain panels from the look and feel's schemes. createUI hands out one shared
 * UI per look and feel, so the look and feel is the only state held here. Colors and border come
 * from a color scheme and a size scheme. Each is taken from a CustomPanel's own getter when it has
 * one, else from SeahorsePanelDefaults. Installation sets the font, colors and border. Later
 * changes to the "colorSchemeGetter" or "sizeSchemeGetter" properties re-apply the parts that
 * depend on them. Preferred, minimum and maximum sizes come from the layout size scheme tracked
 * per component, resolved through the font size resolver.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.DropdownBorderPopupPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.ShadowBorderPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class SeahorsePanelUI extends BasicPanelUI implements LafAwareUI, PropertyChangeListener {

    protected final SeahorseLookAndFeel laf;

    public SeahorsePanelUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        // Subclass checks come before the general case, because each of these panels is also a
        // JPanel and would otherwise get the plain panel UI.
        if (component instanceof DropdownBorderPopupPanel) {
            return laf.getUiSingletons().getDropdownBorderPopupPanelUI();
        }
        if (component instanceof ShadowBorderPanel) {
            return laf.getUiSingletons().getShadowBorderPanelUI();
        }
        return laf.getUiSingletons().getPanelUI();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Replaces ComponentUI's default fill of the whole bounds with a background drawn using
        // the size scheme's rounding and border arc multiplier.
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        PanelSizeScheme sizeScheme = resolveSizeScheme(c);
        SeahorseDrawing.drawBackground(g, c, c.getBackground(), laf.getFontSizeResolver(),
            sizeScheme.getRounding(), sizeScheme.getBorderArcMultiplier());
    }

    @Override
    public void installUI(JComponent component) {
        // BasicPanelUI.installUI calls installDefaults, so colors, font and border are in place
        // before this UI starts listening for getter changes.
        super.installUI(component);

        installListeners(component);
        laf.getPropertiesTracker().install(component);
    }

    protected void installListeners(JComponent component) {
        component.addPropertyChangeListener(this);
    }

    @Override
    protected void installDefaults(JPanel p) {
        // The null border is installed first; updateBorder only replaces it when the color scheme
        // has a border color scheme, so panels without one keep that first result.
        SeahorseUIUtil.installFont(p,
            laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        SeahorseUIUtil.installBorder(p, null);
        updateColors(p);
        updateBorder(p);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // Teardown mirrors installUI in reverse: tracker, then listener, then the superclass.
        laf.getPropertiesTracker().uninstall(component);
        uninstallListeners(component);
        super.uninstallUI(component);
    }

    protected void uninstallListeners(JComponent c) {
        c.removePropertyChangeListener(this);
    }

    protected void updateBorder(JComponent component) {
        ComponentColorScheme colorScheme = resolveColorScheme(component);
        // A border is built only when the scheme defines border colors; its shape comes from the
        // size scheme.
        if (colorScheme.getBorderColorScheme() != null) {
            PanelSizeScheme sizeScheme = resolveSizeScheme(component);
            Border border = SeahorseBorders.createPanelBorder(laf.getFontSizeResolver(), colorScheme, sizeScheme);
            SeahorseUIUtil.installBorder(component, border);
        }
    }

    /**
     * Overridable hook so subclasses can change the default size scheme; the color default has no
     * such hook.
     */
    protected ResourceGetter<PanelSizeScheme> getDefaultSizeGetter() {
        return SeahorsePanelDefaults.SIZE_SCHEME_GETTER;
    }

    protected ComponentColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter = null;
        // A CustomPanel's own getter wins; a null getter, or any other component type, falls back
        // to the shared default.
        if (component instanceof CustomPanel) {
            colorSchemeGetter = ((CustomPanel) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = SeahorsePanelDefaults.COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected PanelSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<? extends PanelSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomPanel) {
            sizeSchemeGetter = ((CustomPanel) component).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = getDefaultSizeGetter();
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * The border is rebuilt along with the colors because createPanelBorder takes the color
     * scheme.
     */
    protected void applyColorScheme(JComponent component) {
        updateColors(component);
        updateBorder(component);
    }

    /**
     * Only the border depends on the size scheme, so colors are left alone.
     */
    protected void applySizeScheme(JComponent component) {
        updateBorder(component);
    }

    protected void updateColors(JComponent component) {
        ComponentColorScheme colorScheme = resolveColorScheme(component);
        SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Returning null makes JComponent fall back to its layout manager, which happens whenever
        // the component has no tracked layout scheme or no preferred dimension in it.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme == null) {
            return null;
        }
        FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
        if (prefDim == null) {
            return null;
        }
        Dimension defaultDimension = null;
        // Container.preferredSize asks the layout manager rather than this UI, so computing the
        // fallback does not re-enter this method; the fallback is only computed for dimensions
        // that are not fully defined, otherwise toDimension gets null.
        if (!FontSizeDimensionUtil.isFullyDefined(prefDim)) {
            defaultDimension = c.preferredSize();
        }
        return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Follows the same steps as getPreferredSize, using the scheme's minimum dimension.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme == null) {
            return null;
        }
        FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
        if (minDim == null) {
            return null;
        }
        Dimension defaultDimension = null;
        if (!FontSizeDimensionUtil.isFullyDefined(minDim)) {
            // Fall back to the preferred size when no minimum size is available
            defaultDimension = c.minimumSize();
            if (defaultDimension == null) {
                defaultDimension = c.preferredSize();
            }
        }
        return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        // Same steps again for the maximum dimension, with AwrySwingUtil.getMaximumSize supplying
        // the fallback.
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
        if (sizeScheme == null) {
            return null;
        }
        FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
        if (maxDim == null) {
            return null;
        }
        Dimension defaultDimension = null;
        if (!FontSizeDimensionUtil.isFullyDefined(maxDim)) {
            defaultDimension = AwrySwingUtil.getMaximumSize(c);
        }
        return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // Fired by panels whose getters can be swapped at runtime; any other property name is
        // ignored.
        if ("colorSchemeGetter".equals(prop)) {
            applyColorScheme((JComponent) evt.getSource());
        } else if ("sizeSchemeGetter".equals(prop)) {
            applySizeScheme((JComponent) evt.getSource());
        }
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
