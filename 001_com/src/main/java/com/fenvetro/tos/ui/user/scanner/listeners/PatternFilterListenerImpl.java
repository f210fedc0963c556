/*
 * Adds onChange to the chain, calling the parent's onChange before the local callback; either may
 * be null. The parent is kept again as the wider type to reach onChange.
 */
package com.fenvetro.tos.ui.user.scanner.listeners;

import org.jetbrains.annotations.Nullable;

public class PatternFilterListenerImpl extends FilterListenerImpl implements PatternFilterListener {

    private Runnable onChange;

    private final PatternFilterListener parent;

    public PatternFilterListenerImpl(@Nullable PatternFilterListener parent) {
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
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
