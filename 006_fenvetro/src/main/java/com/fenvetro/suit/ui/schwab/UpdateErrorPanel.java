/*
 * Builds the Swing panel shown when an update fails. It stacks, top to bottom, an error message,
 * fixed help paragraphs, an editable proxy combo box, a support-phone line and a retry button. The
 * constructor creates the controls, lays them out, then sets the message from errorType, which
 * starts as COULD_NOT_CONNECT. Callers change the message with setErrorType, attach retry
 * behaviour with addRetryActionListener, and preselect a proxy with setSelectedItem. The combo box
 * works on the model the caller passes in. The button and combo box use the blue style for OAuth
 * logins and the green style otherwise.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.jnlp.utils.UpdateErrorType;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.controls.SchwabSuitButton;
import com.fenvetro.suit.ui.controls.SchwabSuitComboBox;
import com.fenvetro.suit.ui.controls.SchwabSuitLabel;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UpdateErrorPanel extends JPanel {
    /**
     * Message used only for CERT_NOT_TRUSTED; every other error type shows
     * UpdateFrame.PROBLEMS_TEXT_1. The key lookup runs once, when the class loads.
     */
    private static final String CERT_NOT_TRUSTED_ERROR = Utils.getString_u(
        "suit.ui.UpdateErrorPanel.CertNotTrustedError",
        "The server certificate is not trusted");

    private final SuitStartupManager startupManager;
    private final LoginStyle loginStyle;
    private final SchwabUIScheme uiScheme;

    private final JLabel errorLabel;
    private final JComboBox<String> proxyComboBox;
    private final JButton retryButton;

    /**
     * The default gives the label a message before any setErrorType call.
     */
    private UpdateErrorType errorType = UpdateErrorType.COULD_NOT_CONNECT;

    public UpdateErrorPanel(SuitStartupManager startupManager, LoginStyle loginStyle, ComboBoxModel<String> proxyComboBoxModel) {
        super(new BorderLayout());
        setOpaque(false);
        this.startupManager = startupManager;
        this.loginStyle = loginStyle;
        uiScheme = SchwabUIScheme.getInstance();

        // The label starts empty, and updateErrorLabel at the end of the constructor fills it in.
        errorLabel = createErrorLabel("");
        proxyComboBox = createProxyComboBox(proxyComboBoxModel);
        retryButton = createRetryButton();

        // createCenterPanel adds errorLabel, proxyComboBox and retryButton, so all three must be
        // assigned before this call.
        initLayout();
        updateErrorLabel();
    }

    private void initLayout() {
        // The top padding uses LARGE spacing while the other three sides use MEDIUM. Both go
        // through getFSinPixels, so they scale with the UI scheme.
        int topInset = uiScheme.getFSinPixels(Spacing.LARGE.fs());
        int inset = uiScheme.getFSinPixels(Spacing.MEDIUM.fs());
        setBorder(BorderFactory.createEmptyBorder(
            topInset,
            inset, inset, inset));

        add(createCenterPanel(), BorderLayout.CENTER);
    }

    private JPanel createCenterPanel() {
        JPanel centerPanel = ControlsUtil.createPanel(new VerticalLineLayout());
        // paragraphGap separates help blocks, labelControlGap separates a heading from the line or
        // control that follows it, and retryButtonGap sets the button apart at the bottom.
        int paragraphGap = uiScheme.getFSinPixels(Spacing.LARGE.fs());
        int retryButtonGap = uiScheme.getFSinPixels(Spacing.XXXL.fs());
        int labelControlGap = uiScheme.getFSinPixels(0.5F);

        centerPanel.add(errorLabel);
        centerPanel.add(Box.createVerticalStrut(paragraphGap));
        centerPanel.add(createLabel(UpdateFrame.PROBLEMS_TEXT_3));

        centerPanel.add(Box.createVerticalStrut(labelControlGap));
        centerPanel.add(createLabel(UpdateFrame.PROBLEMS_TEXT_4));

        centerPanel.add(Box.createVerticalStrut(paragraphGap));
        centerPanel.add(createLabel(UpdateFrame.PROXY_LABEL));

        centerPanel.add(Box.createVerticalStrut(labelControlGap));
        centerPanel.add(proxyComboBox);

        centerPanel.add(Box.createVerticalStrut(paragraphGap));
        centerPanel.add(createLabel(UpdateFrame.PROBLEMS_TEXT_5));

        centerPanel.add(Box.createVerticalStrut(labelControlGap));
        centerPanel.add(createLabel(UpdateFrame.PROBLEMS_TEXT_6));

        centerPanel.add(Box.createVerticalStrut(paragraphGap));
        centerPanel.add(createLabel(UpdateFrame.PROBLEMS_TEXT_7));

        centerPanel.add(Box.createVerticalStrut(labelControlGap));
        // PROBLEMS_TEXT_8 is used as a format string, with the startup manager's support phone as
        // its argument.
        String phoneText = String.format(UpdateFrame.PROBLEMS_TEXT_8, startupManager.getTechSupportPhone());
        centerPanel.add(createLabel(phoneText));

        centerPanel.add(Box.createVerticalStrut(retryButtonGap));
        centerPanel.add(retryButton);

        return centerPanel;
    }

    private JComboBox<String> createProxyComboBox(ComboBoxModel<String> model) {
        SchwabSuitComboBox.Type type = loginStyle.isOAuth() ? SchwabSuitComboBox.Type.PRIMARY_BLUE : SchwabSuitComboBox.Type.PRIMARY_GREEN;
        JComboBox<String> comboBox = new SchwabSuitComboBox<>(type, model);
        // Being editable lets the user type a proxy that is not in the model.
        comboBox.setEditable(true);
        return comboBox;
    }

    private JButton createRetryButton() {
        com.fenvetro.suit.ui.controls.SchwabSuitButton.Type type = loginStyle.isOAuth() ? com.fenvetro.suit.ui.controls.SchwabSuitButton.Type.PRIMARY_BLUE
            : com.fenvetro.suit.ui.controls.SchwabSuitButton.Type.PRIMARY_GREEN;
        return new SchwabSuitButton(type, UpdateFrame.BUTTON_TRY_AGAIN);
    }

    private static SchwabSuitLabel createLabel(String text) {
        return new SchwabSuitLabel(text);
    }

    /**
     * setErrorState marks this label apart from the plain help labels that createLabel builds.
     */
    private static SchwabSuitLabel createErrorLabel(String text) {
        SchwabSuitLabel label = createLabel(text);
        label.setErrorState(true);
        return label;
    }

    public UpdateErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(UpdateErrorType errorType) {
        this.errorType = errorType;
        // The label is refreshed on every set, so the shown text always matches the stored type.
        updateErrorLabel();
    }

    /**
     * Shows the error description matching the current error type.
     */
    public void updateErrorLabel() {
        // errorType must be non-null here, because switching on a null enum throws
        // NullPointerException; a setErrorType(null) call would fail at this point.
        switch (errorType) {
            case CERT_NOT_TRUSTED:
                errorLabel.setText(CERT_NOT_TRUSTED_ERROR);
                break;
            default:
                errorLabel.setText(UpdateFrame.PROBLEMS_TEXT_1);
                break;
        }
    }

    public void addRetryActionListener(ActionListener listener) {
        // Listeners accumulate, so every listener added here runs on each click.
        retryButton.addActionListener(listener);
    }

    public void setSelectedItem(String item) {
        // Because the combo box is editable, a string missing from the model is still accepted and
        // shown as the selection.
        proxyComboBox.setSelectedItem(item);
    }
}
