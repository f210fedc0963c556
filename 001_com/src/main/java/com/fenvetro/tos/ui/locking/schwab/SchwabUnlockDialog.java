/*
 * Shows the unlock flow as a modal, undecorated dialog and carries out the outcomes the controller
 * reports through UnlockCallback. The dialog is added as a UILocker exclusion while it is open and
 * removed once it closes. It holds a close button, the LmsUnlockPanel and a technical support
 * line. Each outcome is deferred with Threads.invokeLater and closes the dialog: unlock releases
 * the UI lock first, while quit and restart close or restart the application after closing.
 * closeDialog disposes the browser panel together with the dialog.
 */
package com.fenvetro.tos.ui.locking.schwab;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseLAFSupport;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

public class SchwabUnlockDialog extends JDialog implements UnlockCallback {

    private static final SimpleBackgroundPanelResourceGetter ROOT_PANEL_COLOR_SCHEME = new SimpleBackgroundPanelResourceGetter(ColorKey.D_115, ColorKey.B_252);
    private static final SimpleColorGetter ROOT_PANEL_BORDER_COLOR_SCHEME = new SimpleColorGetter(ColorKey.D_108, ColorKey.B_205);

    private static final String TECHNICAL_SUPPORT = LocalizerHook.getString_u("userbase.locking.schwab.SchwabUnlockDialog.TechnicalSupport",
            "For technical support call: %s");

    private static final Logging log = Logging.getLogging(SchwabUnlockDialog.class);

    private final ContextDescriptor cd;
    private final LmsUnlockPanel lmsLoginPanel;

    public SchwabUnlockDialog(ContextDescriptor cd, OAuthParameters oAuthParams) {
        this.cd = cd;
        setModal(true);
        setUndecorated(true);
        // Registered as an exclusion of the UI lock; the windowClosed listener below removes it
        // again.
        UILocker.lookup(cd).addExclusion(this);

        // create components
        CustomPanel rootPanel = new CustomPanel();
        setContentPane(rootPanel);

        // set layout
        rootPanel.setLayout(new BorderLayout());

        // set borders
        rootPanel.setBorder(new SeahorseLineBorder(0.1F, ROOT_PANEL_BORDER_COLOR_SCHEME));

        // set colors
        rootPanel.setColorSchemeGetter(ROOT_PANEL_COLOR_SCHEME);

        // create and layout header panel
        CustomPanel headerPanel = new CustomPanel();
        headerPanel.setLayout(new SeahorseHorizontalLineLayout(0F, HorizontalAlign.RIGHT));
        headerPanel.setBorder(new SeahorseEmptyBorder(0F, 0F, 0F, 0.3F));
        IconButton closeButton = new IconButton(IconFontCharacter.CLOSE);
        // The close button runs the same teardown as cancel, but directly, without invokeLater and
        // without any callback.
        closeButton.addActionListener(e -> closeDialog());
        headerPanel.add(closeButton);
        rootPanel.add(headerPanel, BorderLayout.NORTH);

        // The dialog is its own UnlockCallback. The panel sends its token request here, while this
        // constructor is still running.
        lmsLoginPanel = new LmsUnlockPanel(cd, oAuthParams, this);
        rootPanel.add(lmsLoginPanel, BorderLayout.CENTER);

        AbstractStartOptionsManager optionsManager = new UserStartOptionsManager();
        // Property files are loaded first so the technical support phone can be read; the number
        // fills the %s of the localized text.
        optionsManager.loadPropertyFiles();
        CustomLabel techSupportLabel = new CustomLabel(String.format(TECHNICAL_SUPPORT, optionsManager.getTechSupportPhone()),
                SwingConstants.CENTER);
        techSupportLabel.setBorder(new SeahorseEmptyBorder(0f, 0f, 2f, 0f));
        rootPanel.add(techSupportLabel, BorderLayout.SOUTH);
        // limit scaling for this dialog to LARGE
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        // Compares regular font sizes. Above LARGE, the whole tree is restyled with the same
        // palette, control sizes and font options but ScaleScheme.LARGE. At or below LARGE, the
        // current look and feel stays.
        if (laf.getSettings().getScaleScheme().getRegularFontSize() > ScaleScheme.LARGE.getRegularFontSize()) {
            SeahorseLookAndFeelSettings settings = new SeahorseLookAndFeelSettings(laf.getColorPalette(), laf.getSettings().getControlsSizeScheme(), ScaleScheme.LARGE, laf.getSettings().isUseSystemFonts(), laf.getSettings().isEnglishLanguage());
            SeahorseLAFSupport.overrideLAFOnTree(rootPanel, new SeahorseLookAndFeel(settings));
        }

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose, so every path through closeDialog removes the
                // exclusion.
                UILocker.lookup(cd).removeExclusion(SchwabUnlockDialog.this);
            }
        });
        setSize(400, 350);
    }

    @Override
    public void unlock() {
        log.info("SchwabUnlockDialog.unlock");
        // The UI lock is released before the dialog closes.
        Threads.invokeLater(() -> {
            UILocker.lookup(cd).unlock();
            closeDialog();
        });
    }

    @Override
    public void cancel() {
        log.info("SchwabUnlockDialog.cancel");
        // cancel only closes the dialog; the UI lock stays in place.
        Threads.invokeLater(this::closeDialog);
    }

    @Override
    public void quit() {
        log.info("SchwabUnlockDialog.quit");
        Threads.invokeLater(() -> {
            // Closing first also disposes the browser before the application shuts down.
            closeDialog();
            DesktopUtils.closeApplication(cd);
        });
    }

    @Override
    public void restart() {
        log.info("SchwabUnlockDialog.restart");
        Threads.invokeLater(() -> {
            // Same order as quit: the dialog and browser are disposed before the restart.
            closeDialog();
            DesktopUtils.restartApplication(cd);
        });
    }

    private void closeDialog() {
        // Hides the dialog, then disposes the browser panel and finally the dialog itself, which
        // triggers windowClosed.
        setVisible(false);
        lmsLoginPanel.dispose();
        dispose();
    }
}
