/*
 * Builds three flat icon buttons for zoom in, center view and zoom out, which callers can place in
 * separate containers. One shared listener compares each event's source with the three buttons and
 * calls the matching method on the Zoomable given at construction. All three buttons get the same
 * setup: no focus, a tooltip, zero side gaps, colours from the scroll bar colour scheme and the
 * default font.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ScrollBarButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Zoom in, reset and zoom out buttons that can be placed on separate containers.
 */
public class ZoomControl {
    public static final String ZOOM_OUT_TOOL_TIP = LocalizerHook.getString_u("userbase.acttrader."
        + "ZoomControl.ZoomOutToolTip", "Zoom Out");
    public static final String ZOOM_RESET_TOOL_TIP = LocalizerHook.getString_u("userbase.acttrader."
        + "ZoomControl.ZoomResetToolTip", "Center View");
    public static final String ZOOM_IN_TOOL_TIP = LocalizerHook.getString_u("userbase.acttrader."
        + "ZoomControl.ZoomInToolTip", "Zoom In");

    private static final Icon ZOOM_RESET_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_NORMAL);
    private static final Icon ZOOM_IN_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_IN_SMALL);
    private static final Icon ZOOM_OUT_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_OUT_SMALL);

    /**
     * Both side gaps are zero, so the buttons sit flush against each other and against their
     * container's edges.
     */
    protected static final ResourceGetter<ButtonSizeScheme> ZOOM_BUTTON_SIZE_SCHEME_GETTER =
        new FixedResourceGetter<>(new FlatButtonSizeSchemeImpl() {
            @Override
            public float getButtonLeftGap() {
                return 0;
            }

            @Override
            public float getButtonRightGap() {
                return 0;
            }
        });

    /**
     * Colours are built per look and feel from its palette and scroll bar colour scheme, so the
     * zoom buttons look like scroll bar buttons.
     */
    protected static final ResourceGetter<ButtonColorScheme> ZOOM_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> new ScrollBarButtonColorScheme(laf.getColorPalette(),
            laf.getColorScheme().getScrollBarColorScheme()));

    private final JButton zoomIn;
    private final JButton zoomReset;
    private final JButton zoomOut;
    /**
     * A single listener serves all three buttons and picks the action by comparing the event
     * source's identity; it reads zoomable only when a click arrives, by which point the
     * constructor has already set it.
     */
    private final ActionListener listener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == zoomIn) {
                zoomable.zoomIn();
            } else if (e.getSource() == zoomOut) {
                zoomable.zoomOut();
            } else if (e.getSource() == zoomReset) {
                zoomable.zoomReset();
            }
        }
    };
    private final Zoomable zoomable;

    /**
     * Creates zoom control buttons.
     * @param zoomable {@link Zoomable} object which is notified on zoom events
     */
    public ZoomControl(Zoomable zoomable) {
        // zoomable is set before the buttons are built, so the listener has a target by the time
        // any button can fire.
        this.zoomable = zoomable;
        zoomIn = createZoomButton(ZOOM_IN_ICON, ZOOM_IN_TOOL_TIP);
        zoomReset = createZoomButton(ZOOM_RESET_ICON, ZOOM_RESET_TOOL_TIP);
        zoomOut = createZoomButton(ZOOM_OUT_ICON, ZOOM_OUT_TOOL_TIP);
    }

    public JComponent[] getZoomControls() {
        // Returns a new array on each call, always in the order zoom in, reset, zoom out.
        return new JComponent[] {zoomIn, zoomReset, zoomOut};
    }

    public JButton getZoomIn() {
        return zoomIn;
    }

    public JButton getZoomReset() {
        return zoomReset;
    }

    public JButton getZoomOut() {
        return zoomOut;
    }

    private JButton createZoomButton(Icon icon, String tooltip) {
        // All three buttons get the same component name.
        CustomButton button = UIName.set(new CustomButton(icon), "ZoomControl.1");
        // Not focusable, so clicking a zoom button does not take keyboard focus from the component
        // being zoomed.
        button.setFocusable(false);
        button.setToolTipText(tooltip);
        button.addActionListener(listener);
        button.setSizeSchemeGetter(ZOOM_BUTTON_SIZE_SCHEME_GETTER);
        button.setColorSchemeGetter(ZOOM_BUTTON_COLOR_SCHEME_GETTER);
        button.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        return button;
    }
}
