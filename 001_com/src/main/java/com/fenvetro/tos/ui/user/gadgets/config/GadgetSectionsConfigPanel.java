/*
 * Shows a popup that lists the gadget panels from a fixed and a flexible container as configurable
 * items, opening downward from a button. The static bind method ties the popup's lifetime to the
 * customization-mode property: turning the mode on builds and shows a new popup, and turning it
 * off hides and drops it. Each child component becomes an item wrapped around a
 * GadgetPopupMenuItemModel, so menu names, removal and dragging rules come from that model, with
 * the container it came from deciding the fixed flag.
 */
package com.fenvetro.tos.ui.user.gadgets.config;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.popup.list.AbstractSectionsConfigItem;
import com.fenvetro.tos.ui.controls.popup.list.ContainerSectionsConfigPanel;
import com.fenvetro.tos.ui.controls.popup.list.SectionsConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TriangleOrientation;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public class GadgetSectionsConfigPanel extends ContainerSectionsConfigPanel<SwitchableTraderInterfacePanel> {

    public GadgetSectionsConfigPanel(ContextDescriptor cd, JComponent invoker, JComponent button,
            Container fixedModel, Container flexibleModel
    ) {
        super(cd, invoker, button, TriangleOrientation.DOWN, fixedModel, flexibleModel);
        initLayout(null);
    }

    @Override
    protected AbstractSectionsConfigItem<SwitchableTraderInterfacePanel> createItem(boolean fixed, Component component) {
        return UIName.set(new SectionsConfigItem<SwitchableTraderInterfacePanel>(this,
                new GadgetPopupMenuItemModel((SwitchableTraderInterfacePanel) component, fixed)),
                "GadgetSectionsConfigPanel.2"
        );
    }

    public static void bind(final ContextDescriptor cd, final JComponent invoker, final JComponent button,
            final Container fixedModel, final Container flexibleModel
    ) {
        cd.bind(Util.CUSTOMIZATION_MODE_KEY);
        cd.addListener(Util.CUSTOMIZATION_MODE_KEY, new PropertyListener() {
            // Holds the popup opened by this listener; it stays null until the mode is first
            // turned on and again after it is turned off.
            private GadgetSectionsConfigPanel popup;

            @Override
            @SuppressWarnings({"SuspiciousMethodCalls", "EqualityOperatorComparesObjects"})
            public void propertyFired(PropertyKey<?> property) {
                // Identity comparison: the listener reacts only to the customization-mode key
                // itself and ignores any other property fired to it.
                if (Util.CUSTOMIZATION_MODE_KEY == property) {
                    if (Util.CUSTOMIZATION_MODE_KEY.getValue(cd)) {
                        popup = UIName.set(new GadgetSectionsConfigPanel(cd, invoker, button, fixedModel, flexibleModel),
                                "GadgetSectionsConfigPanel.1");
                        popup.setVisible(true);
                    } else {
                        // Guards the case where the mode is turned off before it was ever turned
                        // on, when there is no popup to hide.
                        if (popup != null) {
                            popup.setVisible(false);
                            popup = null;
                        }
                    }
                }
            }
        });
    }

}
