/*
 * Shows a "Template" label next to a drop-down button that picks the active order-template
 * configuration for the context descriptor `cd`. The button's popup lists the built-in level
 * layouts, then any custom configurations from the `BracketTemplateHolder`, an optional "Last
 * configuration" entry and a Delete submenu. Choosing an entry writes it into
 * `ATConfigurationModel.CONFIGURATION_DESCRIPTOR` on `cd`. A listener on that same key keeps the
 * button text in step, so the menu never sets the text itself.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.text.Actions;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class OrderTemplateSelector extends JPanel {
    /**
     * Localized once when the class loads; the second argument is the text used when no
     * translation is found.
     */
    private static final String TEMPLATE_LABEL = LocalizerHook.getString_u(
        "userbase.acttrader.OrderTemplateSelector.TemplateLabel", "Template: ");
    private static final String LAST_CONFIGURATION_ACTION_NAME = LocalizerHook.getString_u(
        "userbase.acttrader.OrderTemplateSelector.LastConfigurationActionName", "Last configuration");

    /**
     * Shared property context: it is read to build the menu and written by the actions, and its
     * configuration key drives the button text.
     */
    private final ContextDescriptor cd;
    private final DropDownButton comboBox;

    public OrderTemplateSelector(ContextDescriptor cd) {
        super(new BorderLayout());
        this.cd = cd;
        add(UIName.set(new JLabel(TEMPLATE_LABEL), "OrderTemplateSelector.3"), BorderLayout.WEST);
        // Must be built before the listener below is added, because that listener writes into
        // `comboBox`.
        comboBox = createOrderTemplateDropDown();
        add(comboBox, BorderLayout.CENTER);
        // The listener shows the current descriptor's `toString()`, or an empty string when it is
        // null, so the button reflects changes made from anywhere, not just from this menu.
        cd.addAndFireListener(ATConfigurationModel.CONFIGURATION_DESCRIPTOR, new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                Object item = ATConfigurationModel.CONFIGURATION_DESCRIPTOR.getValue(cd);
                comboBox.setText(item == null ? "" : item.toString());
            }
        });
    }

    private DropDownButton createOrderTemplateDropDown() {
        // `THREE_LEVELS` is only the starting caption; the configuration listener replaces it.
        DropDownButton dropDownButton = UIName.set(
            new DropDownButton(ATConfigurationModel.LevelItem.THREE_LEVELS.toString()),
            "OrderTemplateSelector.2");
        // The menu is supplied through a factory, so it is built from the holder's current
        // contents rather than fixed at construction.
        dropDownButton.setPopupMenuFactory(this::createPopupMenu);
        return dropDownButton;
    }

    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = UIName.set(new JPopupMenu(), "OrderTemplateSelector.4");
        // Built-in layouts always come first and use the `LevelItem` itself as the descriptor
        // value.
        for (ATConfigurationModel.LevelItem item : ATConfigurationModel.LevelItem.values())
            menu.add(new ConfigurationAction(item.toString(), item));
        // With no holder or no custom names, the menu has only the built-in items, with no
        // separators, no last-configuration entry and no Delete submenu.
        BracketTemplateHolder bracketTemplateHolder = BracketTemplateHolder.KEY.getValue(cd);
        if (bracketTemplateHolder == null)
            return menu;
        Set<String> customConfigurations = bracketTemplateHolder.configurationNames();
        if (customConfigurations.isEmpty())
            return menu;
        menu.addSeparator();
        JMenu deleteMenu = UIName.set(new JMenu(Actions.DELETE), "OrderTemplateSelector.1");
        // Each custom name appears twice: once as a selectable entry, whose descriptor is the name
        // string, and once under Delete.
        for (String configuration : customConfigurations) {
            menu.add(new ConfigurationAction(configuration, configuration));
            deleteMenu.add(new DeleteAction(configuration, configuration));
        }
        menu.addSeparator();
        // The last configuration is offered as a `Preferences` descriptor, and only when one
        // exists.
        Preferences lastConfiguration = ATConfigurationModel.KEY.getValue(cd).getLastConfiguration();
        if (lastConfiguration != null)
            menu.add(new ConfigurationAction(LAST_CONFIGURATION_ACTION_NAME, lastConfiguration));
        menu.add(deleteMenu);
        return menu;
    }


    /**
     * Menu entry that selects one configuration; the descriptor may be a `LevelItem`, a name
     * `String` or a `Preferences` object.
     */
    private class ConfigurationAction extends AbstractAction {
        private final Object configurationDescriptor;

        private ConfigurationAction(String name, Object configurationDescriptor) {
            super(name);
            this.configurationDescriptor = configurationDescriptor;
        }

        /**
         * The raw `PropertyKey` cast lets an untyped descriptor be stored. A dialog is re-packed
         * afterwards because the new button text can change the preferred size.
         */
        public void actionPerformed(ActionEvent e) {
            ((PropertyKey) ATConfigurationModel.CONFIGURATION_DESCRIPTOR).setValue(cd, configurationDescriptor);
            Window window = SwingUtilities.getWindowAncestor(OrderTemplateSelector.this);
            if (window instanceof JDialog) {
                window.pack();
            }
        }
    }

    /**
     * Delete submenu entry for one custom configuration, identified by its name.
     */
    private class DeleteAction extends AbstractAction {
        private final String configurationName;

        public DeleteAction(String name, String configurationName) {
            super(name);
            this.configurationName = configurationName;
        }

        /**
         * The holder is looked up again when the entry is clicked, not kept from when the menu was
         * built.
         */
        public void actionPerformed(ActionEvent e) {
            BracketTemplateHolder.KEY.getValue(cd).removeConfiguration(configurationName);
        }
    }
}
