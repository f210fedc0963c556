/*
 * Menu entry that opens the portfolio alert editor through the same listener as the button.
 * Instead of hiding, it reports itself disabled when the context cannot take a portfolio alert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserNotificationProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import javax.swing.JMenuItem;

public class CreatePortfolioAlertMenuItem extends JMenuItem {
    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.CreatePortfolioAlertMenuItem.Title",
        "Create portfolio alert...");

    private final ContextDescriptor cd;

    public CreatePortfolioAlertMenuItem(ContextDescriptor cd) {
        super(TITLE, TosIconFactory.getAlertIcon());
        this.cd = cd;
        addActionListener(new CreatePortfolioAlertActionListener(cd, this));
    }

    @Override
    public boolean isEnabled() {
        // Checked on every call, so the state tracks the context live; it needs a non-null
        // descriptor, a notification property value and an account id other than zero.
        return super.isEnabled() && cd != null &&
            UserNotificationProperties.KEY.getValue(cd) != null &&
            CurrentAccountProperty.KEY.getAccountId(cd) != 0;
    }
}
