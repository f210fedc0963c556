/*
 * Chains thinkScript filter events the same way as its base class: the optional parent hears
 * onChange and onScriptChange before the local callback, and each setter replaces only the local
 * one. A null parent makes this listener a chain root that runs just its own callbacks.
 */
package com.fenvetro.tos.ui.user.scanner.listeners;

import com.fenvetro.tos.scanner.PublicScript;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ThinkScriptFilterListenerImpl extends FilterListenerImpl implements ThinkScriptFilterListener {

    private Runnable onChange;
    private Consumer<PublicScript> onScriptChange;

    /**
     * Stored as the wider type because the base class keeps the parent only as a FilterListener.
     */
    private final ThinkScriptFilterListener parent;

    public ThinkScriptFilterListenerImpl(@Nullable ThinkScriptFilterListener parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void onChange() {
        if(parent != null)
            parent.onChange();
        if(onChange != null)
            onChange.run();
    }

    @Override
    public void onScriptChange(PublicScript script) {
        if(parent != null)
            parent.onScriptChange(script);
        if(onScriptChange != null)
            onScriptChange.accept(script);
    }

    @Override
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public void setOnScriptChange(Consumer<PublicScript> onScriptChange) {
        this.onScriptChange = onScriptChange;
    }
}
