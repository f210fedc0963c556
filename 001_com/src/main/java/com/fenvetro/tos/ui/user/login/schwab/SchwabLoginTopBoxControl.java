/*
 * Builds a bordered header panel with a logo label in the center and a minimize/close button pair
 * pinned to the top of the east side. The logo is rendered from SVG data at exactly the label's
 * current pixel size. It is redrawn when the panel is resized, when the look and feel changes, and
 * when new logo data is set. Single-color logos are first filled with the label's foreground color
 * so they follow the theme. Click handling for both buttons is supplied by callers through the two
 * setter methods.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.utils.SvgLogoData;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabIconButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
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

import org.jetbrains.annotations.Nullable;

/**
 * The top box of the Seahorse Login dialog containing logo and the buttons.
 */
public class SchwabLoginTopBoxControl extends CustomPanel implements LAFAware {

    private static final Logging log = Logging.getLogging(SchwabLoginTopBoxControl.class);
    private static final float BUTTONS_GAP = 0.6f;
    /**
     * One shared size-scheme getter, applied to the logo label by createLogoLabel.
     */
    private static final ResourceGetter<LayoutSizeScheme> LOGO_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(null, 4.4F);
    /**
     * Field initializers run before the constructor body, so these components already exist when
     * initLayout places them.
     */
    private final JLabel logoLabel = UIName.set(createLogoLabel(), "SchwabLoginTopBoxControl.1");
    private final JButton minimizeButton = UIName.set(createIconButton(IconFontCharacter.SCHWAB_LOGIN_MINIMIZE), "SchwabLoginTopBoxControl.2");
    private final JButton closeButton = UIName.set(createIconButton(IconFontCharacter.SCHWAB_LOGIN_CLOSE), "SchwabLoginTopBoxControl.3");
    /**
     * Stays null until setSvgLogo is called, and while it is null reloadLogo returns without doing
     * anything.
     */
    private SvgLogoData svgLogo;

    public SchwabLoginTopBoxControl() {
        super(new BorderLayout());
        // The bitmap is drawn at the label's size, so without this listener a resized panel would
        // keep showing the image at its old dimensions.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                reloadLogo();
            }
        });
        initLayout();
    }

    private void initLayout() {
        final float inset = Spacing.MEDIUM.fs();
        // Medium spacing on the top, left and right, with no bottom inset.
        setBorder(new SeahorseEmptyBorder(inset, inset, 0, inset));
        add(logoLabel, BorderLayout.CENTER);
        add(createButtonsPanel(), BorderLayout.EAST);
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
        LoginDialogUtils.setOnButtonClick(minimizeButton, listener);
    }

    public void setOnCloseButton(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(closeButton, listener);
    }

    private static JLabel createLogoLabel() {
        final CustomLabel label = new CustomLabel();
        label.setLayoutSizeSchemeGetter(LOGO_SIZE_GETTER);
        return label;
    }

    private static JButton createIconButton(IconFontCharacter icon) {
        SchwabIconButton button = new SchwabIconButton(icon);
        // The buttons cannot receive focus, so clicking them does not pull keyboard focus away
        // from other controls.
        button.setFocusable(false);
        return button;
    }

    private JPanel createButtonsPanel() {
        final JPanel topPanel = new JPanel(new SeahorseHorizontalLineLayout(BUTTONS_GAP));
        topPanel.add(minimizeButton);
        topPanel.add(closeButton);

        // BorderLayout stretches an EAST child to the full height, so the row sits in NORTH of
        // this wrapper to keep the buttons at their preferred height at the top.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(topPanel, BorderLayout.NORTH);

        return panel;
    }

    private void reloadLogo() {
        // Before the first layout the label is 0×0 and there is nothing to draw into; the resize
        // listener calls again once layout gives it a size.
        if (svgLogo == null || (logoLabel.getWidth() <= 0 || logoLabel.getHeight() <= 0)) {
            return;
        }
        // A colored logo keeps its own fills, while any other logo has its diagram fill set to the
        // label's foreground before it is rendered.
        if (!svgLogo.isColored()) {
            try {
                SVGUtil.changeFillColor(svgLogo.getDiagram(), logoLabel.getForeground());
            } catch (SVGElementException e) {
                log.error("Exception occurred during logo reloading", e);
                // The failure is logged and then rethrown unchecked, so it reaches whichever path
                // started the reload: resize, look-and-feel update or setSvgLogo.
                throw new RuntimeException("Reload logo problem", e);
            }
        }
        // The image matches the label exactly, for example a 300×40 label gets a 300×40 image.
        final BufferedImage image = SVGUtil.getImage(svgLogo.getDiagram(), logoLabel.getWidth(), logoLabel.getHeight());
        logoLabel.setIcon(new ImageIcon(image));
    }

}
