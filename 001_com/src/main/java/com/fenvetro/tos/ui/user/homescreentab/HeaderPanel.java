/*
 * Draws the home tab header: a logo on the left over a background image. The image is fetched
 * through HeaderImagesCentral and arrives through a callback that stores it and repaints. A
 * subscription to header-image messages reloads it whenever an update message arrives. Gray fills
 * the panel until an image is present.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.HomeScreenHeaderImagesUpdatedMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HeaderImagesCentral;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

/**
 * New Home screen tab header panel
 */
public class HeaderPanel extends CustomPanel implements MessageListener {
    @NonNls
    private static final String OLD_LOGO_RESOURCE_NAME = "thinkorswim_logo_homescreentab";
    @NonNls
    private static final String LOGO_RESOURCE_NAME = "tos_schwab_logo_homescreentab";

    private final ContextDescriptor cd;
    private BufferedImage background;

    public HeaderPanel(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;

        setBorder(new SeahorseEmptyBorder(1f));

        // Utils.isNewLogo chooses which of the two SVG logo resources is shown.
        String logoResourceName = Utils.isNewLogo() ? LOGO_RESOURCE_NAME : OLD_LOGO_RESOURCE_NAME;
        // The logo is sized in font-relative units, 18.7 wide and 6 high.
        SeahorseSVGIcon tosLogo = new SeahorseSVGIcon(
                TosResourceGetterProvider.SVG.get(logoResourceName),
                new FixedResourceGetter<>(new FontSizeDimension(18.7f, 6f)));
        // use local panel to avoid units differences
        CustomPanel logoPanel = UIName.set(new CustomPanel(new BorderLayout()), "HeaderPanel.1");
        logoPanel.add(UIName.set(new JLabel(tosLogo), "HeaderPanel.3"), BorderLayout.CENTER);
        // Fixes the logo panel's height at 6 units to match the icon.
        logoPanel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, 6f));
        logoPanel.setBorder(new SeahorseEmptyBorder(.5f, 1f, .5f, 1f));
        add(logoPanel, BorderLayout.WEST);

        // Gray shows until the first image arrives and wherever the image does not cover the
        // panel.
        setBackground(Color.GRAY);
        loadBackground();
        // The whole header is 9 units high, taller than the 6-unit logo panel.
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, 9f));

        MessageAgent messenger = new MessageAgent(cd);
        messenger.setSubscription(MessageCategory.HOMESCREEN_HEADER_IMAGE);
        messenger.setListener(this);
    }

    private void loadBackground() {
        // Each load uses a new HeaderImagesCentral; the callback replaces the current image and
        // asks for a repaint.
        new HeaderImagesCentral(cd).loadMyHeaderImage(image -> {
            background = image;
            repaint();
        });
    }

    @Override
    public void messageReceived(MessageBase message) {
        // Other messages in the subscribed category are ignored.
        if (message instanceof HomeScreenHeaderImagesUpdatedMessage)
            loadBackground();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The image is drawn unscaled at the top-left corner, above the background painted by
        // super and beneath the child components.
        if (background != null)
            g.drawImage(background, 0, 0, this);
    }
}
