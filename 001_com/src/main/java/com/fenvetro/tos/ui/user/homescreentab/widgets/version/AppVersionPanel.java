/*
 * Builds a small vertical stack of an icon, a localized caption and the server build's major
 * version number, which is read once from the context when the panel is created.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.version;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class AppVersionPanel extends JPanel {
    public AppVersionPanel(ContextDescriptor cd) {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER ends the row after each add, so the three components stack top to bottom in
        // the order they are added.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(UIName.set(new PlaceholderIcon(), "AppVersionPanel.1"), gbc);

        add(UIName.set(new CustomLabel(LABEL), "AppVersionPanel.3"), gbc);
        // The version is read only at construction, so a later change of the server info in the
        // context does not update this label.
        add(UIName.set(new CustomLabel(ServerInfoHolder.SERVER_INFO_KEY.getValue(cd).getBuild().getMajorVersionNumber()), "AppVersionPanel.2"), gbc);
    }

    private static final String LABEL = LocalizerHook.getString_u("userbase.homescreentab.widgets.version.AppVersionPanel.Label", "thinkorswim");
}
