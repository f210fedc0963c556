/*
 * Builds the popup that lists fundamentals sections with show/hide toggles. Its items come from a
 * fixed and a flexible container, which are passed to the superclass together with an upward
 * pointer triangle. The constructor sets the localized title through initLayout only after the
 * superclass is built. The superclass calls createItem back for each child component; createItem
 * wraps the child as a section-backed menu item model.
 */
package com.fenvetro.tos.ui.user.fundamentals.menu;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.list.AbstractSectionsConfigItem;
import com.fenvetro.tos.ui.controls.popup.list.ContainerSectionsConfigPanel;
import com.fenvetro.tos.ui.controls.popup.list.SectionsConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TriangleOrientation;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public class FundamentalsSectionsConfigPanel extends ContainerSectionsConfigPanel<AbstractSectionPanel> {
    private static final String TITLE = LocalizerHook.getString_u("userbase.fundamentals.menu.FundamentalsSectionsConfigPanel.TitleSelectComponents", "Select components to show:");

    public FundamentalsSectionsConfigPanel(ContextDescriptor cd, JComponent parent, JComponent button, Container fixedModel, Container flexibleModel) {
        super(cd, parent, button, TriangleOrientation.UP, fixedModel, flexibleModel);
        initLayout(TITLE);
    }

    @Override
    protected AbstractSectionsConfigItem<AbstractSectionPanel> createItem(boolean fixed, Component component) {
        // The cast expects every child of both containers to be a section panel, and any other
        // component throws ClassCastException here. The fixed flag is not used in building the
        // item.
        AbstractSectionPanel panel = (AbstractSectionPanel) component;
        FundamentalsPopupMenuItemModel model = new FundamentalsPopupMenuItemModel(panel);
        AbstractSectionsConfigItem<AbstractSectionPanel> item = new SectionsConfigItem<>(this, model);
        // The item is returned after it is tagged with a UI component name.
        return UIName.set(item, "FundamentalsSectionsConfigPanel.1");
    }
}
