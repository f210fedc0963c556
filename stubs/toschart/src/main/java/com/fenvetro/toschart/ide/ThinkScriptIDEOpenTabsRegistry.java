// Stand-in for the chart engine (com.fenvetro.toschart): the scripts open in the thinkScript
// editors.
package com.fenvetro.toschart.ide;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one registry of the tabs open in all thinkScript editors.
 */
public class ThinkScriptIDEOpenTabsRegistry {
    private static final ThinkScriptIDEOpenTabsRegistry INSTANCE = new ThinkScriptIDEOpenTabsRegistry();

    private final List<ThinkScriptIdeTab> tabs = new CopyOnWriteArrayList<>();

    public static ThinkScriptIDEOpenTabsRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy of the open tabs, in the order they were opened.
     */
    public List<ThinkScriptIdeTab> getAllTabs() {
        return new ArrayList<>(tabs);
    }

    /**
     * The open tab of the script of the name, if any.
     */
    public Optional<ThinkScriptIdeTab> findTab(String scriptName) {
        for (ThinkScriptIdeTab tab : tabs) {
            if (tab.getScriptName().equals(scriptName)) {
                return Optional.of(tab);
            }
        }
        return Optional.empty();
    }

    public void addTab(ThinkScriptIdeTab tab) {
        tabs.add(tab);
    }

    public void removeTab(ThinkScriptIdeTab tab) {
        tabs.remove(tab);
    }
}
