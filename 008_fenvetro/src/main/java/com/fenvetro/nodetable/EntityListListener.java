/*
 * Callback receiving the list that changed and the entities affected.
 */
package com.fenvetro.nodetable;

import java.util.EventListener;
import java.util.List;

public interface EntityListListener<E> extends EventListener {

    public void entityListChanged(EntityList<E> list,  List<E> changedEntities);
}
