/*
 * Shows a login error screen whose texts come from the current ErrorType. It has a bold warning
 * line, a body text, an optional row of bottom text plus a "here." link that opens the type's URL,
 * a tech-support caption with the configured phone, and a centered back button. All child
 * components are built once in the constructor and kept in final fields; afterwards only their
 * text and visibility change. updateErrorType maps errorType onto the components and runs from
 * both setErrorType and lookAndFeelUpdated, so a change of type or of language applies the same
 * mapping. The constructor sets no text, so labels and button stay blank until one of those calls
 * happens.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.controls.Hyperlink;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error view.
 */
public class ErrorView extends CustomPanel implements LAFAware {

    /**
     * Localized link text that follows the optional bottom line; it is shown only when the error
     * type has a non-empty URL.
     */
    public static final LocalizableString HERE = new LocalizableString("userbase.login.views.ErrorView.Here", "here.");
    /**
     * Localized caption of the view's only button, applied in lookAndFeelUpdated.
     */
    public static final LocalizableString BACK = new LocalizableString("userbase.login.views.ErrorView.Back", "Back");

    private static final float HEIGHT_FS = 26.0f;
    private static final float SPACING_FS = 1.5f;
    /**
     * Used for both the left and the right gap of the back button through
     * BUTTON_SIZE_SCHEME_GETTER.
     */
    private static final float BUTTON_GAP_FS = 2.0f;

    /**
     * Shared by every ErrorView instance; built from HEIGHT_FS and installed as this panel's
     * layout size scheme in the constructor.
     */
    private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(null, HEIGHT_FS);

    /**
     * Layout size getter for the back button alone, kept apart from the panel's SIZE_GETTER.
     */
    private static final ResourceGetter<LayoutSizeScheme> BUTTON_SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(null, 2.5f);

    /**
     * One anonymous ButtonSizeSchemeImpl wrapped in a FixedResourceGetter, so all back buttons
     * share it; it overrides only the left and right gaps, making them equal, and inherits every
     * other size.
     */
    private static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER =
            new FixedResourceGetter<>(new ButtonSizeSchemeImpl() {
                @Override
                public float getButtonLeftGap() {
                    return BUTTON_GAP_FS;
                }

                @Override
                public float getButtonRightGap() {
                    return BUTTON_GAP_FS;
                }
            });

    /**
     * Read once from the start options and re-applied to techSupportPhoneLabel on each
     * look-and-feel update.
     */
    private final String supportPhone;
    private final JTextArea topLabel;
    private final JTextArea centerLabel;
    private final JLabel centerLabelBottom;
    private final JLabel hyperlink;
    private final JTextArea techSupportLabel;
    private final JTextArea techSupportPhoneLabel;
    private final JButton backButton;

    /**
     * Starts as CONNECTION, so updateErrorType and the hyperlink action have a type even before
     * setErrorType is called.
     */
    private ErrorType errorType = ErrorType.CONNECTION;

    public ErrorView(@NotNull AbstractStartOptionsManager cfg) {
        super(new BorderLayout());
        this.supportPhone = cfg.getTechSupportPhone();

        // Every component field must exist before createCenterPanel and createButtonPanel run
        // below, because those methods add the fields to panels and Swing rejects a null child
        // with a NullPointerException. Each component is registered through UIName.set under its
        // own name.
        topLabel = UIName.set(createTopLabel(), "ErrorView.1");
        centerLabel = UIName.set(createCenterLabel(), "ErrorView.2");
        centerLabelBottom = UIName.set(createCenterLabelBottom(), "ErrorView.3");
        hyperlink = UIName.set(createHyperlink(), "ErrorView.4");
        techSupportLabel = UIName.set(createTechSupportLabel(), "ErrorView.5");
        techSupportPhoneLabel = UIName.set(createTechSupportPhoneLabel(), "ErrorView.6");
        backButton = UIName.set(createBackButton(), "ErrorView.7");

        add(createCenterPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        setLayoutSizeSchemeGetter(SIZE_GETTER);
        setBorder(new SeahorseEmptyBorder(3.0f, 2.0f, 2.5f, 2.0f));
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Re-reads every localized string, so a language switch updates the error-type texts and
        // the button caption; the phone is plain text and is simply set again.
        updateErrorType();
        techSupportPhoneLabel.setText(supportPhone);
        backButton.setText(BACK.getLocalized());
    }

    /**
     * Sets error type.
     *
     * @param type error type.
     */
    public void setErrorType(@NotNull ErrorType type) {
        // The hyperlink click also reads this field, so the link always opens the URL of the most
        // recently set type.
        this.errorType = type;
        updateErrorType();
    }

    /**
     * Sets action-listener to be triggered on Try Again button click.
     *
     * @param listener Try Again action-listener.
     */
    public void setOnTryAgain(@Nullable ActionListener listener) {
        // The listener goes to LoginDialogUtils.setOnButtonClick for the back button, the only
        // button this view has.
        LoginDialogUtils.setOnButtonClick(backButton, listener);
    }

    /**
     * Creates label at the top of view panel.
     *
     * @return component.
     */
    @NotNull
    private static JTextArea createTopLabel() {
        return createLabel(FontSettings.BOLD_FONT_SETTINGS, LoginColorScheme.WARNING_LABEL_COLOR_GETTER);
    }

    /**
     * Creates label at the center of view panel.
     *
     * @return component.
     */
    @NotNull
    private static JTextArea createCenterLabel() {
        return createLabel(FontSettings.DEFAULT_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
    }

    /**
     * Creates label at the bottom of center panel.
     *
     * @return component.
     */
    @NotNull
    private static JLabel createCenterLabelBottom() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LoginColorScheme.LABEL_COLOR_GETTER);
        return label;
    }

