/*
 * Builds the login window's title strip: a logo label fills the center, a minimize/close button
 * pair is pinned to the top right, and a matte line runs along the bottom. The logo is an SVG
 * drawn at the label's current size. reloadLogo redraws it whenever the logo is set, the look and
 * feel changes or the panel is resized. It does nothing until a logo is present and the label has
 * a positive width and height. Callers supply the button actions through LoginDialogUtils.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.kitfox.svg.SVGElementException;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top box of the Login window
 * <br/>
 * Shows the logo, with a minimize button and a close button on the right
 * <br/>
 * The buttons don't do anything by default, but perform their listeners if they are set
 *
 * @see #setOnMinimizeButton(ActionListener)
 * @see #setOnCloseButton(ActionListener)
 */
@NonNls
public class LoginTopBoxControl extends CustomPanel implements LAFAware {

    private static final Logging log = Logging.getLogging(LoginTopBoxControl.class);

    private static final float HEIGHT_FS = 5f;
    private static final float BORDER_FS = 0.1f;
    private static final float BUTTONS_FS = 0.4f;

    /**
     * The raw cast lets SimpleLayoutSizeSchemeGetter serve as the LayoutSizeScheme getter that
     * setLayoutSizeSchemeGetter takes. Only the height, HEIGHT_FS, is given; the width argument is
     * null.
     */
    private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER =
        (ResourceGetter) new SimpleLayoutSizeSchemeGetter(null, HEIGHT_FS);

    @NonNls private final JLabel logoLabel;
    @NonNls private final JButton minimizeButton;
    @NonNls private final JButton closeButton;

    /**
     * Null until setSvgLogo is given a logo; while it is null, reloadLogo returns at once.
     */
    private SvgLogoData svgLogo;

    public LoginTopBoxControl() {
        super(new BorderLayout());
        logoLabel = UIName.set(createLogoLabel(), "LoginTopBoxControl.1");
        // createButtonsPanel, called below, reads minimizeButton and closeButton, so both must be
        // assigned before it runs.
        minimizeButton = UIName.set(createMinimizeButton(), "LoginTopBoxControl.2");
        closeButton = UIName.set(createCloseButton(), "LoginTopBoxControl.3");

        add(logoLabel, BorderLayout.CENTER);
        add(createButtonsPanel(), BorderLayout.EAST);

        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        setLayoutSizeSchemeGetter(SIZE_GETTER);
        setBorder(createBorder());

        // The image is drawn at a fixed pixel size, so each resize redraws it. If setSvgLogo ran
        // before the first layout, the logo first appears here once the label has a real size.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                reloadLogo();
            }
        });
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        reloadLogo();
    }

    public void setSvgLogo(@Nullable SvgLogoData svgLogo) {
        this.svgLogo = svgLogo;
        reloadLogo();
    }

    public void setOnMinimizeButton(@Nullable ActionListener listener) {
        // How the listener is attached, including a null one, is left to
        // LoginDialogUtils.setOnButtonClick.
        LoginDialogUtils.setOnButtonClick(minimizeButton, listener);
    }

    public void setOnCloseButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(closeButton, listener);
    }

    public void removeMinimizeButton() {
        // The button is only hidden: it stays in the component tree and keeps any listener already
        // set.
        minimizeButton.setVisible(false);
    }

    @NotNull
    private static JLabel createLogoLabel() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LoginColorScheme.LOGO_COLOR_GETTER);
        return label;
    }

    @NotNull
    private static JButton createMinimizeButton() {
        return createButton(IconFontCharacter.MINIMIZE);
    }

    @NotNull
    private static JButton createCloseButton() {
        return createButton(IconFontCharacter.CLOSE);
    }

    @NotNull
    private static JButton createButton(@NotNull IconFontCharacter fontCharacter) {
        IconButton button = new LoginIconButton(fontCharacter);
        // A non-focusable button does not take keyboard focus away from the form when it is
        // clicked. BUTTONS_FS sets its padding.
        button.setFocusable(false);
        button.setBorder(new SeahorseEmptyBorder(BUTTONS_FS));
        return button;
    }

    @NotNull
    private static Border createBorder() {
        // Only the bottom edge is drawn, BORDER_FS thick, to separate the strip from the content
        // below.
        return new SeahorseMatteBorder(0, 0, BORDER_FS, 0, LoginColorScheme.BORDER_COLOR_GETTER);
    }

    @NotNull
    private JPanel createButtonsPanel() {
        CustomPanel topPanel = new CustomPanel(new BorderLayout());
        topPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        topPanel.setBorder(new SeahorseEmptyBorder(BUTTONS_FS));
        // The buttons sit in the NORTH of an outer panel, which keeps them at their preferred
        // height at the top edge. Placed directly in the EAST slot, they would stretch to the full
        // height of the strip.
        topPanel.add(minimizeButton, BorderLayout.WEST);
        topPanel.add(closeButton, BorderLayout.EAST);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(topPanel, BorderLayout.NORTH);

        return panel;
    }

    private void reloadLogo() {
        // Before the first layout the label's size is zero, and there is nothing to draw the logo
        // into.
        if (svgLogo == null || logoLabel.getWidth() <= 0 || logoLabel.getHeight() <= 0) {
            return;
        }

        // Only logos that are not already colored are recolored, to the label's current
        // foreground, on every reload, so a theme change reaches them. The fill is changed on the
        // diagram from getDiagram, the same one that is drawn below.
        if (!svgLogo.isColored()) {
            try {
                SVGUtil.changeFillColor(svgLogo.getDiagram(), logoLabel.getForeground());
            } catch (SVGElementException e) {
                // The error is logged and then rethrown unchecked, so the label keeps its previous
                // icon. The exception reaches whichever caller triggered the reload, such as the
                // resize listener or lookAndFeelUpdated.
                log.error("Exception occurred during logo reloading", e);
                throw new RuntimeException("Reload logo problem", e);
            }
        }

        // The image is drawn at exactly the label's current width and height, which is why every
        // resize needs a reload.
        BufferedImage image = SVGUtil.getImage(svgLogo.getDiagram(), logoLabel.getWidth(), logoLabel.getHeight());
        logoLabel.setIcon(new ImageIcon(image));
    }

}
