/*
 * Routes hyperlink clicks in placeholder text by their description. One key opens a FAQ page,
 * taken from the context's global parameters, in the browser. The other runs an account action,
 * which by default opens the popup of the active account button for the same context.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.frame.topbar.ActiveAccountButton;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NonNls;

public class LinkClickListener implements HyperlinkListener {
    @NonNls
    public static final String TLC_LINK = "TLC_LINK";
    @NonNls
    public static final String ACCOUNT_LINK = "ACCOUNT_LINK";
    private final ContextDescriptor cd;
    private final Runnable accountLinkAction;

    public LinkClickListener(ContextDescriptor cd) {
        this(cd, () -> showMainAccountSelector(cd));
    }

    public LinkClickListener(ContextDescriptor cd, Runnable accountLinkAction) {
        this.cd = cd;
        this.accountLinkAction = accountLinkAction;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only the description decides the action; the event type is not examined, and unknown
        // descriptions are ignored.
        String desc = e.getDescription();

        if (TLC_LINK.equals(desc)) {
            String url = GlobalParametersProperty.getGlobalParameters(cd).getNonTradableAccountsFaqUrl();
            // A context without this URL leaves the link inert.
            if (url != null) {
                Browser.openURL(url);
            }
        } else if (ACCOUNT_LINK.equals(desc)) {
            accountLinkAction.run();
        }
    }

    private static void showMainAccountSelector(ContextDescriptor cd) {
        ActiveAccountButton button = ActiveAccountButton.INSTANCE.getValue(cd);
        // If no button is registered for the context, nothing happens.
        if (button != null) {
            button.showPopup();
        }
    }
}
