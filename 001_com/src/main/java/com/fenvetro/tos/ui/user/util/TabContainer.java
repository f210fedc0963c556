/*
 * Keeps an ordered list of tabs, each pairing a selector button with a content component, plus a
 * map from caller keys to list positions and the selected position. All buttons join one
 * ButtonGroup, so selecting one deselects the others. Hidden tabs stay in the list, and the
 * Visible methods translate between absolute positions and positions counted over visible tabs
 * only. sort reorders tabs and rewrites the key map and the selection to match.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class TabContainer <K, C extends JComponent> {

    private final Component parentContainer;
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Maps each key to the current index of its tab.
     */
    private final Map<K, Integer> keys = new HashMap<>();

    /**
     * Absolute index into tabs, hidden tabs included; starts at 0.
     */
    private int selectedIndex;
    private final ButtonGroup group = new ButtonGroup();

    public TabContainer(Component parentContainer) {
        this.parentContainer = parentContainer;
    }

    /**
     * Returns the new tab's absolute index. Reusing a key points it at the new tab, but the older
     * tab stays in the list. The hidden flag is only recorded here; unlike hide and show,
     * setVisible is not called.
     */
    public int add(AbstractButton button, C tab, K key, boolean hidden) {
        Tab t = new Tab(button, tab);
        tabs.add(t);
        int last = tabs.size() - 1;
        keys.put(key, last);
        t.hidden = hidden;
        group.add(button);
        return last;
    }

    public AbstractButton getButton(int index) {
        return tabs.get(index).button;
    }

    public C getTab(int index) {
        return tabs.get(index).tab;
    }

    public Integer find(K key) {
        return keys.get(key);
    }

    public List<AbstractButton> getButtons() {
        return tabs.stream().map(tab -> tab.button).collect(Collectors.toList());
    }

    public List<C> getTabs() {
        return tabs.stream().map(tab -> tab.tab).collect(Collectors.toList());
    }

    /**
     * Indexes at or past the tab count are ignored.
     */
    public void setSelectedIndex(int index) {
        if (index < tabs.size()) {
            selectedIndex = index;
            tabs.get(index).button.setSelected(true);
        }
    }

    /**
     * Maps a position among visible tabs to an absolute one: with tab 1 hidden, visible index 1
     * selects absolute index 2. An index past the visible count selects nothing.
     */
    public void setSelectedIndexVisible(int index) {
        int curIndex = -1;
        for(int i = 0; i < tabs.size(); i++) {
            if (!tabs.get(i).hidden) {
                curIndex++;
                if (curIndex == index) {
                    TabContainer.this.setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Reverse lookup by scanning the map; returns null when no key maps to the selection.
     */
    public K getSelectedKey() {
        for(Map.Entry<K, Integer> key : keys.entrySet()) {
            if (key.getValue() == selectedIndex) return key.getKey();
        }
        return null;
    }

    public C getSelectedTab() {
        return tabs.get(selectedIndex).tab;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Subtracts the hidden tabs before the selection: selection 3 with tab 1 hidden gives 2.
     */
    public int getSelectedIndexVisible() {
        int index = selectedIndex;
        for(int i = 0; i < selectedIndex; i++) {
            if (tabs.get(i).hidden) {
                index--;
            }
        }
        return index;
    }

    public int getItemCount() {
        return (int) tabs.stream().filter(tab -> !tab.hidden).count();
    }

    /**
     * Scans forward with wraparound: with 4 tabs and selection 2 it tries 3, 0, 1. Only
     * selectedIndex changes; the button selection is untouched.
     */
    public void selectNext() {
        for(int i = selectedIndex + 1; i < tabs.size() + selectedIndex; i++) {
            if (!tabs.get(i % tabs.size()).hidden) {
                selectedIndex = i % tabs.size();
                return;
            }
        }
    }

    /**
     * Scans backwards with wraparound, starting at the tab before the selection: with 4 tabs and
     * selection 0 it tries 3, 2, 1, 0.
     */
    public void selectPrevious() {
        for(int i = selectedIndex + tabs.size() - 1; i >= 0; i--) {
            if (!tabs.get(i % tabs.size()).hidden) {
                selectedIndex = i % tabs.size();
                return;
            }
        }
    }

    public void show(int index) {
        setTabVisible(index, true);
    }

    public void hide(int index) {
        setTabVisible(index, false);
    }

    private void setTabVisible(int index, boolean visible) {
        Tab tab = tabs.get(index);
        tab.hidden = !visible;
        tab.button.setVisible(visible);
        tab.tab.setVisible(visible);
    }

    public boolean isHidden(int index) {
        return tabs.get(index).hidden;
    }

    /**
     * Reorders the list. selectedIndex and the key-to-index map follow their tabs to the new positions.
     */
    public void sort(Comparator<C> comp) {
        // Tab does not override equals, so indexOf finds each old Tab by identity.
        List<Tab> old = new ArrayList<>(tabs);
        tabs.sort((o1,  o2) -> comp.compare(o1.tab, o2.tab));
        keys.replaceAll((k, i) -> tabs.indexOf(old.get(i)));
        // On an empty list, old.get(selectedIndex) would throw.
        if (!old.isEmpty()) {
            selectedIndex = tabs.indexOf(old.get(selectedIndex));
        }
    }

    public Rectangle getTabBounds(int index) {
        return getRelativeBounds(tabs.get(index).button);
    }

    /**
     * Converts the location from the parent's coordinates to parentContainer's and keeps width and
     * height.
     */
    protected Rectangle getRelativeBounds(Component component) {
        Rectangle rectangle = component.getBounds();
        Point location = rectangle.getLocation();
        Point relativeLocation = SwingUtilities.convertPoint(component.getParent(), location, parentContainer);
        rectangle.setLocation(relativeLocation);
        return rectangle;
    }

    private class Tab {
        private final AbstractButton button;
        private final C tab;
        private boolean hidden;

        public Tab(AbstractButton button, C tab) {
            this.button = button;
            this.tab = tab;
        }
    }
}
