/*
 * An editor entity agent that exposes a filtered view of an order editor list. The filtered list
 * wraps the same list that is given to the superclass, and getEntityList returns the filtered
 * view.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class FilteredEntityAgent extends EditorEntityAgent {
    private final ContextDescriptor cd;
    private final FilteredEntityList<OrderDataNode> filteredList;

    public FilteredEntityAgent(ContextDescriptor cd, OrderEditorEntityList entityList, EntityFilter<OrderDataNode> entityFilter) {
        super(cd, entityList);
        this.cd = cd;
        filteredList = new FilteredEntityList<>(entityList, entityFilter);
    }

    @Override
    public EntityList<OrderDataNode> getEntityList() {
        return filteredList;
    }

    /**
     * Detaches the context from its parent and clears the filtered list's parent.
     */
    public void shutdown() {
        cd.detachFromParent();
        filteredList.setParent(null);
    }
}
