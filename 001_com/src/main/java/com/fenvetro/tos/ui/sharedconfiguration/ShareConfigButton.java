/*
 * JButton whose action is a ShareConfigAction built from the given context and config builder,
 * with the localized "Share" text and the share icon; the third constructor argument is passed as
 * null.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import javax.swing.JButton;

/**
 * Button that shares configuration.
 */
public class ShareConfigButton extends JButton {

    public ShareConfigButton(ContextDescriptor cd, SharedConfigBuilder configBuilder) {
        super(new ShareConfigAction(cd, configBuilder, null, SHARE_TEXT, TosIconFactory.getShareIcon()));
    }

    //localization
    public static final String SHARE_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.ShareConfigButton.ShareText", "Share");
}
