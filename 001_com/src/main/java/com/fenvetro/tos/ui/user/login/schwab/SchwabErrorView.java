/*
 * Builds a login-dialog panel that shows an error message for one ErrorType. It shows an
 * error-colored top text and a center text. When the type has a URL, it adds a link that opens
 * that URL, with an optional lead-in label. It then shows tech-support text with the configured
 * phone and a primary back button. updateErrorType fills every text from the current errorType,
 * and it runs on setErrorType and on each lookAndFeelUpdated, so the texts follow language
 * changes. The errorType field is shared state: the link's click handler reads it at click time,
 * not at creation.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabMultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.controls.Hyperlink;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.ErrorView;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class SchwabErrorView extends CustomPanel implements LAFAware {

    private final String supportPhone;

    private final MultilineLabelPane topLabel;
    private final MultilineLabelPane centerLabel;
    private final CustomLabel centerLabelBottom;
    private final Hyperlink hyperlink;

    private final MultilineLabelPane techSupportLabel;
    private final SchwabButton backButton;

    /**
     * Defaults to CONNECTION so updateErrorType has a type to read even before setErrorType is
     * called; changing it later also changes where the already-created link navigates.
     */
    private ErrorType errorType = ErrorType.CONNECTION;

    /**
     * Fields must all be assigned before initLayout adds them. No text is set here, so the labels
     * and button stay blank until updateErrorType or updateLocalizableText runs via setErrorType
     * or lookAndFeelUpdated.
     */
    public SchwabErrorView(AbstractStartOptionsManager cfg, @SuppressWarnings("unused") LoginDialogModel model) {
        super(new SeahorseVerticalLineLayout(0));
        // The phone is captured once as a string and reused on every updateErrorType call.
        this.supportPhone = cfg.getTechSupportPhone();

        topLabel = UIName.set(createErrorMultilineLabel(), "SchwabErrorView.1");
        centerLabel = UIName.set(createMultilineLabel(), "SchwabErrorView.2");
        centerLabelBottom = UIName.set(createLabel(), "SchwabErrorView.3");
        hyperlink = UIName.set(createHyperlink(), "SchwabErrorView.4");

        techSupportLabel = UIName.set(createMultilineLabel(), "SchwabErrorView.5");

        backButton = UIName.set(createBackButton(), "SchwabErrorView.7");

        initLayout();
    }

    private void initLayout() {
        // Puts the lead-in label and the link on one horizontal line so the link reads as the end
        // of that sentence.
        JPanel hyperlinkPanel = new JPanel(new SeahorseHorizontalLineLayout(0));

        hyperlinkPanel.add(centerLabelBottom);
        hyperlinkPanel.add(hyperlink);

        setBorder(new SeahorseEmptyBorder(
            Spacing.LARGE.fs(),
            Spacing.MEDIUM.fs(),
            Spacing.MEDIUM.fs(),
            Spacing.MEDIUM.fs()
        ));

        // Vertical order is top text, gap, center text, link row, gap, tech support, gap, back
        // button; the center text and link row have no gap between them.
        add(topLabel);
        add(SeahorseBox.createVerticalStrut(Spacing.LARGE.fs()));

        add(centerLabel);

        add(hyperlinkPanel);
        add(SeahorseBox.createVerticalStrut(Spacing.LARGE.fs()));

        add(techSupportLabel);
        add(SeahorseBox.createVerticalStrut(Spacing.LARGE.fs()));

        add(backButton);
    }

    private void updateLocalizableText() {
        backButton.setText(ErrorView.BACK.getLocalized());
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateErrorType();
        updateLocalizableText();
    }

    /**
     * The type must not be null, because updateErrorType dereferences it immediately.
     */
    public void setErrorType(ErrorType type) {
        errorType = type;
        updateErrorType();
    }

    /**
     * The back button doubles as the try-again trigger; wiring is left to LoginDialogUtils.
     */
    public void setOnTryAgain(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(backButton, listener);
    }

    private static CustomLabel createLabel() {
        return new SchwabLabel();
    }

    private static MultilineLabelPane createMultilineLabel() {
        return new SchwabMultilineLabelPane();
    }

    /**
     * Same multiline pane as the others, but with the error color scheme getter so the top message
     * stands out.
     */
    private static MultilineLabelPane createErrorMultilineLabel() {
        MultilineLabelPane label = createMultilineLabel();
        label.setComponentColorSchemeGetter(SchwabLabelDefaults.ERROR_COLOR_SCHEME_GETTER);

        return label;
    }

    private static SchwabButton createBackButton() {
        return new SchwabButton(SchwabButton.Type.PRIMARY);
    }

    /**
     * Not static because the listener reads the instance field errorType on each click.
     */
    private Hyperlink createHyperlink() {
        Hyperlink hyperlink = new ErrorHyperlink();
        hyperlink.setFontSettings(SchwabLabelDefaults.FONT_SETTINGS);
        hyperlink.addActionListener(e -> Browser.openURL(errorType.getUrl()));

        return hyperlink;
    }

    private void updateErrorType() {
        topLabel.setText(errorType.getTopLabel().getLocalized());
        centerLabel.setText(errorType.getCenterLabel().getLocalized());
        // The localized template is filled with the phone through String.format; if the template
        // has no placeholder, the phone is simply not shown, since extra format arguments are
        // ignored.
        techSupportLabel.setText(String.format(
            errorType.getTechSupportLabel().getLocalized(),
            supportPhone
        ));

        // getUrl must be non-null. An empty URL hides both the lead-in label and the link. A
        // non-empty URL always shows the link, with the localized "here" text, and shows the
        // lead-in only when the type supplies one.
        if (!errorType.getUrl().isEmpty()) {
            LocalizableString centerLabelBottomText = errorType.getCenterLabelBottom();

            if (centerLabelBottomText == null) {
                centerLabelBottom.setVisible(false);
            } else {
                centerLabelBottom.setText(centerLabelBottomText.getLocalized());
                centerLabelBottom.setVisible(true);
            }

            hyperlink.setText(ErrorView.HERE.getLocalized());
            hyperlink.setVisible(true);
        } else {
            centerLabelBottom.setVisible(false);
            hyperlink.setVisible(false);
        }
    }

    /**
     * Link whose only change is to use the login hyperlink colors as its default color scheme.
     */
    private static class ErrorHyperlink extends Hyperlink {
        @Override
        protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
            return LoginColorScheme.HYPERLINK_COLOR_GETTER;
        }
    }
}
