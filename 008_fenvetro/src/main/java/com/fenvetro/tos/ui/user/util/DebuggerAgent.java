/*
 * Links one context's Debugger to a single listener. It follows the context's Debugger property,
 * moving its registration whenever the stored Debugger changes, and forwards debug property
 * changes to the listener once one is set.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class DebuggerAgent implements PropertyListener {
    private final ContextDescriptor cd;
    private Debugger debugger;
    private Debugger.Listener listener;

    public DebuggerAgent(ContextDescriptor cd) {
        this.cd = cd;
        cd.addAndFireListener(Debugger.KEY, this);
    }

    public void setListener(Debugger.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == Debugger.KEY) {
            if (debugger != null) {
                // The previous Debugger is unregistered first, so the agent is never left
                // registered with two debuggers at once.
                debugger.unregisterAgent(this);
            }
            debugger = Debugger.lookup(cd);
            if (debugger != null) {
                debugger.registerAgent(this);
            }
        }
    }

    void processDebug(int pid, Object old_value, Object new_value) {
        // Changes that arrive before setListener is called are dropped.
        if (listener != null) {
            listener.debugPropertyChanged(pid, old_value, new_value);
        }
    }
}
