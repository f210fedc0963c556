/*
 * Holds, under one context property key, the registrar that attaches a move-symbol action to a
 * component; init binds the key before storing the value.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;

public interface MoveSymbolActionRegistrar {

    PropertyKey<MoveSymbolActionRegistrar> KEY = new PropertyKey<>();

    void register(ContextDescriptor cd, Component target);

    static void init(ContextDescriptor cd, MoveSymbolActionRegistrar registrar) {
        cd.bind(KEY);
        KEY.setValue(cd, registrar);
    }

}
