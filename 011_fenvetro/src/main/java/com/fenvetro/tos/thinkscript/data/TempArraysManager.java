/*
 * Creates SuperHolder instances bound to one DataSourceHost and keeps each one it creates, so
 * reset and clear reach all of them in creation order. reset(from) runs each holder's partial
 * reset from that bar, while clear wipes every holder completely.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.DataSourceHost;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.ThinkScriptResetSupport;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TempArraysManager implements ThinkScriptResetSupport {
    private static final Logging log = Logging.getLogging(TempArraysManager.class);
    private final DataSourceHost host;
    /**
     * Only grows: createSuper adds holders and nothing removes them.
     */
    private final List<SuperHolder> superHolders = new ArrayList<SuperHolder>();

    public TempArraysManager(DataSourceHost _host) {
        // A null host is rejected at construction, since every holder created later receives it.
        if (_host == null) {
            throw new IllegalArgumentException("Host is null.");
        }
        host = _host;
    }

    public SuperHolder createSuper(double initialValue, ExpressionState state, @NotNull String name) {
        SuperHolder superV = new SuperHolder(host, state, initialValue, name);
        superHolders.add(superV);
        return superV;
    }

    @Override
    public void reset(int from) {
        for (int i = 0, superHoldersSize = superHolders.size(); i < superHoldersSize; i++) {
            SuperHolder array = superHolders.get(i);
            array.reset(from);
        }
    }

    @Override
    public void clear() {
        for (int i = 0, superHoldersSize = superHolders.size(); i < superHoldersSize; i++) {
            SuperHolder array = superHolders.get(i);
            array.reset();
        }
    }
}
