/*
 * Drop-down button with a menu icon and a tooltip that owns a grouped popup menu. Items are added
 * group by group, and GroupPopupMenu places separators between nonempty groups. Each add method
 * returns this so calls can be chained, and subclasses reach the menu through the protected field.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class MenuButton extends FlatDropDownButton {
    private static final String TOOLTIP = LocalizerHook.getString_u("userbase.plaf.MenuButton.Tooltip", "Show actions menu");

    protected final GroupPopupMenu menu;

    public MenuButton() {
        super(SeahorseIconsCache.getIcon(IconFontCharacter.MENU));
        setToolTipText(TOOLTIP);
        // Named and assigned before setPopupMenu, so the button is never given a null menu.
        menu = UIName.set(new GroupPopupMenu(), "MenuButton.2");
        setPopupMenu(menu);
    }

    public MenuButton addGroup(JMenuItem... items) {
        // Arrays.asList wraps the array as a list view, with no copy made.
        return addGroup(Arrays.asList(items));
    }

    public MenuButton addGroup(List<JMenuItem> items) {
        menu.addGroup(items);
        return this;
    }

    public MenuButton addAllGroups(List<List<JMenuItem>> groups) {
        for (List<JMenuItem> group : groups) {
            addGroup(group);
        }
        return this;
    }

    public MenuButton addGroupOfActions(List<Action> actions) {
        // Each action gets its own item, and every item carries the component name "MenuButton.1".
        // An empty list adds nothing.
        List<JMenuItem> items = new ArrayList<>(actions.size());
        for (Action menuAction : actions) {
            items.add(UIName.set(new JMenuItem(menuAction), "MenuButton.1"));
        }
        return addGroup(items);
    }
}
