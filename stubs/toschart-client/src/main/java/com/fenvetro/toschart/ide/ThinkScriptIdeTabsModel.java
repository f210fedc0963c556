// Stand-in for the chart engine (com.fenvetro.toschart): the tabs open in one thinkScript editor.
package com.fenvetro.toschart.ide;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The tabs of one editor in the order they were opened; the editor is told of each tab deleted.
 */
public class ThinkScriptIdeTabsModel {
    private final List<ThinkScriptIdeTab> tabs = new ArrayList<>();
    private final Consumer<ThinkScriptIdeTab> onDelete;

    public ThinkScriptIdeTabsModel(Consumer<ThinkScriptIdeTab> onDelete) {
        this.onDelete = onDelete;
    }

    public List<ThinkScriptIdeTab> getAllTabs() {
        return new ArrayList<>(tabs);
    }

    public void addTab(ThinkScriptIdeTab tab) {
        tabs.add(tab);
    }

    /**
     * Closes the tab of the script id, if one is open.
     */
    public void deleteTab(String scriptId) {
        for (ThinkScriptIdeTab tab : new ArrayList<>(tabs)) {
            if (tab.getScriptId().equals(scriptId)) {
                tabs.remove(tab);
                onDelete.accept(tab);
            }
        }
    }

    public List<ThinkScriptIdeTab> getTabsWithUnsavedChanges() {
        List<ThinkScriptIdeTab> unsaved = new ArrayList<>();
        for (ThinkScriptIdeTab tab : tabs) {
            if (!tab.isCurrentScriptStateSaved()) {
                unsaved.add(tab);
            }
        }
        return unsaved;
    }
}
