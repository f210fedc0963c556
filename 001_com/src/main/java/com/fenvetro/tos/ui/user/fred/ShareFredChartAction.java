/*
 * Provides a menu action that shares the current FRED chart through FredSharingService. The action
 * is built and runs only while the service reports a shown chart and sharing enabled. Its label is
 * the localized "Share %s" pattern filled with the context's symbol.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;

import javax.swing.JMenuItem;

class ShareFredChartAction extends AbstractActionItem {
    private static final String SHARE = LocalizerHook.getString_u("userbase.fred.ShareFredChartAction.Share", "Share");

    private static final String SHARE_SYMBOL = LocalizerHook
        .getString_u("userbase.fred.ShareFredChartAction.ShareSymbol", "Share %s");

    FredSharingService sharingService;

    public ShareFredChartAction(final FredSharingService sharingService) {
        super(SHARE);
        this.sharingService = sharingService;
    }

    @Override
    public JMenuItem createActionMenu(final ActionContext actionContext) {
        if (!isSharingAllowed()) {
            return null;
        }
        return super.createActionMenu(actionContext);
    }

    @Override
    public void executeAction(final ActionContext actionContext) {
        // The conditions are checked again at execution time, since they can change after the menu
        // item was created.
        if (isSharingAllowed()) {
            sharingService.shareChart();
        }
    }

    private boolean isSharingAllowed() {
        return sharingService.isChartShown() && sharingService.isSharingEnabled();
    }

    @Override
    protected String getName(final ActionContext context) {
        // With the default pattern and a context symbol ABC, the label becomes "Share ABC".
        return String.format(SHARE_SYMBOL, SymbolActionItem.getSymbol(context));
    }
}
