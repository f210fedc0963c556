package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Static helpers that install the look and feel, refresh live windows and resolve Seahorse
 * resources against the effective LAF.
 */
public class LAFUtil {
    /**
     * Volatile so that the double-checked lazy init in getDefaultLAF hands other threads a fully
     * constructed instance.
     */
    private static volatile SeahorseLookAndFeel defaultLaf;

    private LAFUtil() {
    }

    /**
     * Set the current LAF into UIManager.
     * Its UI is then also installed for all components in the app.
     */
    public static void setLookAndFeel(LookAndFeel newLookAndFeel) throws UnsupportedLookAndFeelException
    {
        // UIManager is updated first, so the updateUI calls made while walking the trees pick up
        // the new defaults.
        UIManager.setLookAndFeel(newLookAndFeel);
        // The new LAF must also be installed to all components in the app
        updateApplicationUI();
    }

    /*
     * Update all component UI to current laf settings (colors usually).
     * This can be useful when new theme (and laf) is set.
     */
    public static void updateApplicationUI() {
        // getWindows lists every window of the app, so the isDisplayable check skips windows that
        // have no native peer.
        Window[] windows = Window.getWindows();
        for (Window window : windows) {
            if (window.isDisplayable()) {
                updateComponentTreeUI(window);
                // Packing comes after the UI update because new fonts and sizes change preferred
                // sizes.
                packWindowIfNeeded(window);
            }
        }
    }

    /**
     * Only non-resizable frames and dialogs are re-packed, since the user cannot resize them to
     * fit new metrics. Resizable ones keep their bounds.
     */
    public static void packWindowIfNeeded(Window window) {
        if (window instanceof Frame) {
            Frame frame = (Frame) window;
            if (!frame.isResizable()) {
                frame.pack();
            }
        } else if (window instanceof Dialog) {
            Dialog dialog = (Dialog) window;
            if (!dialog.isResizable()) {
                dialog.pack();
            }
        }
    }

    /*
     * Iterate over whole component tree and update appropriate look and feel
     * properties in each of the components. Must be called when the new look and feel is set.
     */
    public static void updateComponentTreeUI(Component root) {
        LAFUpdater.INSTANCE.updateComponentTreeUI(root);
    }

    /**
     * Returns whether updateUI was actually called, so callers can tell which components changed.
     */
    static boolean updateUIIfNeeded(JComponent component, SeahorseLookAndFeel currentLaf) {
        if (shouldUpdateUI(component, currentLaf)) {
            component.updateUI();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A component is skipped when it, or its UI delegate, already reports currentLaf by identity.
     * Anything else is updated, including a UI that is not LafAwareUI or is null.
     */
    static boolean shouldUpdateUI(JComponent component, SeahorseLookAndFeel currentLaf) {
        if (component instanceof LafAwareUI && ((LafAwareUI) component).getCurrentLaf() == currentLaf) {
            return false;
        }
        Object ui = component.getUI();
        return !(ui instanceof LafAwareUI) || ((LafAwareUI) ui).getCurrentLaf() != currentLaf;
    }

    /*
     * Return the LAF associated with the passed component.
     * If the component has its own LAF associated through SeahorseLAFSupport util
     * then that LAF is used; otherwise global LAF is used.
     *
     * Global LAF is the LAF installed in the UIManager.
     */
    public static SeahorseLookAndFeel getCurrent(Component component) {
        // Only a JComponent can carry the override client property. Other components always get
        // the global LAF.
        if (component instanceof JComponent) {
            SeahorseLookAndFeel laf = SeahorseLAFSupport.getOverriddenLAF((JComponent) component);
            if (laf != null) {
                return laf;
            }
        }
        return getCurrent();
    }

    /**
     * @return UIManager.getLookAndFeel() if the laf is SeahorseLookAndFeel or value from getDefaultLAF() otherwise
     */
    public static SeahorseLookAndFeel getCurrent() {
        // A non-Seahorse LAF in UIManager falls back to the lazily built default, so this never
        // returns null.
        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf instanceof SeahorseLookAndFeel) {
            return (SeahorseLookAndFeel) laf;
        } else {
            return getDefaultLAF();
        }
    }

    /**
     * @return row height according to current {@link SeahorseLookAndFeel} from UIManager
     */
    @Deprecated
    public static int getRowHeight() {
        SeahorseLookAndFeel laf = getCurrent();
        // Row height is stored in font-size units and converted to pixels by the current LAF.
        return laf.getFontSizeResolver().convertFontSizeToPixels(
                laf.getControlsSizeScheme().getTableSizeScheme().getRowHeight()
        );
    }

    @Deprecated
    public static float getFontSize(FontSize fontSize) {
        SeahorseLookAndFeel laf = getCurrent();
        return laf.getFontSizeResolver().getFontSizeValue(fontSize);
    }

    public static SeahorseLookAndFeel getDefaultLAF() {
        // The first check avoids locking once the LAF exists. The second stops two threads that
        // passed it together from both building one.
        if (defaultLaf == null) {
            synchronized (LAFUtil.class) {
                if (defaultLaf == null) {
                    try {
                        SeahorseLookAndFeelSettings settings = new SeahorseLookAndFeelSettings(
                                PredefinedColorPalettes.BRIGHT, ControlsSizeSchemes.ROOMY, ScaleScheme.SMALL,
                                false, true
                        );
                        defaultLaf = new SeahorseLookAndFeel(settings);
                    } catch (Exception e) {
                        // Any failure is wrapped unchecked and defaultLaf stays null, so the next
                        // call tries again.
                        throw new RuntimeException("Failed to create LAF", e);
                    }
                }
            }
        }
        return defaultLaf;
    }

    public static <T> T resolve(SeahorseLookAndFeel laf, ResourceGetter<T> getter) {
        return getter.resolveResource(laf);
    }

    public static Font resolve(SeahorseLookAndFeel laf, FontSettings fontSettings) {
        return laf.getFontResolver().resolveFont(fontSettings);
    }

    public static int convertFontSizeToPixels(SeahorseLookAndFeel laf, float fs) {
        return laf.getFontSizeResolver().convertFontSizeToPixels(fs);
    }

    public static float fontSizeFromPixels(int pixels) {
        // Uses the SMALL scale's regular font size and ignores the current LAF. With a regular
        // size of 12, 18 pixels gives 1.5f.
        return (float) pixels / ScaleScheme.SMALL.getRegularFontSize();
    }

    /**
     * Calculate a new color, which is {@code color} with replaced alpha channel value by {@code alphaMask}
     */
    public static Color derive(Color color, int alphaMask) {
        // alphaMask is ORed into the top byte as is, so it must already sit in bits 24-31. For
        // example, 0x80000000 gives alpha 128, while 0x80 gives alpha 0 and changes blue.
        return new Color((color.getRGB() & 0xffffff) | alphaMask, true);
    }

}
