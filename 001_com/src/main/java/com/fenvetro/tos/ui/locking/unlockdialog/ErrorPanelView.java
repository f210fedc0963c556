/*
 * Renders an ErrorPanelModel as a bold heading, a body text, a support hint and the controller's
 * support phone, with a Back button that calls backToPasswordChecking. The view subscribes to the
 * model in its constructor and copies all three texts into its labels on every model update. It
 * does not read the model at construction, so the labels stay empty until the model's next setter
 * call.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JButton;

class ErrorPanelView extends ContentPanel {

    private static final String BACK = LocalizerHook.getString_u("userbase.locking.ErrorPanelView.Back", "Back");

    /**
     * Three color getters, for the heading, body and support text, each built from a ColorKey pair
     * by getMultilineColorScheme.
     */
    private static final ResourceGetter<TextInputColorScheme> ERROR_COLOR_GETTER =
        getMultilineColorScheme(ColorKey.D_159, ColorKey.B_221);
    private static final ResourceGetter<TextInputColorScheme> COLOR_SCHEME_GETTER =
        getMultilineColorScheme(ColorKey.D_126, ColorKey.B_208);
    private static final ResourceGetter<TextInputColorScheme> TECH_SUPPORT_COLOR_SCHEME =
        getMultilineColorScheme(ColorKey.D_106, ColorKey.B_206);

    private final MultilineLabel topLabel;
    private final MultilineLabel centerLabel;
    private final MultilineLabel techSupportLabel;
    private final ErrorPanelModel model;

    ErrorPanelView(ErrorPanelModel model, UnlockController controller) {
        this.model = model;
        // Registering replaces any listener the model already had, since the model holds only one.
        model.setListener(this::updateViewFromModel);
        // Shares ApprovingPanel's size scheme, so both pages are sized alike.
        setLayoutSizeSchemeGetter(ApprovingPanel.FIXED_HEIGHT_SIZE_SCHEME);
        mainPanel.setLayout(new SeahorseVerticalLineLayout(0));

        // Only the heading is wrapped: the wrapper carries PasswordCheckingPanel's fixed-width
        // scheme and the spacing above and below the heading.
        CustomPanel wrapperPanel = new CustomPanel(new BorderLayout());
        wrapperPanel.setLayoutSizeSchemeGetter(PasswordCheckingPanel.FIXED_WIDTH_SIZE_SCHEME);

        topLabel = new MultilineLabel();
        topLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        topLabel.setColorSchemeGetter(ERROR_COLOR_GETTER);

        wrapperPanel.setBorder(new SeahorseEmptyBorder(0.5f, 0, 0.6f, 0));
        wrapperPanel.add(topLabel);
        mainPanel.add(wrapperPanel);

        centerLabel = new MultilineLabel();
        centerLabel.setColorSchemeGetter(COLOR_SCHEME_GETTER);
        centerLabel.setBorder(new SeahorseEmptyBorder(0, 0, 0.6f, 0));
        mainPanel.add(centerLabel);

        techSupportLabel = new MultilineLabel();
        techSupportLabel.setColorSchemeGetter(TECH_SUPPORT_COLOR_SCHEME);
        mainPanel.add(techSupportLabel);

        // The phone text is read once here; later changes in the controller are not reflected.
        CustomLabel techSupportPhoneLabel = new CustomLabel(controller.getSupportPhone());
        techSupportPhoneLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        techSupportPhoneLabel.setColorSchemeGetter(PasswordCheckingPanel.LABELS_COLOR_SCHEME_GETTER);
        mainPanel.add(techSupportPhoneLabel);

        JButton backButton = new JButton(BACK);
        backButton.addActionListener(e -> controller.backToPasswordChecking());
        addRightButtons(backButton);
    }

    private void updateViewFromModel() {
        topLabel.setText(model.getTopMessage());
        centerLabel.setText(model.getCenterMessage());
        techSupportLabel.setText(model.getTechSupportMessage());
    }

    /**
     * Wraps a plain label foreground getter with SeahorseLabelDefaults, so a MultilineLabel, which
     * takes a TextInputColorScheme, is colored like an ordinary label.
     */
    private static ResourceGetter<TextInputColorScheme> getMultilineColorScheme(ColorKey dark, ColorKey bright) {
        return SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(
            new SimpleForegroundLabelResourceGetter(dark, bright)
        );
    }
} // End of ErrorPanelView class
