/*
 * Supplies the customization entry of the grid menu as a check box bound to a Boolean context
 * property: for GRID_SET configurations it toggles the sidebar shown in cells, otherwise it
 * toggles grid customization mode. The check box takes the property's value when created and
 * writes its new state back to cd on each click.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.centrals.SingleUserConfigurationListener;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Special cases of the grid menu customization items for SideBarGridPanel and GridPanel
 */
public class CustomizationItemGridMenuHelper extends GridMenuHelper {

    private static final String SHOW_SIDEBAR_ACTION_NAME =
            LocalizerHook.getString_u("userbase.util.CustomizationItemGridMenuHelper.ShowSidebarActionName",
                    "Show sidebar in cells");

    private static final String CUSTOMIZE_GRID_ACTION_NAME =
            LocalizerHook.getString_u("userbase.util.CustomizationItemGridMenuHelper.CustomizeGridActionName",
                    "Customize grid");

    public CustomizationItemGridMenuHelper(ContextDescriptor cd, UserConfigurationType type,
            SingleUserConfigurationListener userConfigurationListener, ScreenshotBuilder gridScreenshotBuilder,
            UserStudiesChecker userStudiesChecker)
    {
        super(cd, type, userConfigurationListener, gridScreenshotBuilder, userStudiesChecker);
    }

    @Override
    protected JMenuItem createCustomizationItem() {
        if (type == UserConfigurationType.GRID_SET) {
            return createBooleanPropertyDrivenMenuItem(SHOW_SIDEBAR_ACTION_NAME, SidebarGridPanelAllocator.OVERALL_SHOW_SIDEBAR);
        } else {
            // CUSTOMIZATION_MODE_KEY is cast to a raw PropertyKey so it can be passed where
            // PropertyKey<Boolean> is expected; it is still read through Boolean.TRUE.equals and
            // written with a boolean.
            return createBooleanPropertyDrivenMenuItem(CUSTOMIZE_GRID_ACTION_NAME, (PropertyKey) Util.CUSTOMIZATION_MODE_KEY);
        }
    }

    private JMenuItem createBooleanPropertyDrivenMenuItem(String name, PropertyKey<Boolean> propertyKey) {
        JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(name), "CustomizationItemGridMenuHelper.1");
        // A null or non-true value leaves the item unchecked; the value is read only here, so
        // later changes made to the property elsewhere do not update the check mark.
        item.setSelected(Boolean.TRUE.equals(propertyKey.getValue(cd)));

        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // By the time the action fires, Swing has already toggled the item, so isSelected
                // gives the new state that is stored.
                propertyKey.setValue(cd, item.isSelected());
            }
        });
        return item;
    }
}
