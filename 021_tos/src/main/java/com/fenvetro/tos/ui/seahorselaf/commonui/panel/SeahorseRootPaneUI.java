/*
 * Styles root panes. createUI returns one shared UI per look and feel. Background and foreground
 * come from a CustomRootPane's color scheme getter when one is set. Otherwise they come from the
 * look and feel's general component color scheme. The colors are installed with the default font
 * and re-applied when "colorSchemeGetter" changes. Painting draws the background through
 * SeahorseDrawing before the normal paint.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRootPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.GraphicsChangedListener;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRootPaneUI;

public class SeahorseRootPaneUI extends BasicRootPaneUI implements LafAwareUI {

    /**
     * Root panes use the general component color scheme rather than the panel one.
     */
    private static final ResourceGetter<ComponentColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getComponentColorScheme());

    /**
     * Shared public border with no top side and equal left, right and bottom widths, colored
     * through a SimpleColorGetter with two palette keys.
     */
    public static final Border CHILD_FRAME_BORDER = new SeahorseMatteBorder(
        0.0f, 0.1f, 0.1f, 0.1f,
        new SimpleColorGetter(ColorKey.D_108, ColorKey.B_235));

    protected final SeahorseLookAndFeel laf;
    private GraphicsChangedListener graphicsChangedListener;

    public SeahorseRootPaneUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    public static ComponentUI createUI(JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return laf.getUiSingletons().getRootPaneUI();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        // Unlike the panel UI, no rounding or font size resolver is passed, so the drawBackground
        // overload taking only the color is used.
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        // BasicRootPaneUI.installUI runs installDefaults, so colors and font are set before the
        // properties tracker is installed.
        super.installUI(component);
        laf.getPropertiesTracker().install(component);
        graphicsChangedListener = new GraphicsChangedListener(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // Removed first, then the tracker, then the superclass's own teardown, reversing
        // installUI.
        component.removePropertyChangeListener(graphicsChangedListener);
        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void installDefaults(JRootPane component) {
        // Colors are applied before the font; neither step reads what the other sets.
        applyColorScheme(component);
        SeahorseUIUtil.installFont(component,
            laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
    }

    protected void applyColorScheme(JComponent component) {
        ComponentColorScheme colorScheme = resolveColorScheme(component);
        Color backgroundColor = colorScheme.getBackgroundColor();
        SeahorseUIUtil.installBackground(component, backgroundColor);
        SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
    }

    /**
     * A CustomRootPane's getter takes precedence; null or any other root pane uses
     * DEFAULT_COLOR_SCHEME_GETTER.
     */
    protected ComponentColorScheme resolveColorScheme(JComponent component) {
        ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter = null;
        if (component instanceof CustomRootPane) {
            colorSchemeGetter = ((CustomRootPane) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // BasicRootPaneUI is itself the root pane's property listener, so super keeps its handling
        // of other properties before the color scheme check.
        super.propertyChange(evt);

        String prop = evt.getPropertyName();
        if ("colorSchemeGetter".equals(prop)) {
            applyColorScheme((JComponent) evt.getSource());
        }
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
