/*
 * Shows a modal warning that the screen resolution is too low, with a do-not-show-again checkbox
 * and Continue and Quit buttons. showAndWait builds and shows the dialog inside
 * StartupUtils.getAndWait. Because the dialog is modal, setVisible(true) blocks until a button or
 * the close control disposes it. The checkbox state and the continued flag are then copied into an
 * immutable Result. Only the Continue button sets continued, so Quit and closing the window both
 * report continued as false.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public class InvalidScreenResolutionDialog extends JDialog {

    private static final long serialVersionUID = -1279745812935059980L;

    private static final LocalizableString TEXT = new LocalizableString(
        "userbase.dialogs.InvalidScreenResolutionDialog.Text",
        "thinkorswim application is designed to run with 1024x600 screen\n" +
            "resolution. Your screen resolution is lower than this value.\n" +
            "Please, quit application, change your screen resolution and restart\n" +
            "application. If you don't know how to change screen resolution call\n" +
            "thinkorswim technical support.");
    private static final LocalizableString DONT_SHOW = new LocalizableString(
        "userbase.dialogs.InvalidScreenResolutionDialog.DontShow",
        "Do not show this message in the future");
    private static final LocalizableString QUIT = new LocalizableString(
        "userbase.dialogs.InvalidScreenResolutionDialog.Quit",
        "Quit (recommended)");
    private static final LocalizableString CONTINUE = new LocalizableString(
        "userbase.dialogs.InvalidScreenResolutionDialog.Continue",
        "Continue");
    private static final LocalizableString TITLE = new LocalizableString(
        "userbase.dialogs.InvalidScreenResolutionDialog.Title",
        "Invalid screen resolution");

    /**
     * Field initializers run before the constructor body, so these two components already exist
     * when the constructor styles them.
     */
    private final JTextArea detailsText = UIName.set(createDetailsText(), "InvalidScreenResolutionDialog.1");
    private final CustomCheckBox notShowAgainCheckBox = UIName.set(new CustomCheckBox(), "InvalidScreenResolutionDialog.2");
    private final JButton quitButton;
    private final JButton continueButton;

    /**
     * Starts false and is set only by the Continue handler; it is read after the dialog is
     * disposed.
     */
    private boolean continued;

    private InvalidScreenResolutionDialog() {
        notShowAgainCheckBox.setColorSchemeGetter(LoginColorScheme.RADIO_BUTTON_COLOR_GETTER);
        // The buttons are built in the constructor because their click handlers capture this
        // dialog.
        quitButton = UIName.set(createQuitButton(), "InvalidScreenResolutionDialog.3");
        continueButton = UIName.set(createContinueButton(), "InvalidScreenResolutionDialog.4");

        JPanel contentPanel = UIName.set(createContentPanel(), "InvalidScreenResolutionDialog.5");

        // The text must be set before the preferred size is calculated below, since that size is
        // measured from the current content.
        detailsText.setText(TEXT.getLocalized());
        notShowAgainCheckBox.setText(DONT_SHOW.getLocalized());

        quitButton.setText(QUIT.getLocalized());
        continueButton.setText(CONTINUE.getLocalized());

        getRootPane().setContentPane(contentPanel);
        // Closing through the window control disposes the dialog without touching continued, so it
        // counts as not continued.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(TITLE.getLocalized());
        setIconImages(DetachedFrame.getTitleImages(null));
        setResizable(false);
        // Modality must be set before setVisible is called in showAndWait, so that call blocks
        // until the dialog is disposed.
        setModal(true);

        // An empty calculated size leaves the text area's default preferred size in place.
        Dimension preferredSize = LoginDialogUtils.MultilinePreferredSize.calculate(detailsText);
        if (!LoginDialogUtils.MultilinePreferredSize.isEmpty(preferredSize)) {
            detailsText.setPreferredSize(preferredSize);
        }
        // pack runs after the preferred size is set so the layout uses it; a null argument to
        // setLocationRelativeTo centres the dialog on screen.
        pack();
        setLocationRelativeTo(null);
    }

    @NotNull
    public static Result showAndWait() {
        return StartupUtils.getAndWait(() -> {
            InvalidScreenResolutionDialog dialog = new InvalidScreenResolutionDialog();
            dialog.setVisible(true);
            return dialog.getResult();
        });
    }

    @NotNull
    private static JTextArea createDetailsText() {
        MultilineLabel label = new MultilineLabel();
        label.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        label.setComponentColorSchemeGetter(LoginColorScheme.LABEL_COLOR_GETTER);

        return label;
    }

    @NotNull
    private JButton createQuitButton() {
        CustomButton button = new CustomButton();
        button.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);
        // Quit only disposes, leaving continued false.
        LoginDialogUtils.setOnButtonClick(button, ignore -> this.dispose());

        return button;
    }

    @NotNull
    private JButton createContinueButton() {
        CustomButton button = new CustomButton();
        button.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);
        LoginDialogUtils.setOnButtonClick(button, ignore -> {
            // The flag is set before dispose so it already holds when the blocked setVisible call
            // returns.
            this.continued = true;
            this.dispose();
        });

        return button;
    }

    @NotNull
    private JPanel createContentPanel() {
        CustomPanel panel = new CustomPanel(new SeahorseVerticalLineLayout(1));
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        panel.add(detailsText);
        panel.add(notShowAgainCheckBox);
        panel.add(createButtonsPanel());

        panel.setBorder(new SeahorseEmptyBorder(1.5f, 1f, 1.5f, 1f));

        return panel;
    }

    @NotNull
    private JPanel createButtonsPanel() {
        // Buttons are right-aligned, with Continue added before Quit.
        CustomPanel panel = new CustomPanel(new HorizontalLineLayout(0, HorizontalAlign.RIGHT));
        panel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);

        panel.add(continueButton);
        panel.add(quitButton);

        return panel;
    }

    @NotNull
    private Result getResult() {
        // Reads the checkbox and the flag after the modal dialog has closed, so the values are the
        // user's final choice.
        return new ResultImpl(notShowAgainCheckBox.isSelected(), continued);
    }

    public interface Result {
        boolean isDoNotShowAgain();

        boolean isContinued();
    }

    /**
     * Immutable snapshot of the two choices, so later changes to the dialog's components cannot
     * alter the result.
     */
    private static class ResultImpl implements Result {
        private final boolean doNotShowAgain;
        private final boolean continued;

        ResultImpl(boolean doNotShowAgain, boolean continued) {
            this.doNotShowAgain = doNotShowAgain;
            this.continued = continued;
        }

        @Override
        public boolean isDoNotShowAgain() {
            return doNotShowAgain;
        }

        @Override
        public boolean isContinued() {
            return continued;
        }
    }
}
