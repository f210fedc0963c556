package com.fenvetro.tos.ui.user.config.actions;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action that opens the share dialog for the configuration built by the given builder.
 */
public class ShareConfigAction extends AbstractAction {

    private final ContextDescriptor cd;
    private final SharedConfigBuilder configBuilder;
    private final String shareName;

    /**
     * @param cd            the context descriptor
     * @param configBuilder builds the shared configuration and its image
     * @param shareName     the initial share name, or null for a generated one
     * @param title         the action's text
     * @param icon          the action's icon, may be null
     */
    public ShareConfigAction(ContextDescriptor cd, SharedConfigBuilder configBuilder, String shareName, String title,
        Icon icon)
    {
        super(title, icon);
        this.cd = cd;
        this.configBuilder = configBuilder;
        this.shareName = shareName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        performAction(cd, configBuilder, shareName);
    }

    /**
     * Opens the share dialog.
     */
    public static void performAction(ContextDescriptor cd, SharedConfigBuilder configBuilder, String shareName) {
        new ShareConfigDialog(cd, configBuilder, shareName, false).show();
    }

    /**
     * Sharing is offered in the user GUI module, outside on-demand mode, with the share-config
     * permission.
     */
    public static boolean isPermitted(ContextDescriptor cd) {
        return CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) &&
            !OnDemandModeProperty.KEY.isOnDemand(cd) &&
            UserPassportProperty.isAllowed(cd, FeaturePermission.SHARE_CONFIG);
    }
}
