/*
 * Shows login progress as a progress bar above a stage text and a cancel button, with the
 * tech-support caption and phone pinned to the bottom. Callers switch between two states:
 * setProgress hides the cancel button and moves the bar, and showCancelButton shows the button and
 * fills the bar. lookAndFeelUpdated fills in the localized texts and sets the bar's pixel height
 * for the current look and feel. Until it runs, the cancel button and the tech-support caption
 * have no text. The phone number is fixed at construction.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.SeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ProgressBarUI;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Seahorse login dialog loading view.
 */
public class LoadingView extends CustomPanel implements LAFAware {

    public static final float HEIGHT_FS = 28.25f;
    /**
     * Bar height as a font size, converted to pixels in lookAndFeelUpdated.
     */
    public static final float PROGRESS_BAR_HEIGHT_FS = 2.0f;

    public static final LocalizableString CANCEL =
        new LocalizableString("userbase.login.views.LoadingView.Cancel", "Cancel");

    private final JProgressBar progressBar;
    private final JLabel infoLabel;
    private final JButton cancelButton;
    private final JLabel techSupportLabel;

    public LoadingView(@NotNull AbstractStartOptionsManager cfg) {
        setLayout(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(2.0f));
        setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        // Each instance gets its own size getter, built from HEIGHT_FS.
        setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, HEIGHT_FS));

        progressBar = UIName.set(createProgressBar(), "LoadingView.1");
        infoLabel = UIName.set(createInfoLabel(), "LoadingView.2");
        cancelButton = UIName.set(createCancelButton(), "LoadingView.3");
        techSupportLabel = UIName.set(createTechSupportLabel(), "LoadingView.4");
        // Not kept in a field because its text is set once here and never changes.
        JLabel techSupportPhoneLabel = UIName.set(createTechSupportPhoneLabel(cfg.getTechSupportPhone()),
            "LoadingView.5");

        // Stacks the bar, stage text and cancel button with no extra spacing; the border adds room
        // above the bar.
        CustomPanel topPanel = new CustomPanel(new SeahorseVerticalLineLayout(0));
        topPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        topPanel.setBorder(new SeahorseEmptyBorder(7.0f, 0, 0, 0));

        topPanel.add(progressBar);
        topPanel.add(infoLabel);
        topPanel.add(cancelButton);

        CustomPanel bottomPanel = new CustomPanel();
        bottomPanel.setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
        // BoxLayout needs the panel it lays out, so the panel is created first and the layout set
        // afterwards. On PAGE_AXIS, the labels' alignmentX of 0.5 centers them horizontally.
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
        topPanel.setBorder(new SeahorseEmptyBorder(7.0f, 0, 0, 0));

        bottomPanel.add(techSupportLabel);
        bottomPanel.add(techSupportPhoneLabel);

        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Updates progress-bar timer if needed.
     */
    public void updateProgressBar() {
        // Only the Seahorse progress bar UI has a timer to update; with any other UI installed
        // this does nothing.
        ProgressBarUI ui = progressBar.getUI();
        if (ui instanceof SeahorseProgressBarUI) {
            ((SeahorseProgressBarUI) ui).updateTimerEnabled();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        cancelButton.setText(CANCEL.getLocalized());
        techSupportLabel.setText(TechSupportPanel.TECHNICAL_SUPPORT.getLocalized());

        // Recomputes the height from PROGRESS_BAR_HEIGHT_FS for the current look and feel and
        // keeps the current preferred width. After setPreferredSize, both values stay fixed until
        // the next update.
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        Dimension preferredSize = progressBar.getPreferredSize();
        preferredSize.height = fontSizeResolver.convertFontSizeToPixels(PROGRESS_BAR_HEIGHT_FS);
        progressBar.setPreferredSize(preferredSize);
    }

    /**
     * Sets stage information.
     *
     * @param progress value from range [0, 1].
     * @param stage    displayed stage text.
     */
    public void setProgress(double progress, @Nullable String stage) {
        // Every progress update hides the cancel button again, even after showCancelButton.
        cancelButton.setVisible(false);
        // Scales progress to the bar's range: with a maximum of 100, 0.456 becomes round(45.6) =
        // 46. The default model clamps values outside 0..100, so out-of-range progress pins the
        // bar at one end.
        progressBar.setValue((int)Math.round(progress * progressBar.getMaximum()));
        infoLabel.setText(prepareStageLabel(stage));
    }

    /**
     * Shows cancel button.
     */
    public void showCancelButton() {
        cancelButton.setVisible(true);
        // Sets the bar to its maximum, 100, whatever progress was shown before.
        progressBar.setValue(progressBar.getMaximum());
    }

    /**
     * Sets action-listener to be triggered on cancel button click.
     *
     * @param listener cancel button action-listener.
     */
    public void setOnCancel(@Nullable ActionListener listener) {
        LoginDialogUtils.setOnButtonClick(cancelButton, listener);
    }

    /**
     * Creates progress bar on the top of center panel.
     *
     * @return component.
     */
    @NotNull
    private static JProgressBar createProgressBar() {
        // setProgress scales its [0, 1] fraction into this 0..100 range; the default border is
        // removed.
        JProgressBar progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
        progressBar.setAlignmentX(0.5f);
        progressBar.setBorder(null);
        return progressBar;
    }

    /**
     * Creates information label on the center of center panel.
     *
     * @return component.
     */
    @NonNls
    @NotNull
    private static JLabel createInfoLabel() {
        CustomLabel label = new CustomLabel();
        label.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        label.setColorSchemeGetter(LoginColorScheme.MAIN_LABEL_COLOR_GETTER);
        label.setAlignmentX(0.5f);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(new SeahorseEmptyBorder(1.0f));
        return label;
    }

    /**
     * Creates Cancel button on the bottom of center panel.
     *
     * @return component.
     */
    @NotNull
    private static JButton createCancelButton() {
        CustomButton button = new CustomButton();
        button.setColorSchemeGetter(LoginColorScheme.BUTTON_COLOR_GETTER);
        button.setAlignmentX(0.5f);
        return button;
    }

    /**
     * Creates label above Technical Support phone label.
     *
     * @return component.
     */
    @NotNull
    private static JLabel createTechSupportLabel() {
        CustomLabel label = new CustomLabel();
        label.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        label.setColorSchemeGetter(LoginColorScheme.TECH_SUPPORT_LABEL_COLOR_GETTER);
        label.setAlignmentX(0.5f);
        return label;
    }

    /**
     * Creates Technical Support phone label.
     *
     * @return component.
     */
    @NotNull
    private static JLabel createTechSupportPhoneLabel(@NotNull String text) {
        CustomLabel label = new CustomLabel(text);
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        label.setColorSchemeGetter(LoginColorScheme.TECH_SUPPORT_LABEL_COLOR_GETTER);
        label.setAlignmentX(0.5f);
        return label;
    }

    /**
     * Ensures that stage label ends with ellipsis.
     *
     * @param text source stage text.
     * @return processed text.
     */
    @Nullable
    @NonNls
    private static String prepareStageLabel(@Nullable String text) {
        // Stage texts that already end in three dots or a single ellipsis character pass through
        // unchanged, as does null. Any other text gets one ellipsis appended, so "Connecting"
        // becomes "Connecting…" while "Loading..." stays as it is.
        if ((text == null) || text.endsWith("...") || text.endsWith("\u2026")) return text;
        return text + "\u2026";
    }

}
