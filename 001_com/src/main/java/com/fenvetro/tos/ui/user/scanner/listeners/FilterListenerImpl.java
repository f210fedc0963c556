/*
 * Base of the listener chains: onAdd and onRemove call the optional parent first, then the local
 * callback, skipping either when null. Each setter replaces the previous local callback, so a
 * listener holds at most one per event.
 */
package com.fenvetro.tos.ui.user.scanner.listeners;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class FilterListenerImpl implements FilterListener {

    private Consumer<Integer> onAdd;
    private Runnable onRemove;

    private final FilterListener parent;

    public FilterListenerImpl(@Nullable FilterListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAdd(int index) {
        if(parent != null)
            parent.onAdd(index);
        if(onAdd != null)
            onAdd.accept(index);
    }

    @Override
    public void onRemove() {
        if(parent != null)
            parent.onRemove();
        if(onRemove != null)
            onRemove.run();
    }

    @Override
    public void setOnAdd(Consumer<Integer> onAdd) {
        this.onAdd = onAdd;
    }

    @Override
    public void setOnRemove(Runnable onRemove) {
        this.onRemove = onRemove;
    }
}
