/*
 * Builds the panel shown while updates install. It has an indeterminate progress bar and a
 * centered status label, and below them a warning area that only appears once a non-empty warning
 * is set. At the bottom is a technical-support block with the phone number taken from the startup
 * manager. The constructor creates every child before `initLayout` places them. After that,
 * callers change the status through the label from `getStatusLabel` and show or clear the warning
 * with `setWarning`.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.controls.SchwabSuitLabel;
import com.fenvetro.suit.ui.controls.SchwabSuitProgressBar;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.AbstractSeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.plaf.ProgressBarUI;

import org.jetbrains.annotations.Nullable;

public class UpdateProgressPanel extends JPanel {
    /**
     * Given in scheme units and converted by `getFSinPixels`; it sets only the top border, while
     * the other three sides use `Spacing.MEDIUM`.
     */
    private static final float TOP_INSET = 23.3f;

    private final SuitStartupManager startupManager;
    private final SchwabUIScheme uiScheme;

    private final JProgressBar progressBar;
    private final JLabel statusLabel;
    private final LazyWarningHolderPanel warningHolderPanel;

    public UpdateProgressPanel(SuitStartupManager startupManager) {
        super(new BorderLayout());
        setOpaque(false);

        this.startupManager = startupManager;
        this.uiScheme = SchwabUIScheme.getInstance();
        this.progressBar = createProgressBar();
        this.statusLabel = createLabel(UpdateFrame.TEXT_INSTALLING_UPDATES);
        // `updateProgressBar` reads the bar's current UI, so it must run after `createProgressBar`
        // has assigned the field.
        updateProgressBar();
        this.warningHolderPanel = new LazyWarningHolderPanel();

        // `initLayout` adds `progressBar`, `statusLabel` and `warningHolderPanel` into child
        // panels and reads `startupManager`, so each field has to be assigned before it runs.
        initLayout(); // Must be invoked after all initialization!
    }

    private void initLayout() {
        int topInset = uiScheme.getFSinPixels(TOP_INSET);
        int inset = uiScheme.getFSinPixels(Spacing.MEDIUM.fs());
        setBorder(BorderFactory.createEmptyBorder(topInset, inset, inset, inset));

        add(createCenterPanel(), BorderLayout.CENTER);
        // In `BorderLayout` the center stack takes the remaining space and the support block is
        // pinned to the bottom edge.
        add(createTechSupportPanel(startupManager.getTechSupportPhone()), BorderLayout.SOUTH);
    }

    // --------------------- Local initialization ---------------------

    private JPanel createCenterPanel() {
        int gap = uiScheme.getFSinPixels(Spacing.MEDIUM.fs());

        // `VerticalLineLayout` stacks children in the order they are added, with `gap` pixels
        // between them: progress bar, status, then warning holder.
        JPanel centerPanel = ControlsUtil.createPanel(new VerticalLineLayout(gap));
        centerPanel.add(progressBar);
        centerPanel.add(createStatusPanel());
        centerPanel.add(warningHolderPanel);

        return centerPanel;
    }

    /**
     * The label gets its own wrapper whose layout uses zero gap and centered horizontal alignment,
     * so the status text is centered under the bar.
     */
    private JPanel createStatusPanel() {
        JPanel statusPanel = ControlsUtil.createPanel(new VerticalLineLayout(0,
                VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        statusPanel.add(statusLabel);

        return statusPanel;
    }

    private JPanel createTechSupportPanel(String techSupportPhone) {
        // A 0.5-unit gap separates the secondary caption line from the phone number line beneath
        // it.
        int gap = uiScheme.getFSinPixels(0.5f);

        JPanel techSupportPanel = ControlsUtil.createPanel(new VerticalLineLayout(gap,
                VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));

        techSupportPanel.add(new SchwabSuitLabel(SchwabSuitLabel.Type.SECONDARY, UpdateFrame.TEXT_TECHNICAL_SUPPORT));
        techSupportPanel.add(new SchwabSuitLabel(techSupportPhone));

        return techSupportPanel;
    }
    // --------------------- Local initialization ---------------------

    // --------------------- Factory methods ---------------------

    private static JProgressBar createProgressBar() {
        SchwabSuitProgressBar progressBar = new SchwabSuitProgressBar(0, 100);
        // The bar is indeterminate, so it animates without a value, and the 0 to 100 range does
        // not apply while it stays that way.
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    private static JLabel createLabel(String text) {
        return new SchwabSuitLabel(text);
    }
    // --------------------- Factory methods ---------------------

    private void updateProgressBar() {
        // Let the Seahorse UI refresh its animation timer state after creation.
        ProgressBarUI ui = progressBar.getUI();
        // The timer refresh is specific to the Seahorse UI, so the call is skipped when the bar
        // has any other UI delegate.
        if (ui instanceof AbstractSeahorseProgressBarUI) {
            ((AbstractSeahorseProgressBarUI)ui).updateTimerEnabled();
        }
    }

    /**
     * No status setter exists here, so callers change the text on the returned label directly.
     */
    public JLabel getStatusLabel() {
        return statusLabel;
    }

    public void setWarning(String text) {
        // `text` must not be null, because the holder calls `isEmpty` on it. An empty string hides
        // the warning.
        warningHolderPanel.setWarning(text);
    }
    //--------------------- Inner classes ---------------------

    private class LazyWarningHolderPanel extends JPanel {
        /*
         * Holds a single warning area whose content is created lazily on first show;
         * an empty text hides it again.
         * */

        @Nullable
        private UpdateWarnIconPanel content;

        /**
         * Even before any warning exists, this empty panel still takes the size of its border
         * (small top, extra-small right) in the center stack.
         */
        public LazyWarningHolderPanel() {
            super(new BorderLayout());
            setOpaque(false);

            int topMargin = uiScheme.getFSinPixels(Spacing.SMALL.fs());
            int rightMargin = uiScheme.getFSinPixels(Spacing.XS.fs());
            setBorder(BorderFactory.createEmptyBorder(topMargin, 0, 0, rightMargin));
        }

        private UpdateWarnIconPanel createContent() {
            UpdateWarnIconPanel content = new UpdateWarnIconPanel();
            // Placed in `CENTER`; this runs at most once per holder because `showWarning` caches
            // the result in `content`.
            add(content, BorderLayout.CENTER);
            return content;
        }

        private void showWarning(String text) {
            // The content is built only on the first non-empty warning, and every later warning
            // reuses that same instance.
            if (content == null) {
                content = createContent();
            }
            // Visibility is restored on every show because an earlier `hideWarning` may have
            // hidden the reused content.
            content.setVisible(true);
            content.setText(text);
        }

        private void hideWarning() {
            // Hiding before any warning was shown does nothing, because no content exists yet.
            if (content != null) {
                content.setVisible(false);
            }
        }

        public void setWarning(String text) {
            // For example, `setWarning("A")` creates and shows the content, `setWarning("")` hides
            // it, and `setWarning("B")` shows the same content again with the new text.
            if (!text.isEmpty()) {
                showWarning(text);
            } else {
                hideWarning();
            }
        }
    }
}
