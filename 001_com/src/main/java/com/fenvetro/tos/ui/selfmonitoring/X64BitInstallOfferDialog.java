/*
 * Shows the dialog offered when the client runs out of memory and the 32-bit runtime keeps it from
 * raising its limit, and lets the user download the 64-bit installer. The constructor passes the
 * owner, the action and the title to the base dialog, then installs a content pane built from
 * three message labels and a green download button. The download button opens the installer URL
 * taken from the LowMemoryAction in the browser and closes the dialog. Cancel only closes it.
 */
package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class X64BitInstallOfferDialog extends AbstractLowMemoryActionDialog {

    /**
     * The user-facing texts come from LocalizerHook by key, with the English literal as the
     * fallback text.
     */
    private static final String TITLE =
        LocalizerHook.getString_u("userbase.selfmonitoring.X64BitInstallOfferDialog.Title",
            "Upgrade to x64 bit thinkorswim");
        private static final String DOWNLOAD_BUTTON_TEXT =
            LocalizerHook.getString_u("userbase.selfmonitoring.X64BitInstallOfferDialog.DownloadButtonText",
                "Download x64 thinkorswim");

    private static final String THINKORSWIM_IS_OUT_OF_MEMORY =
        LocalizerHook.getString_u("userbase.selfmonitoring.X64BitInstallOfferDialog.ThinkorswimIsOutOfMemory",
            "thinkorswim is out of memory and unable to increase limit");
    private static final String BECAUSE_YOU_RUN_OLD_X32_THINKORSWIM =
        LocalizerHook.getString_u("userbase.selfmonitoring.X64BitInstallOfferDialog.BecauseYouRunOldX32",
            "because you run old x32 thinkorswim");
    private static final String PLEASE_CONSIDER_UPDATING =
        LocalizerHook.getString_u("userbase.selfmonitoring.X64BitInstallOfferDialog.PleaseConsiderUpdating",
            "Please consider updating to x64 thinkorswim");

    /**
     * True only when all three checks hold: the OS is Windows, the running JRE is 32-bit and the
     * OS is 64-bit. For example, a 32-bit JRE on 32-bit Windows gives false, because there is
     * nothing to upgrade to. XmxIncreaseMemoryLimitDialog uses the same check to decide whether to
     * show its upgrade link.
     */
    static boolean canUpdateToX64BitVersion() {
        return Platform.getInstance().getOsType() == OsType.WINDOWS &&
            Platform.getInstance().getJREBitness() == PlatformBitness.X32 &&
            Platform.getInstance().getOSBitness() == PlatformBitness.X64;
    }

    public X64BitInstallOfferDialog(Window owner, LowMemoryAction action) {
        super(owner, action, TITLE);

        // The content pane is built only after the base constructor has run, so that the action it
        // reads is already in place.
        setContentPane(createContentPane());
    }

    protected Container createContentPane() {
        // An anonymous DialogContentPane whose instance initializer calls createContent(), so the
        // overridden createContentPanel and createOkButton below are used when the pane is
        // constructed. The OK and Cancel buttons therefore exist by the time the listeners are
        // attached.
        DialogContentPane contentPane = new DialogContentPane() {
            {
                createContent();
            }

            protected Component createContentPanel() {
                // The three labels are stacked vertically, one line each, inside the container gap
                // border.
                JPanel panel = UIName.set(new JPanel(new VerticalLineLayout()),
                    "X64BitInstallOfferDialog.3");
                panel.setBorder(FormConst.createContainerGapBorder());

                panel.add(UIName.set(new JLabel(THINKORSWIM_IS_OUT_OF_MEMORY),
                        "X64BitInstallOfferDialog.4"));
                panel.add(UIName.set(new JLabel(BECAUSE_YOU_RUN_OLD_X32_THINKORSWIM),
                    "X64BitInstallOfferDialog.1"));
                panel.add(UIName.set(new JLabel(PLEASE_CONSIDER_UPDATING),
                    "X64BitInstallOfferDialog.5"));

                return panel;
            }

            protected JButton createOkButton() {
                return UIName.set(new GreenButton(DOWNLOAD_BUTTON_TEXT),
                    "X64BitInstallOfferDialog.2");
            }
        };

        // The installer URL is opened first and the dialog is disposed afterwards. Cancel just
        // disposes without opening anything.
        contentPane.getOkButton().addActionListener(e -> {
            Browser.openURL(action.getInstallerUrl());
            dispose();
        });
        contentPane.getCancelButton().addActionListener(e -> dispose());
        return contentPane;
    }

}
