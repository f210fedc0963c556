/*
 * Builds a screen that tells the user to log in with new credentials and offers two choices. The
 * caller passes one Runnable for login and one for cancel, which the two buttons run when clicked.
 * The caller also passes a start options manager, which supplies the tech support phone number for
 * the footer. The main panel stacks the title, the explanation and the buttons at the top, with
 * the support panel at the bottom. Localized texts are applied again in lookAndFeelUpdated, which
 * is also the only place where the two labels receive their text.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabMultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.views.TechSupportPanel;

import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;

public class SchwabMigrationInterstitialPanel extends CustomPanel implements LAFAware {
    /**
     * Each constant pairs a localization key with its English fallback text.
     */
    private static final LocalizableString LOG_IN_WITH_SCHWAB = new LocalizableString(
        "userbase.schwabmigration.SchwabMigrationInterstitialPanel.LogInWithSchwab",
        "Log in with Schwab login info"
    );
    private static final LocalizableString ONE_COMPANY = new LocalizableString(
        "userbase.schwabmigration.SchwabMigrationInterstitialPanel.OneCompany",
        "Schwab and TD Ameritrade have become one company.\n\n" +
            "To access your accounts on thinkorswim and other Schwab platforms, you must log in with your Schwab Login ID and password."
    );
    private static final LocalizableString LOGIN = new LocalizableString(
        "userbase.schwabmigration.SchwabMigrationInterstitialPanel.Login",
        "Log in to thinkorswim"
    );
    private static final LocalizableString CANCEL = new LocalizableString(
        "userbase.schwabmigration.SchwabMigrationInterstitialPanel.Cancel",
        "Cancel thinkorswim login"
    );

    /**
     * Field initializers run before the constructor body, so both labels already exist, still
     * without text, when the buttons are built.
     */
    private final MultilineLabelPane topLabel = UIName.set(createTopLabel(), "SchwabMigrationInterstitialPanel.3");
    private final MultilineLabelPane centerLabel = UIName.set(new SchwabMultilineLabelPane(), "SchwabMigrationInterstitialPanel.4");
    private final CustomButton loginButton;
    private final CustomButton cancelButton;

    public SchwabMigrationInterstitialPanel(@NotNull AbstractStartOptionsManager cfg, Runnable login, Runnable cancel) {
        super(new BorderLayout());
        // Both buttons must be assigned before createMainPanel runs, since that method adds these
        // fields to the layout.
        loginButton = UIName.set(new SchwabButton(SchwabButton.Type.PRIMARY, LOGIN.getLocalized()), "SchwabMigrationInterstitialPanel.5");
        // Only the primary button gets an explicit color scheme getter.
        loginButton.setColorSchemeGetter(SchwabButtonDefaults.PRIMARY_BUTTON_COLOR_GETTER);
        loginButton.addActionListener(e -> login.run());
        cancelButton = UIName.set(new SchwabButton(SchwabButton.Type.SECONDARY, CANCEL.getLocalized()), "SchwabMigrationInterstitialPanel.6");
        cancelButton.addActionListener(e -> cancel.run());
        setBorder(new SeahorseEmptyBorder(Spacing.LARGE.fs(), Spacing.MEDIUM.fs(),
            Spacing.MEDIUM.fs(), Spacing.MEDIUM.fs()));
        CustomPanel mainPanel = createMainPanel();
        add(mainPanel, BorderLayout.NORTH);

        CustomPanel footerPanel = new TechSupportPanel(cfg.getTechSupportPhone());
        add(footerPanel, BorderLayout.SOUTH);
    }

    private CustomPanel createMainPanel() {
        // Stacks the parts vertically with small gaps, and the extra XS struts after each label
        // set the text blocks apart from each other and from the buttons.
        CustomPanel main = new CustomPanel(new SeahorseVerticalLineLayout(Spacing.SMALL.fs(),
            VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.ALL));
        main.add(topLabel);
        main.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));
        main.add(centerLabel);
        main.add(SeahorseBox.createVerticalStrut(Spacing.XS.fs()));
        main.add(loginButton);
        main.add(cancelButton);
        return main;
    }

    private static MultilineLabelPane createTopLabel() {
        // Starts with empty text; the real title arrives in lookAndFeelUpdated.
        MultilineLabelPane labelPane = new SchwabMultilineLabelPane("", false, 0.09f);
        labelPane.setFontSettings(FontSettings.CHARLES_MODERN_LIGHT_FONT_SETTINGS);
        return labelPane;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        topLabel.setText(LOG_IN_WITH_SCHWAB.getLocalized());
        centerLabel.setText(ONE_COMPANY.getLocalized());
        loginButton.setText(LOGIN.getLocalized());
        cancelButton.setText(CANCEL.getLocalized());
    }
}
