/*
 * Tab showing the account statement. It swaps between the regular statement panel and an
 * empty-state panel, which is used when the non-tradable placeholder should be shown. Content is
 * rebuilt only when the computed content type changes, on current-account changes or updates to
 * that account. Before a swap, the configuration is saved and then reloaded into the new panel.
 * Manage components, menu button, detaching and configuration storage are delegated to the current
 * panel, with null or false when there is none.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * GUI to display account statement
 */
public class AccountStatementLayout extends ConfigurableTab implements DetachableComponent {

    /**
     * Starts as UNKNOWN, which calcContentType never returns, so the first updateContent always
     * builds a panel.
     */
    private ContentType contentType = ContentType.UNKNOWN;

    @Nullable
    private AccountStatementLayoutPanel content;

    public AccountStatementLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.ACCOUNT_STATEMENT, isLazy);
        // Listeners and content are created only when the tab is first shown.
        delayTillShown(this::init);
    }

    private void init() {
        setLayout(new BorderLayout());

        ContextDescriptor cd = getContextDescriptor();
        // Account switches are ignored while the root context is disconnected.
        cd.addListener((PropertyKey) CurrentAccountProperty.KEY, key -> {
            if (SystemContext.ROOT.isConnected(cd)) {
                updateContent();
            }
        });
        // Reacts to updates of the current account, for example a change of its permissions that
        // would alter the content type.
        new SingleAccountAgent(cd, candidate -> Utils.isCurrentAccount(cd, candidate))
            .setListener((reset, account, symbols) -> {
                if (Utils.isCurrentAccount(cd, account)) {
                    updateContent();
                }
            });
        updateContent();
    }

    private void updateContent() {
        ContentType newContentType = calcContentType();
        // Repeated notifications that keep the same type do nothing, so the panel and its state
        // survive.
        if (contentType == newContentType) {
            return;
        }
        ContextDescriptor cd = getContextDescriptor();
        Preferences configuration = new LayoutPreferences();
        // Settings are saved from the old panel before its cleanup, so they can be loaded into the
        // replacement.
        if (content != null) {
            ConfigurationPoint.KEY.getValue(cd).storeConfiguration(configuration);
            content.cleanup();
        }
        // Must be set before createContent, which switches on this field.
        contentType = newContentType;
        content = Objects.requireNonNull(UIName.set(createContent(), "AccountStatementLayout.1"));
        removeAll();
        add(content, BorderLayout.CENTER);
        // Title-bar controls come from the content, so they are rebuilt after each swap.
        resetManageComponents();
        rebuildTitleButtons();
        // Nothing is loaded on the first build, because no configuration was stored then.
        if (!configuration.isEmpty()) {
            ConfigurationPoint.KEY.getValue(cd).loadConfiguration(configuration);
        }
    }

    private AccountStatementLayoutPanel createContent() {
        ContextDescriptor cd = getContextDescriptor();
        switch (contentType) {
            case VIEW_ONLY_ACCOUNT:
                return new AccountStatementEmptyStatePanel(cd);
            case REGULAR:
            default:
                return new AccountStatementPanel(cd);
        }
    }

    private ContentType calcContentType() {
        if (SchwabAccountUtil.isNonTradableSchwabPlaceholderShown(getContextDescriptor())) {
            return ContentType.VIEW_ONLY_ACCOUNT;
        }
        return ContentType.REGULAR;
    }

    private void rebuildTitleButtons() {
        CompoundTab parent = findCompoundParent();
        if (parent != null) {
            parent.rebuildTitleContentRight();
        }
    }

    @Override
    public AccountStatementLayout detachComponent(ContextDescriptor cd) {
        // The copy is built non-lazily for the given context, and the current panel then prepares
        // it through initDetachedComponent.
        AccountStatementLayout layout = UIName.set(new AccountStatementLayout(cd, false), "AccountStatementLayout.2");
        layout.updatePanelLayoutKey();
        if (content != null) {
            content.initDetachedComponent(this, layout);
        }
        return layout;
    }

    /**
     * Moves settings through a temporary preferences object from this tab's configuration point to
     * the destination's.
     */
    public void copyConfigurationTo(AccountStatementLayout destination) {
        LayoutPreferences prefs = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(getContextDescriptor()).storeConfiguration(prefs);
        ConfigurationPoint.KEY.getValue(destination.getContextDescriptor()).loadConfiguration(prefs);
    }

    @Nullable
    public AccountStatementLayoutPanel getContent() {
        return content;
    }

    public boolean needShowAccountInTitle() {
        return true;
    }

    public boolean isShowDetachButton() {
        return false;
    }

    /**
     * Without content there are no manage components yet; null is returned.
     */
    protected JComponent[] createManageComponents() {
        return content != null
            ? content.createManageComponents()
            : null;
    }

    public boolean isShowMenuButton() {
        return content != null
            && content.isShowMenuButton();
    }

    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        return content != null
            ? content.createMenuButton(detachActionListener)
            : null;
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The tab's own settings are written first, then those of the current panel into the same
        // node; loadConfiguration follows the same order.
        super.storeConfiguration(node);
        if (content != null) {
            content.storeConfiguration(node);
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        if (content != null) {
            content.loadConfiguration(node);
        }
    }

    private enum ContentType {
        UNKNOWN,
        REGULAR,
        VIEW_ONLY_ACCOUNT
    }
}
