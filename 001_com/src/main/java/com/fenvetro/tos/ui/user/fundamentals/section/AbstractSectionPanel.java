/*
 * Base for collapsible sections of the fundamentals view. Each section gets its own context
 * descriptor, registered for configuration, and a title bar with a lazy menu button. It saves and
 * restores its sibling index, expanded state and, when switchable, its switched-on state in
 * preferences. Subclasses supply switching, availability and symbol handling, and checkVisibility
 * combines the switched-on and available flags into Swing visibility. Menu items are built from
 * getMenuActions, which by default yields print/export actions around getExportable.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.ExpandableConfigurator;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

/**
 * Base class to fundamentals section of user fundamentals.
 */
public abstract class AbstractSectionPanel extends DropDownPanel implements ConfigurableLayout, MenuItemsProvider {
    /**
     * Declared with no default, so a node without a stored index gives null and the panel's
     * position is left alone.
     */
    private static final Node<Integer> PROPERTY_INDEX = Node.ofInteger("INDEX", null);
    /**
     * Declared with default true, so a switchable section with no stored state starts switched on.
     */
    private static final Node<Boolean> PROPERTY_SWITCHED_ON = Node.ofBoolean("SWITCHED_ON", true);

    private static final boolean DEFAULT_EXPANDED_STATE = true;

    @NonNls
    private static final Logging log = Logging.getLogging(AbstractSectionPanel.class);

    protected final ContextDescriptor cd;

    protected String symbol;

    protected AbstractSectionPanel(ContextDescriptor parentCd, String title) {
        super(title);
        // Each section builds its own descriptor from the parent's and registers itself as a child
        // component for configuration right after.
        this.cd = new ContextDescriptor(parentCd);
        ConfigurationPoint.registerChildComponent(cd, this);

        // The title bar is built inside this constructor, so the menu button receives this section
        // before any subclass constructor has run.
        setTitle(createTitlePanel());
    }

    private JComponent createTitlePanel() {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(), "AbstractSectionPanel.2");
        titlePanel.addToTheRight(UIName.set(new LazyMenuButton(this), "AbstractSectionPanel.1"));
        return titlePanel;
    }

    /**
     * Section supports showing and hiding it in window.
     * Used in presence menu.
     */
    public abstract boolean isSwitchable();

    public abstract void setSwitchedOn(boolean visible);

    public abstract boolean isSwitchedOn();

    public abstract void addSwitchListener(Consumer<SwitchEvent> listener);

    public abstract void removeSwitchListener(Consumer<SwitchEvent> listener);

    public abstract boolean isAvailable();

    protected void checkVisibility() {
        // The panel is shown only when both flags hold; a section that is switched on but
        // unavailable stays hidden.
        setVisible(isSwitchedOn() && isAvailable());
    }

    public void setSymbol(String symbol) {
        // The field is set before symbolChanged runs, so overrides read the new symbol.
        this.symbol = symbol;
        symbolChanged();
    }

    protected abstract void symbolChanged();

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    //[ConfigurableLayout] >>>---------------------------------------------------------------------------------

    public void loadConfiguration(Preferences node) {
        Integer idx = node.get(PROPERTY_INDEX);
        Container parent = getParent();
        // Nothing is moved when the panel has no parent yet or no index was stored.
        if (parent != null && idx != null) {
            // Only an index below the parent's current child count is applied; with 3 children,
            // indices 0 to 2 move the panel and 3 or more only log a warning.
            if (idx < parent.getComponentCount()) {
                parent.add(this, idx);
            } else {
                log.warn("Bad index " + idx + " for " + getLayoutName() + " because parent have " +
                        parent.getComponentCount() + " childs.");
            }
        }

        // true is passed as the default expanded state.
        setExpanded(ExpandableConfigurator.loadExpandedProperty(node, DEFAULT_EXPANDED_STATE));

        // The switched-on key is read only for switchable sections, matching storeConfiguration,
        // which writes it only for them.
        if (isSwitchable()) {
            setSwitchedOn(node.get(PROPERTY_SWITCHED_ON));
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        ExpandableConfigurator.storeExpandedProperty(node, isExpanded());
        // Saves the current position among siblings, which loadConfiguration later reinserts the
        // panel at.
        node.put(PROPERTY_INDEX, UIUtil.indexOf(getParent(), this));

        if (isSwitchable()) {
            node.put(PROPERTY_SWITCHED_ON, isSwitchedOn());
        }
    }

    @Override
    public void reset() {
        setExpanded(DEFAULT_EXPANDED_STATE);
        // Restores only the expanded state and size. Sibling index and switched-on state are left
        // as they are.
        setSize(getPreferredSize());
    }

    //<<<-------------------------------------------------------------------------------------------------------

    //[MenuItemsProvider] >>>----------------------------------------------------------------------------------

    /**
     * Override this to make the component exportable.
     */
    public Exportable getExportable() {
        // The default null is passed on to PrintExport in getMenuActions.
        return null;
    }

    @Override
    public List<List<JMenuItem>> getMenuItems() {
        List<Action> menuActions = getMenuActions();

        // Each action becomes one menu item, in the order getMenuActions returns them.
        List<JMenuItem> menuItems = new ArrayList<>(menuActions.size());
        for (Action menuAction : menuActions) {
            menuItems.add(UIName.set(new JMenuItem(menuAction), "AbstractSectionPanel.3"));
        }

        // All items form a single group; an empty action list gives one empty group.
        return Collections.singletonList(menuItems);
    }

    protected List<Action> getMenuActions() {
        // A new PrintExport is built on each call, so it sees the current getExportable result.
        return new PrintExport(cd, this, getExportable()).getMenuActions();
    }

    //<<<-------------------------------------------------------------------------------------------------------
}
