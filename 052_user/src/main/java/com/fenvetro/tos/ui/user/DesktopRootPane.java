/*
 * Acts as the top layered pane of the desktop. It registers itself with the configuration point,
 * binds the home screen tab property, and creates one Desktop on the default layer that fills the
 * area inside its insets. Configuration is handed to that desktop, and the layout name is
 * DESKTOP_ROOT.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.HomeScreenTabProperty;
import com.fenvetro.tos.ui.user.regsheet.RegionalQuotePanel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLayeredPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DesktopRootPane extends JLayeredPane implements ConfigurableLayout {
    // ==================== private static constants ====================

    private static final Integer
        DESKTOP_LAYER = DEFAULT_LAYER;

    @NonNls
    private static final String DESKTOP_ROOT_NAME = "DESKTOP_ROOT";

    // ==================== private instance fields ====================

    private final Desktop desktop;

    // ==================== public constructor ====================

    public DesktopRootPane(@NotNull ContextDescriptor cd, @NotNull StartUpFrame startUpFrame) {
        ConfigurationPoint.registerChildComponent(cd, this);
        bindCommon(cd);

        desktop = new Desktop(cd, startUpFrame, true);
        add(desktop, DESKTOP_LAYER);
        UIName.set(new RegionalQuotePanel(cd), "DesktopRootPane.1");
    }

    /**
     * Public and static, so the same binding can be applied to any context; the key is cast to the
     * raw PropertyKey type for bind.
     */
    public static void bindCommon(ContextDescriptor cd) {
        cd.bind((PropertyKey) HomeScreenTabProperty.KEY);
    }

    // ==================== java.awt.Container Methods ====================
    @Override
    public void doLayout() {
        // Subtracting the insets makes the desktop fill the interior; for example, an 800x600 pane
        // with insets of 2 on each side gives bounds (2, 2, 796, 596).
        Dimension size = getSize();
        Insets insets = getInsets();
        size.width -= insets.left + insets.right;
        size.height -= insets.top + insets.bottom;
        desktop.setBounds(insets.left, insets.top, size.width, size.height);
    }

    // ==================== ConfigurableLayout Implementation ====================

    @Override
    @Deprecated
    public void configure(Preferences prefs) {
        // The preferences go straight to the desktop, which handles the actual layout.
        desktop.configure(prefs);
    }

    @Override
    public String getLayoutName() {
        // Fixed name used as this pane's layout name.
        return DESKTOP_ROOT_NAME;
    }
}