    /**
     * Creates label above Technical Support phone label.
     *
     * @return component.
     */
    @NotNull
    private static JTextArea createTechSupportLabel() {
        return createLabel(FontSettings.DEFAULT_FONT_SETTINGS, LoginColorScheme.TECH_SUPPORT_LABEL_COLOR_GETTER);
    }

    /**
     * Creates Technical Support phone label.
     *
     * @return component.
     */
    @NotNull
    private static JTextArea createTechSupportPhoneLabel() {
        return createLabel(FontSettings.BOLD_FONT_SETTINGS, LoginColorScheme.LABEL_COLOR_GETTER);
    }

    /**
     * Creates label with specified parameters.
     *
     * @param fontSettings font settings.
     * @param colorSchemeResourceGetter resource getter for color scheme.
     * @return component.
     */
    @NotNull
    private static MultilineLabel createLabel(
            @NotNull FontSettings fontSettings, @NotNull ResourceGetter<ComponentColorScheme> colorSchemeResourceGetter
    ) {
        // MultilineLabel is a JTextArea subtype, which is why callers can return it as JTextArea.
        // Each label gets its own font and color getter, and its text is filled in later by
        // updateErrorType.
        MultilineLabel label = new MultilineLabel();
        label.setFontSettings(fontSettings);
        label.setComponentColorSchemeGetter(colorSchemeResourceGetter);
        return label;
    }

    /**
     * Creates back button.
     *
     * @return component.
     */
    @NotNull
    private static JButton createBackButton() {
        // Colors come from the login button scheme, layout size from BUTTON_SIZE_GETTER, and the
        // horizontal gaps from BUTTON_SIZE_SCHEME_GETTER.
        CustomButton button = new CustomButton();
        button.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);
        button.setLayoutSizeSchemeGetter(BUTTON_SIZE_GETTER);
        button.setSizeSchemeGetter(BUTTON_SIZE_SCHEME_GETTER);
        return button;
    }

    /**
     * Creates hyperlink.
     *
     * @return component.
     */
    @NotNull
    private JLabel createHyperlink() {
        // An instance method because the click handler reads the errorType field at click time
        // instead of capturing a value when the link is built.
        Hyperlink hyperlink = new ErrorHyperlink();
        hyperlink.addActionListener(e -> Browser.openURL(errorType.getUrl()));
        return hyperlink;
    }

    /**
     * Creates panel on center of view panel.
     *
     * @return component.
     */
    @NotNull
    private JPanel createCenterPanel() {
        // Stacks the top label, the body-plus-link block and the tech-support block with
        // SPACING_FS between rows; the back button lies outside this panel, in the SOUTH region.
        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(SPACING_FS));
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(topLabel);
        panel.add(createContentPanel());
        panel.add(createTechSupportPanel());
        return panel;
    }

    /**
     * Creates center panel of center panel.
     *
     * @return component.
     */
    @NotNull
    private JPanel createContentPanel() {
        CustomPanel panel = new CustomPanel(new VerticalLineLayout());
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(centerLabel);
        panel.add(createHyperlinkPanel());
        return panel;
    }

    /**
     * Creates center panel of content panel.
     *
     * @return component.
     */
    @NotNull
    private JPanel createHyperlinkPanel() {
        // Puts the optional bottom line and the link on one row, so the link follows that line.
        CustomPanel panel = new CustomPanel(new HorizontalLineLayout());
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(centerLabelBottom);
        panel.add(hyperlink);
        return panel;
    }

    /**
     * Creates panel with Technical Support phone label.
     *
     * @return component.
     */
    @NotNull
    private JPanel createTechSupportPanel() {
        CustomPanel panel = new CustomPanel(new VerticalLineLayout());
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(techSupportLabel);
        panel.add(techSupportPhoneLabel);
        return panel;
    }

    /**
     * Creates panel with buttons at the bottom of view panel.
     *
     * @return component.
     */
    @NotNull
    private JPanel createButtonPanel() {
        // Centers the back button horizontally at the bottom of the view.
        CustomPanel panel = new CustomPanel(new HorizontalLineLayout(HorizontalAlign.CENTER));
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        panel.add(backButton);
        return panel;
    }

    /**
     * Updates labels and hyperlink.
     */
    private void updateErrorType() {
        // These three texts are set for every type; only the bottom line and the link depend on
        // the URL.
        topLabel.setText(errorType.getTopLabel().getLocalized());
        centerLabel.setText(errorType.getCenterLabel().getLocalized());
        techSupportLabel.setText(errorType.getTechSupportLabel().getLocalized());

        // Three cases: an empty URL hides both the bottom line and the link; a URL without bottom
        // text shows the link alone; a URL with bottom text shows both on one row. Each branch
        // sets visibility explicitly, so the state from a previous type never carries over.
        String url = errorType.getUrl();
        if (!url.isEmpty()) {
            LocalizableString centerLabelBottomText = errorType.getCenterLabelBottom();
            if (centerLabelBottomText == null) {
                centerLabelBottom.setVisible(false);
            } else {
                centerLabelBottom.setText(centerLabelBottomText.getLocalized());
                centerLabelBottom.setVisible(true);
            }

            // The link text is set again each time, so it follows the current language.
            hyperlink.setText(HERE.getLocalized());
            hyperlink.setVisible(true);
        } else {
            centerLabelBottom.setVisible(false);
            hyperlink.setVisible(false);
        }
    }

    /**
     * Hyperlink subclass whose only change is its default color scheme, switched to the login
     * hyperlink colors.
     */
    private static class ErrorHyperlink extends Hyperlink {

        @Override
        protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
            return LoginColorScheme.HYPERLINK_COLOR_GETTER;
        }
    }

}
