/*
 * Builds a login-failure panel with an error icon message, an explanatory paragraph, two stacked
 * primary buttons, and a tech-support panel pinned to the bottom. Both click listeners are passed
 * to the constructor and attached once, and the view keeps no other state. All visible text is
 * localized and set only in lookAndFeelUpdated, so the components stay blank until that call runs.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabMultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.user.login.dialogs.IconMessagePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class InvalidCredentialsMigrationView extends JPanel implements LAFAware {
    private static final LocalizableString ERROR_TEXT =
        new LocalizableString("userbase.login.views.InvalidCredentialsMigrationView.ErrorText", // NON-NLS
            "Invalid username or password");
    private static final LocalizableString SELECT_SCHWAB =
        new LocalizableString("userbase.login.views.InvalidCredentialsMigrationView.SelectSchwab", // NON-NLS
            "If your account has moved to Charles Schwab and you have already created a Schwab username and password, "
                + "select 'Go to Schwab' below.");
    private static final LocalizableString SCHWAB_LOGIN =
        new LocalizableString("userbase.login.views.InvalidCredentialsMigrationView.SchwabLogin", "Go to Schwab"); // NON-NLS

    private static final LocalizableString TDA_LOGIN =
        new LocalizableString("userbase.login.views.InvalidCredentialsMigrationView.TDALogin", "Retry"); // NON-NLS

    private final IconMessagePanel iconMessagePanel;
    private final MultilineLabelPane infoTextPane;
    private final JButton schwabLoginButton;
    private final JButton tdaLoginButton;

    public InvalidCredentialsMigrationView(
        String techSupportPhone, ActionListener schwabLoginActionListener, ActionListener tdaLoginActionListener
    ) {
        super(new BorderLayout());
        // Gives the whole view an outer margin of Spacing.MEDIUM on every side. The info paragraph
        // below adds Spacing.LARGE above and below itself and nothing at the sides.
        setBorder(new SeahorseEmptyBorder(Spacing.MEDIUM.fs()));

        JPanel topPanel = new JPanel(new VerticalLineLayout());
        iconMessagePanel = IconMessagePanel.createErrorPanel();
        topPanel.add(iconMessagePanel);

        infoTextPane = new SchwabMultilineLabelPane();
        infoTextPane.setBorder(new SeahorseEmptyBorder(Spacing.LARGE.fs(), 0, Spacing.LARGE.fs(), 0));
        topPanel.add(infoTextPane);

        // Stacks the buttons vertically with Spacing.MEDIUM between them. The order of the adds
        // below sets their on-screen order, with tdaLoginButton on top and the other button
        // beneath it.
        JPanel buttonsPanel = new JPanel(new SeahorseVerticalLineLayout(Spacing.MEDIUM.fs()));

        tdaLoginButton = createTdaLoginButton(tdaLoginActionListener);
        buttonsPanel.add(tdaLoginButton);

        schwabLoginButton = createSchwabLoginButton(schwabLoginActionListener);
        buttonsPanel.add(schwabLoginButton);

        topPanel.add(buttonsPanel);

        // NORTH keeps the message and buttons at the top, and TechSupportPanel, built from the
        // given phone, takes SOUTH; any extra height falls between them.
        add(topPanel, BorderLayout.NORTH);
        add(new TechSupportPanel(techSupportPhone), BorderLayout.SOUTH);
    }

    /**
     * Reads each localized string afresh, so calling it again after a language change updates all
     * four components.
     */
    private void updateLocalizableTextForComponents() {
        iconMessagePanel.setText(ERROR_TEXT.getLocalized());
        infoTextPane.setText(SELECT_SCHWAB.getLocalized());
        schwabLoginButton.setText(SCHWAB_LOGIN.getLocalized());
        tdaLoginButton.setText(TDA_LOGIN.getLocalized());
    }

    /**
     * Built like tdaLoginButton by createPrimaryButton; the two buttons differ only in their color
     * getter.
     */
    private static JButton createSchwabLoginButton(ActionListener schwabLoginActionListener) {
        SchwabButton schwabLoginButton = createPrimaryButton(schwabLoginActionListener);
        schwabLoginButton.setColorSchemeGetter(SchwabButtonDefaults.PRIMARY_BUTTON_COLOR_GETTER);
        return schwabLoginButton;
    }

    private static JButton createTdaLoginButton(ActionListener tdaLoginActionListener) {
        SchwabButton tdaLoginButton = createPrimaryButton(tdaLoginActionListener);
        tdaLoginButton.setColorSchemeGetter(SchwabButtonDefaults.PRIMARY_GREEN_BUTTON_COLOR_GETTER);
        return tdaLoginButton;
    }

    /**
     * Creates a PRIMARY-type button and adds the listener with addActionListener; nothing in this
     * class removes it, so it stays attached for the life of the button.
     */
    private static SchwabButton createPrimaryButton(ActionListener actionListener) {
        SchwabButton tdaLoginButton = new SchwabButton(SchwabButton.Type.PRIMARY);
        tdaLoginButton.addActionListener(actionListener);
        return tdaLoginButton;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableTextForComponents();
    }
}
