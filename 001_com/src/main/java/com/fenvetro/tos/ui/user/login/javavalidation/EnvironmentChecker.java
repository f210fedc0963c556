/*
 * Checks the client environment at login and tells the user about problems. The constructor
 * gathers the server platform, OS and JRE bitness, system properties and global parameters from
 * the context into an EnvironmentCheckerModel. showDialogIfNeeded runs the model's general check,
 * then, when 64-bit migration is enabled, the 32-bit OS/ARM check and the 64-bit OS with 32-bit
 * JRE check. The last check asks a yes/no question whose Yes opens the installer download in a
 * browser.
 */
package com.fenvetro.tos.ui.user.login.javavalidation;

import com.fenvetro.jnlp.platform.PlatformBitness;
import com.fenvetro.tos.clientbase.util.EnvironmentCheckerModel;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.util.OsTypeProvider;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EnvironmentChecker {
    /**
     * Opened only when the user answers Yes to the 64-bit OS, 32-bit JRE prompt.
     */
    private static final String X64_VERSION_DOWNLOAD_LINK =
        "https://downloads.example/installer/InstFiles/app_x64_installer.exe";

    private final EnvironmentCheckerModel model;
    private final Component parent;
    private final boolean isX64BitMigrationEnabled;
    private final String textMessageFor32BitSupport;
    private final String urlLabelFor32BitSupport;

    /**
     * Insets passed to SeahorseEmptyBorder; the bottom gap is half the other three.
     */
    private static final float BORDER_INSET = 1;
    private static final float INTEGRATION_PANEL_BOTTOM_GAP = 0.5F;
    /**
     * Wraps the message in a 300px-wide div so the label wraps long text instead of widening the
     * dialog.
     */
    private static final String HYPERLINK_TEMPLATE_32_BIT =
        "<html><body><div style=\"width:300px\">%s</div></body></html>";

    public EnvironmentChecker(ContextDescriptor cd, Component parent) {
        ServerInfo server = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
        // With no server info the model receives a null platform.
        Platform platform = server == null ? null : server.getPlatform();
        boolean is64bitOS = com.fenvetro.jnlp.platform.Platform.getInstance()
            .getOSBitness() == PlatformBitness.X64;
        boolean is64bitJre = com.fenvetro.jnlp.platform.Platform.getInstance()
            .getJREBitness() == PlatformBitness.X64;

        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        // The end date goes only to the model; the text, link and migration flag are kept for the
        // dialogs.
        String endDateFor32BitSupport = globalParameters.getEndDateFor32BitTosSupport();

        textMessageFor32BitSupport = globalParameters.getTextMessageFor32BitTosSupport();
        urlLabelFor32BitSupport = globalParameters.getUrlFor32BitTosSupport();
        isX64BitMigrationEnabled = globalParameters.getEnable64BitMigration();

        model = new EnvironmentCheckerModel(
            platform, OsTypeProvider.INSTANCE.getCurrentOsType(), System.getProperties(), endDateFor32BitSupport,
            is64bitOS, is64bitJre);

        this.parent = parent;
    }

    public void showDialogIfNeeded() {
        // The checks do not stop one another: one run can show up to two error dialogs and then
        // the confirm prompt.
        String error = model.check();
        if (error != null) {
            Dialogs.showError(parent, error);
        }

        if (isX64BitMigrationEnabled) {
            error = model.checkFor32BitOSAndArmProcessors();
            if (error != null) {
                Dialogs.showError(parent, error);
            }

            boolean checkFor64BitOSAnd32BitJre = model.checkFor64BitOSAnd32BitJre();
            if (checkFor64BitOSAnd32BitJre) {
                JPanel errorJPanel = createErrorPanel();
                int result = Dialogs.showConfirm(parent, errorJPanel, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION) {
                    Browser.openURL(X64_VERSION_DOWNLOAD_LINK);
                }
            }
        }
    }

    private JPanel createErrorPanel() {
        JLabel label = new JLabel();

        // With no text the label stays empty, but the link is still added.
        if (textMessageFor32BitSupport != null) {
            label.setText(String.format(HYPERLINK_TEMPLATE_32_BIT, textMessageFor32BitSupport));
        }

        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(label, BorderLayout.NORTH);

        String urlLinkFor32BitSupport = model.getHyperLinkLabel(urlLabelFor32BitSupport);

        // Added without a constraint, so BorderLayout places the link in CENTER below the message.
        textPanel.add(new URLLinkLabel(urlLabelFor32BitSupport, urlLinkFor32BitSupport));
        textPanel.setBorder(new SeahorseEmptyBorder(BORDER_INSET, BORDER_INSET, INTEGRATION_PANEL_BOTTOM_GAP, BORDER_INSET));

        return textPanel;
    }

}
