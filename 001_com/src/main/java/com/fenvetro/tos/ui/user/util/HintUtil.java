/*
 * Produces small help widgets: a help-icon button that, when clicked, shows either a details popup
 * with a title and content or a balloon tip. It also has helpers that build a bold title and a
 * wrapped body label. Both button factories go through createHintButton, so every hint button gets
 * the same icon and size scheme. Each click builds a new popup or balloon controller rather than
 * reusing one.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

public class HintUtil {

    private static final int DEFAULT_BODY_COLUMNS = 45;
    /**
     * One getter shared by all hint buttons; only the button height is overridden, and every other
     * size comes from IconButtonSizeSchemeImpl.
     */
    private static final ResourceGetter<ButtonSizeScheme> HINT_BUTTON_SIZE_SCHEME =
        new SingleResourceGetter<ButtonSizeScheme>(laf -> new IconButtonSizeSchemeImpl() {
            @Override
            public Float getButtonHeight() {
                return null;  //always expected default value
            }
        });

    private HintUtil() {
    }

    public static JComponent createLabelWithHint(String title, JComponent content) {
        JButton label = createHintButton();
        // The popup is created inside the listener, so the content is placed into a fresh
        // DetailsPopupMenu on every click and shown anchored to the button.
        label.addActionListener(e -> {
            DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(title, content), "HintUtil.4");
            SeahorsePopupUtil.popup(popupMenu, label);
        });
        return label;
    }

    public static AbstractButton createLabelWithBalloon(BalloonTip balloonTip) {
        // Delegates with position 4 as the default placement passed to BalloonTipController.show.
        return createLabelWithBalloon(balloonTip, 4);
    }

    public static AbstractButton createLabelWithBalloon(BalloonTip balloonTip, int position) {
        JButton label = createHintButton();
        label.addActionListener(e -> {
            // A new controller is built for each click, tying the balloon to this button.
            BalloonTipController balloonTipController = new BalloonTipController(balloonTip, label, false);
            balloonTipController.show(position);
        });
        return label;
    }

    private static JButton createHintButton() {
        IconButton button = UIName.set(new IconButton(TosIconFactory.getHelpIcon()), "HintUtil.3");
        button.setSizeSchemeGetter(HINT_BUTTON_SIZE_SCHEME);
        return button;
    }

    public static JComponent createHintTitle(String title) {
        CustomLabel label = UIName.set(new CustomLabel(title), "HintUtil.2");
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        return label;
    }

    public static JComponent createHintBody(String text) {
        return createHintBody(text, DEFAULT_BODY_COLUMNS);
    }

    public static JComponent createHintBody(String text, int bodyColumns) {
        MultilineLabel textArea = UIName.set(new MultilineLabel(text), "HintUtil.1");
        // The column count drives the preferred size. Setting the size to it at once gives the
        // label real bounds before any layout manager runs.
        textArea.setColumns(bodyColumns);
        textArea.setSize(textArea.getPreferredSize());
        return textArea;
    }

}
