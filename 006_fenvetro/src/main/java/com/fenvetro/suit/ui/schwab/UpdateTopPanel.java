/*
 * Builds the header strip of the update window, with a logo in the center and minimize and close
 * icon buttons at the top right. The owner supplies the logo through `setSvgLogo`, attaches
 * behavior through the two listener methods, and can hide both buttons together. Each time a logo
 * is set, `reloadLogo` renders it again from its SVG diagram at a height derived from
 * `LOGO_HEIGHT`.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.controls.SchwabSuitIconButton;
import com.fenvetro.suit.ui.controls.SchwabSuitLabel;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class UpdateTopPanel extends JPanel {
    /**
     * Both constants are in scheme units and are turned into pixels through
     * `uiScheme.getFSinPixels`.
     */
    private static final float BUTTONS_GAP = 0.6f;
    private static final float LOGO_HEIGHT = 5.45f;

    private final SchwabUIScheme uiScheme;

    private final JLabel logoLabel;
    private final JButton minimizeButton;
    private final JButton closeButton;
    /**
     * Stays null until `setSvgLogo` is called, and while it is null the logo label has no icon.
     */
    @Nullable
    private SvgLogoData svgLogo;

    public UpdateTopPanel() {
        super(new BorderLayout());
        setOpaque(false);

        this.uiScheme = SchwabUIScheme.getInstance();
        this.logoLabel = createLogoLabel();
        this.minimizeButton = createIconButton(IconFontCharacter.SCHWAB_LOGIN_MINIMIZE);
        this.closeButton = createIconButton(IconFontCharacter.SCHWAB_LOGIN_CLOSE);

        // `initLayout` adds `logoLabel` and both buttons, so they must already be created.
        initLayout(); // Must be invoked after all initialization!

        // At this point `svgLogo` is always null, so this call returns without setting an icon.
        reloadLogo();
    }

    private void initLayout() {
        int inset = uiScheme.getFSinPixels(Spacing.MEDIUM.fs());
        // Top, left and right use `Spacing.MEDIUM`; the bottom inset is zero.
        setBorder(BorderFactory.createEmptyBorder(inset, inset, 0, inset));

        add(logoLabel, BorderLayout.CENTER);
        add(createButtonsPanel(), BorderLayout.EAST);
    }

    // --------------------- Public setters ---------------------

    public void setSvgLogo(@Nullable SvgLogoData svgLogo) {
        // Passing null leaves the previously rendered icon in place, because `reloadLogo` returns
        // early without clearing the label.
        this.svgLogo = svgLogo;
        reloadLogo();
    }

    public void setButtonsVisible(boolean visible) {
        minimizeButton.setVisible(visible);
        closeButton.setVisible(visible);
    }

    // --------------------- Public setters ---------------------

    // --------------------- Listeners ---------------------

    public void addMinimizeActionListener(ActionListener actionListener) {
        minimizeButton.addActionListener(actionListener);
    }

    public void addCloseActionListener(ActionListener actionListener) {
        closeButton.addActionListener(actionListener);
    }

    // --------------------- Listeners ---------------------

    // --------------------- Local initialization ---------------------

    // --------------------- Factory methods ---------------------

    private static JLabel createLogoLabel() {
        return new SchwabSuitLabel();
    }

    private static JButton createIconButton(IconFontCharacter icon) {
        JButton button = new SchwabSuitIconButton(icon);
        // A non-focusable button does not take keyboard focus when clicked.
        button.setFocusable(false);
        return button;
    }
    // --------------------- Factory methods ---------------------

    private JPanel createButtonsPanel() {
        int gap = uiScheme.getFSinPixels(BUTTONS_GAP);

        // The buttons sit in one row, minimize first and close second, separated by `BUTTONS_GAP`
        // converted to pixels.
        JPanel northPanel = ControlsUtil.createPanel(new HorizontalLineLayout(gap));
        northPanel.add(minimizeButton);
        northPanel.add(closeButton);

        JPanel buttonsPanel = ControlsUtil.createPanel(new BorderLayout());
        // The `EAST` region of `BorderLayout` stretches its child vertically, so wrapping the row
        // in `NORTH` keeps the buttons at their preferred height, pinned to the top.
        buttonsPanel.add(northPanel, BorderLayout.NORTH);

        return buttonsPanel;
    }

    // --------------------- Local initialization ---------------------

    private void reloadLogo() {
        if (svgLogo == null) {
            return;
        }
        int height = uiScheme.getFSinPixels(LOGO_HEIGHT);
        // A fresh image is rendered from the diagram on every call and no icon is cached. Only the
        // height is bounded; the width limit is `Integer.MAX_VALUE`.
        BufferedImage image = SVGUtil.getImage(svgLogo.getDiagram(), Integer.MAX_VALUE, height);
        logoLabel.setIcon(new ImageIcon(image));
    }
}
