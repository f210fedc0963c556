/*
 * Covers a content component with a busy overlay that follows the enabled flag. The content sits
 * in DEFAULT_LAYER, and a panel holding an animated placeholder icon sits above it in MODAL_LAYER.
 * Disabling the pane shows that panel and starts the animation; enabling it hides the panel and
 * stops the animation.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.controls.common.AnimatedLabel;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleIconResourceGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;

import javax.swing.JLayeredPane;

import org.jetbrains.annotations.Nullable;

public class AnimatedWaitLayeredPane extends JLayeredPane {
    /**
     * Black with 0.25 alpha, so the covered content stays visible through the overlay when no
     * color scheme getter is given.
     */
    private static final Color DEFAULT_BG_COLOR = new Color(0f, 0f, 0f, 0.25f);
    private static final ResourceGetter<ComponentColorScheme> ICON_COLOR_SCHEME_GETTER = new SimpleIconResourceGetter(ColorKey.D_SCHWAB_DIGITAL, ColorKey.B_SCHWAB_DIGITAL);

    private final Component defaultLayer;
    private final AnimatedLabel icon;
    private final Component modalLayer;

    public AnimatedWaitLayeredPane(Component defaultLayer) {
        this(defaultLayer, null);
    }

    public AnimatedWaitLayeredPane(Component defaultLayer, @Nullable ResourceGetter<ComponentColorScheme> modalColorScheme) {
        this.defaultLayer = defaultLayer;

        icon = createIcon();
        // The icon must exist before the modal layer is built, because the layer takes it as its
        // centered content.
        modalLayer = createModalLayer(icon, modalColorScheme);

        add(defaultLayer, DEFAULT_LAYER);
        add(modalLayer, MODAL_LAYER);
        // A new pane is enabled, so the overlay starts hidden.
        modalLayer.setVisible(false);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // JLayeredPane does no layout of its own here, so each layer is sized by hand on every
        // bounds change. Without this, both children would keep zero size.
        super.setBounds(x, y, width, height);

        // Both layers fill the whole pane; their bounds are relative to this pane
        defaultLayer.setBounds(0, 0, width, height);
        modalLayer.setBounds(0, 0, width, height);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The overlay is visible exactly while the pane is disabled.
        modalLayer.setVisible(!enabled);
        if (enabled) {
            icon.stopAnimation();
        } else {
            icon.startAnimation();
        }
    }

    private static Component createModalLayer(Component content, @Nullable ResourceGetter<ComponentColorScheme> modalColorScheme) {
        CustomPanel layer = new CustomPanel(new BorderLayout());

        // A given scheme getter supplies the overlay colors; otherwise the fixed translucent
        // default background is used.
        if (modalColorScheme != null) {
            layer.setColorSchemeGetter(modalColorScheme);
        } else {
            layer.setBackground(DEFAULT_BG_COLOR);
        }

        // Swallows mouse events so that the covered layer does not receive them
        layer.addMouseListener(new MouseAdapter() { });
        layer.add(content, BorderLayout.CENTER);

        return layer;
    }

    private static AnimatedLabel createIcon() {
        PlaceholderIcon icon = new PlaceholderIcon();
        icon.setColorSchemeGetter(ICON_COLOR_SCHEME_GETTER);
        return icon;
    }
}
