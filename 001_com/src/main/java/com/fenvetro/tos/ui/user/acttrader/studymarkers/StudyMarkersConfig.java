/*
 * Stores and exposes the on/off setting for showing study markers. The constructor binds the
 * boolean key to the given property context. loadConfiguration copies the saved preference into
 * that context, and storeConfiguration writes it back, both under the node name
 * SHOW_STUDY_MARKERS. createShowItem builds a check-box menu item that writes the key when clicked
 * and, on every hierarchy change, re-reads its check state and enables itself only while the first
 * chart is enabled.
 */
package com.fenvetro.tos.ui.user.acttrader.studymarkers;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class StudyMarkersConfig implements Configurable {

    private static final String MENU_ITEM_TEXT =
        LocalizerHook.getString_u("userbase.acttrader.studymarkers.StudyMarkersConfig.MenuItemText", "Show studies from chart");

    public static final BooleanKey SHOW_STUDY_MARKERS = new BooleanKey();

    private static final Node<Boolean> ENABLED_KEY = Node.ofBoolean("SHOW_STUDY_MARKERS");

    private final PropertyContext propertyContext;

    public StudyMarkersConfig(PropertyContext propertyContext) {
        this.propertyContext = propertyContext;
        // Binding happens here, before any load or store call uses the key.
        propertyContext.bind(SHOW_STUDY_MARKERS);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        SHOW_STUDY_MARKERS.setValue(propertyContext, node.get(ENABLED_KEY));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(ENABLED_KEY, SHOW_STUDY_MARKERS.getValue(propertyContext));
    }

    public static JMenuItem createShowItem(ContextDescriptor cd) {
        JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(MENU_ITEM_TEXT), "StudyMarkersConfig.1");
        // Clicks write through the ContextDescriptor passed in, not through the PropertyContext
        // held by an instance.
        item.addActionListener(e -> {
            SHOW_STUDY_MARKERS.setValue(cd, item.isSelected());
        });
        // Hierarchy events fire as the item is added to or shown in a menu, so the check mark and
        // enabled state are refreshed each time.
        item.addHierarchyListener(e -> {
            item.setSelected(SHOW_STUDY_MARKERS.getValue(cd));
            item.setEnabled(CompositeGadget.FIRST_CHART_ENABLED.getValue(cd));
        });
        return item;
    }
}
