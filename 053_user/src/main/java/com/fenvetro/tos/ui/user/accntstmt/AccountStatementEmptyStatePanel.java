package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.ui.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * This panel will be shown as content of {@link AccountStatementLayout},
 * when the corresponding AccountStatementPanel shouldn't be shown,
 * for example in case when a non-tradable (view-only) account is selected.
 */
public class AccountStatementEmptyStatePanel extends AccountStatementLayoutPanel {

    /**
     * The Schwab non-tradable panel is built from the same context descriptor that is passed in.
     */
    public AccountStatementEmptyStatePanel(ContextDescriptor cd) {
        this(cd, new SchwabNonTradableEmptyStatePanel(cd));
    }

    private AccountStatementEmptyStatePanel(ContextDescriptor cd, Component emptyStateComponent) {
        super(new BorderLayout());
        add(emptyStateComponent, BorderLayout.CENTER);
    }

    /**
     * Nothing to release: this panel only holds the empty-state component added in the
     * constructor.
     */
    @Override
    public void cleanup() {
    }
}
