// Stand-in for the chart engine (com.fenvetro.toschart): the context menu of a chart area.
package com.fenvetro.toschart.contextmenu;

import com.fenvetro.toschart.regular.model.RegularContextMenuLogic;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

public class ContextMenuMixin<M, L> implements com.fenvetro.toschart.facade.mixins.SubgraphMixin<M, L> {
    private final List<ContextMenuProvider<M, L>> providers;
    private final RegularContextMenuLogic logic;

    /**
     * @param providers the providers of the items, in the order their items come
     */
    public ContextMenuMixin(List<? extends ContextMenuProvider<M, L>> providers, RegularContextMenuLogic logic) {
        this.providers = new ArrayList<>(providers);
        this.logic = logic;
    }

    /**
     * The items of all providers for a click on the chart area.
     */
    public List<JMenuItem> getMenuItems(M subgraphModel, MouseEvent event) {
        List<JMenuItem> items = new ArrayList<>();
        for (ContextMenuProvider<M, L> provider : providers) {
            items.addAll(provider.getMenuItems(subgraphModel, event));
        }
        return items;
    }

    public RegularContextMenuLogic getLogic() {
        return logic;
    }
}
