/*
 * A trader-log tab that wraps a TraderLogPanel in an OnDemandDisabledWrapper, places it in the
 * centre, and registers a NOTES symbol action for its context. Searches are passed to the panel.
 * Detaching builds a fresh layout for the new context. The tab's manage area shows the panel's
 * new-entry button. Its menu offers detach plus print and export groups driven by the panel's
 * exportable.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.SymbolNoteActionItem;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class TraderLogLayout extends ConfigurableTab implements DetachableComponent {
    /**
     * Set after the superclass constructor has run. The panel, wrapper, menu and export groups all
     * use this context rather than parentCD.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final TraderLogPanel panel;

    public TraderLogLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.TRADER_LOG, isLazy);
        setLayout(new BorderLayout());

        panel = UIName.set(new TraderLogPanel(cd), "TraderLogLayout.1");
        add(UIName.set(new OnDemandDisabledWrapper(cd, panel), "TraderLogLayout.3"), BorderLayout.CENTER);

        // On the desktop the notes action is bound to the detached-context anchor resolved from
        // cd; elsewhere it is bound to the parent context.
        ContextDescriptor bindPointCD = DesktopUtils.isDesktop(cd) ? DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : parentCD;
        ActionRegistry.registerAction(bindPointCD, SymbolActionItem.NOTES, new SymbolNoteActionItem(this));
    }

    public void doSearch(String query) {
        panel.doSearch(query);
    }

    @Override
    public TraderLogLayout detachComponent(ContextDescriptor cd) {
        // A new layout is built for the given context instead of moving this instance, passing
        // false for isLazy, and its panel layout key is refreshed before returning.
        TraderLogLayout layout = UIName.set(new TraderLogLayout(cd, false), "TraderLogLayout.4");
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    @Override
    protected JComponent[] createManageComponents() {
        // The new-entry button is the only manage component shown in the tab header.
        return new JComponent[] {panel.getNewEntryButton()};
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    public boolean isShowDetachButton() {
        // The title-bar detach button is hidden; detaching stays reachable through the menu item
        // added in createMenuButton.
        return false;
    }

    @Override
    protected MenuButton createMenuButton(DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(), "TraderLogLayout.2");
        // The detach item forms the first menu group, followed by every print and export group
        // built for this tab from the panel's exportable.
        return menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener))
            .addAllGroups(new PrintExport(cd, this, menuButton, panel.getExportable())
                .getAllMenuItemGroups());
    }

}
