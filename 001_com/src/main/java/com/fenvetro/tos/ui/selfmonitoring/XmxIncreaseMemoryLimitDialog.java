/*
 * Tells the user that memory is critically low and offers to raise the maximum heap from
 * currentXmx to newXmx and restart. The constructor stores the context, the VmOptionsManager and
 * both sizes before it builds the content pane, because the panel factory reads them. The OK
 * button hands newXmx, the manager, the context and this dialog to
 * LowMemoryAction.setXmxAndRestart. When X64BitInstallOfferDialog.canUpdateToX64BitVersion() is
 * true, a link to the 64-bit installer is also shown.
 */
package com.fenvetro.tos.ui.selfmonitoring;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class XmxIncreaseMemoryLimitDialog extends AbstractLowMemoryActionDialog {
    private static final long serialVersionUID = 1583174729539740947L;

    private static final String DIALOG_NAME = LocalizerHook.getString_u("userbase.selfmonitoring.XmxIncreaseMemoryLimitDialog.DialogName",
        "Critical Low Memory");
    private static final String UPDATING_TO_X64 =
        LocalizerHook.getString_u("userbase.selfmonitoring.XmxIncreaseMemoryLimitDialog.UpdatingToX64",
            "Please consider updating to x64 thinkorswim");
    private static final String INCREASE_LIMIT_RESTART =
        LocalizerHook.getString_u("userbase.selfmonitoring.XmxIncreaseMemoryLimitDialog.IncreaseLimitRestart",
            "Increase limit & restart");
    /**
     * A two-line format string whose %1$d takes the current limit and %2$d takes the proposed one,
     * both in megabytes.
     */
    public static final String RECOMMEND_TO_INCREASE_MEMORY_MESSAGE =
        LocalizerHook.getString_u("userbase.selfmonitoring.XmxIncreaseMemoryLimitDialog.RecommendToIncreaseMemoryLimitMessage",
            "thinkorswim is out of memory and we recommend to\n" +
                "increase memory limit from %1$d Mb to %2$d Mb.");


    private final ContextDescriptor cd;
    private final VmOptionsManager vmOptionsManager;
    /**
     * currentXmx and newXmx are printed with %d in the message, and only newXmx is passed on to
     * the restart.
     */
    private final int currentXmx;
    private final int newXmx;

    public XmxIncreaseMemoryLimitDialog(ContextDescriptor cd, Window owner, LowMemoryAction action, VmOptionsManager vmOptionsManager, int currentXmx, int newXmx) {
        super(owner, action, DIALOG_NAME);
        // The fields must be assigned before setContentPane(createContentPane()). The anonymous
        // pane's initializer calls createContentPanel straight away, which formats currentXmx and
        // newXmx and reads the action.
        this.cd = cd;
        this.vmOptionsManager = vmOptionsManager;
        this.currentXmx = currentXmx;
        this.newXmx = newXmx;

        setContentPane(createContentPane());
    }

    protected Container createContentPane() {
        DialogContentPane contentPane = new DialogContentPane() {
            {
                createContent();
            }

            protected Component createContentPanel() {
                JPanel panel = UIName.set(new JPanel(new VerticalLineLayout()), "XmxIncreaseMemoryLimitDialog.2");
                panel.setBorder(FormConst.createContainerGapBorder());

                // For example, currentXmx 1024 and newXmx 2048 give "thinkorswim is out of memory
                // and we recommend to" on the first line and "increase memory limit from 1024 Mb
                // to 2048 Mb." on the second.
                String message = String.format(
                    RECOMMEND_TO_INCREASE_MEMORY_MESSAGE,
                    currentXmx,
                    newXmx);

                // A read-only JTextArea with no border is used instead of a JLabel so that the
                // embedded "\n" shows as a real line break.
                JTextArea textArea = UIName.set(new JTextArea(message), "XmxIncreaseMemoryLimitDialog.1");
                textArea.setBorder(null);
                textArea.setEditable(false);
                panel.add(textArea);

                // The upgrade link appears only under the same Windows, 32-bit JRE, 64-bit OS
                // check that the offer dialog uses, and it points to the action's installer URL.
                if (X64BitInstallOfferDialog.canUpdateToX64BitVersion()) {
                    panel.add(UIName.set(
                        new URLLinkLabel(UPDATING_TO_X64, action.getInstallerUrl()),
                        "XmxIncreaseMemoryLimitDialog.4"));
                }

                return panel;
            }

            protected JButton createOkButton() {
                return UIName.set(new GreenButton(INCREASE_LIMIT_RESTART),
                    "XmxIncreaseMemoryLimitDialog.3");
            }
        };

        // OK does not dispose the dialog here; the dialog itself is passed to setXmxAndRestart.
        // Cancel only disposes it.
        contentPane.getOkButton().addActionListener(e -> LowMemoryAction.setXmxAndRestart(newXmx, vmOptionsManager, cd, this));
        contentPane.getCancelButton().addActionListener(e -> dispose());
        return contentPane;
    }
}
