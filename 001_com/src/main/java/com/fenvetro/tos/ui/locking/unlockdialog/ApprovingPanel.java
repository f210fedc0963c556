/*
 * Shows an indeterminate progress bar and a waiting message while a secondary approval is pending,
 * with one Cancel button in the inherited right-hand button row. Pressing Cancel tells the
 * UnlockController to cancel, then leaves the button disabled with a canceling label. enableButton
 * is the only call that returns it to the usable Cancel state, so whoever owns this panel must
 * invoke it once the cancel has been handled.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

class ApprovingPanel extends ContentPanel {

    private static final String WAITING_FOR_SECONDARY_APPROVAL = LocalizerHook.getString_u("userbase.locking.ApprovingContentPanel.WaitingForSecondaryApproval", "Waiting for secondary approval…");
    private static final String CANCEL = LocalizerHook.getString_u("userbase.locking.ApprovingContentPanel.Cancel", "Cancel");
    private static final String CANCELING = LocalizerHook.getString_u("userbase.locking.ApprovingContentPanel.Canceling", "Canceling…");
    private static final SimpleForegroundLabelResourceGetter LABEL_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_206);

    /**
     * ErrorPanelView applies this same size scheme, so both pages get identical layout sizing.
     */
    static final SimpleLayoutSizeSchemeGetter FIXED_HEIGHT_SIZE_SCHEME = new SimpleLayoutSizeSchemeGetter(null, 23f);

    private final UnlockController controller;
    private final JButton cancelButton;

    ApprovingPanel(UnlockController controller) {
        this.controller = controller;
        setLayoutSizeSchemeGetter(FIXED_HEIGHT_SIZE_SCHEME);
        mainPanel.setLayout(new SingleComponentInCenterLayout());

        // The wrapper takes PasswordCheckingPanel's fixed-width scheme so the progress bar and
        // label match the password field's width, and mainPanel's centering layout places this
        // single wrapper in the middle.
        CustomPanel wrapperPanel = new CustomPanel(new SeahorseVerticalLineLayout(1));
        wrapperPanel.setLayoutSizeSchemeGetter(PasswordCheckingPanel.FIXED_WIDTH_SIZE_SCHEME);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        wrapperPanel.add(progressBar);

        CustomLabel secondLabel = new CustomLabel(WAITING_FOR_SECONDARY_APPROVAL);
        secondLabel.setHorizontalAlignment(SwingConstants.CENTER);
        secondLabel.setColorSchemeGetter(LABEL_COLOR_SCHEME);
        wrapperPanel.add(secondLabel);
        mainPanel.add(wrapperPanel);

        cancelButton = new JButton(CANCEL);
        cancelButton.addActionListener(e -> onCancel());
        addRightButtons(cancelButton);
    }

    /**
     * The controller is notified first, then the button is locked, so further clicks cannot
     * request cancellation again until enableButton runs.
     */
    private void onCancel() {
        controller.cancelApproving();
        cancelButton.setEnabled(false);
        cancelButton.setText(CANCELING);
    }

    void enableButton() {
        cancelButton.setEnabled(true);
        cancelButton.setText(CANCEL);
    }

} // End of ApprovingPanel class
