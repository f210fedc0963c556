/*
 * Builds a login progress panel. A progress bar sits above a stage label and a cancel button, and
 * a tech-support panel is pinned to the bottom. setProgress scales a fraction onto the bar's
 * range, sets the stage text with a trailing ellipsis and hides the cancel button.
 * showCancelButton reveals the button and fills the bar. Because setProgress hides the button
 * again, a later progress update undoes showCancelButton. The cancel text is applied only in
 * lookAndFeelUpdated.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.SeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabButton;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabProgressBar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.LoginDialogModel;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.views.LoadingView;
import com.fenvetro.tos.ui.user.login.views.TechSupportPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.plaf.ProgressBarUI;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class SchwabLoadingView extends CustomPanel implements LAFAware {

    /**
     * Top inset is a fixed value rather than one of the Spacing scale steps used for the other
     * sides.
     */
    private static final float TOP_INSET = 23.3f;

    private final JProgressBar progressBar;
    private final JLabel infoLabel;
    private final JButton cancelButton;

    public SchwabLoadingView(
        AbstractStartOptionsManager cfg,
        @SuppressWarnings("UnusedParameters") LoginDialogModel model
    ) {
        super(new BorderLayout());

        progressBar = UIName.set(createProgressBar(), "SchwabLoadingView.1");
        infoLabel = UIName.set(createLabel(), "SchwabLoadingView.2");
        cancelButton = UIName.set(createCancelButton(), "SchwabLoadingView.3");

        // The phone goes straight into the tech-support panel; this view keeps no copy of it.
        initLayout(cfg.getTechSupportPhone());
    }

    private void initLayout(String techSupportPhone) {
        CustomPanel techSupportPanel = UIName.set(new TechSupportPanel(techSupportPhone), "SchwabLoadingView.4");

        setBorder(new SeahorseEmptyBorder(
            TOP_INSET,
            Spacing.MEDIUM.fs(),
            Spacing.MEDIUM.fs(),
            Spacing.MEDIUM.fs()
        ));

        add(createCenterPanel(), BorderLayout.CENTER);

        add(techSupportPanel, BorderLayout.SOUTH);
    }

    private JPanel createCenterPanel() {
        // Top-aligned and horizontally centered, with an extra-large gap between the stage label
        // and the cancel button.
        JPanel infoPanel = new JPanel(new SeahorseVerticalLineLayout(
            Spacing.XL.fs(),
            VerticalLineLayout.VAlign.TOP,
            VerticalLineLayout.HAlign.CENTER
        ));

        infoPanel.add(infoLabel);
        infoPanel.add(cancelButton);

        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(Spacing.MEDIUM.fs()));

        panel.add(progressBar);
        panel.add(infoPanel);

        return panel;
    }

    private void updateLocalizableText() {
        cancelButton.setText(LoadingView.CANCEL.getLocalized());
    }

    /**
     * Only a SeahorseProgressBarUI gets its timer state refreshed; any other installed UI makes
     * this a no-op.
     */
    public void updateProgressBar() {
        ProgressBarUI ui = progressBar.getUI();

        if (ui instanceof SeahorseProgressBarUI) {
            ((SeahorseProgressBarUI) ui).updateTimerEnabled();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
    }

    public void setProgress(double progress, @Nullable String stage) {
        cancelButton.setVisible(false);
        // The fraction is multiplied by the bar maximum and rounded; with a maximum of 100,
        // progress 0.456 gives 45.6, which rounds to 46.
        progressBar.setValue((int) Math.round(progress * progressBar.getMaximum()));
        infoLabel.setText(prepareStageLabel(stage));
    }

    public void showCancelButton() {
        cancelButton.setVisible(true);
        // Fills the bar completely whenever the cancel button is revealed, whatever progress was
        // last shown.
        progressBar.setValue(progressBar.getMaximum());
    }

    public void setOnCancel(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(cancelButton, listener);
    }

    private static SchwabProgressBar createProgressBar() {
        return new SchwabProgressBar(0, 0, 100);
    }

    private static JLabel createLabel() {
        return new SchwabLabel();
    }

    private static JButton createCancelButton() {
        return new SchwabButton(SchwabButton.Type.SECONDARY);
    }

    @NonNls
    @Nullable
    private static String prepareStageLabel(@Nullable String text) {
        // Null stays null. Text already ending in three dots or the single ellipsis character is
        // kept as is; anything else gets an ellipsis character appended, so "Connecting" becomes
        // "Connecting…" while "Loading..." is unchanged.
        return text != null && !text.endsWith("...") && !text.endsWith("\u2026") ? text + "\u2026" : text;
    }
}
