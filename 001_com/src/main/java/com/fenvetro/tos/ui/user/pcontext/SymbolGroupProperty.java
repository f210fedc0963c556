/*
 * Key whose value is a TheLink that ties a context to one color-group SymbolProperty. Setting a
 * new group first shuts down any existing link, and passing null or the unlinked KEY stores no
 * link.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Bound to every source context that participates in symbol coordination.
 */
public class SymbolGroupProperty extends PropertyKey<TheLink> {
    public static final SymbolGroupProperty KEY = new SymbolGroupProperty();

    public SymbolProperty getSymbolGroupKey(ContextDescriptor src) {
        TheLink link = getValue(src);
        return link == null ?  null : link.groupKey;
    }

    public void setSymbolGroupKey(ContextDescriptor src, SymbolProperty groupKey) {
        TheLink link = getValue(src);
        if (link != null)
            link.shutdown();
        // Shutting down the old link first removes its listeners, so at most one link per context
        // keeps reacting to symbol changes.
        setValue(src, groupKey == null || groupKey == SymbolProperty.KEY ?
                null : new TheLink(src, groupKey));
    }
}
