/*
 * Abstract JPanel base for account statement layout panels. Subclasses supply the layout manager
 * and cleanup. They inherit defaults that return null for management components and the menu
 * button and report no menu button, while detaching copies configuration from the source layout
 * into the detached one.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.util.DetachActionListener;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base panel for the account statement layout panels.
 */
public abstract class AccountStatementLayoutPanel extends JPanel implements Configurable {

    protected AccountStatementLayoutPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * The default detach step only copies configuration from source to detached layout.
     */
    public void initDetachedComponent(AccountStatementLayout sourceLayout, AccountStatementLayout detachedLayout) {
        sourceLayout.copyConfigurationTo(detachedLayout);
    }

    public abstract void cleanup();

    /**
     * Null by default; subclasses override to supply components.
     */
    public JComponent[] createManageComponents() {
        return null;
    }

    public boolean isShowMenuButton() {
        return false;
    }

    public JComponent createMenuButton(DetachActionListener detachActionListener) {
        return null;
    }
}
