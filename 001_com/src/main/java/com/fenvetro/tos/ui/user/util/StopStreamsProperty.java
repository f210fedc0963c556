/*
 * A boolean context property used to signal that streams should stop. install binds it to a
 * context. When that context has a UILocker, install also registers a lockable, so each UI lock
 * pulses the value to true and back to false. Unlocking only clears the lockable's own flag.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.locking.UILocker;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 *  Signals streams in a context to stop when the UI gets locked
 */
public class StopStreamsProperty extends PropertyKey<Boolean> {
    public static final StopStreamsProperty KEY = new StopStreamsProperty();

    private StopStreamsProperty() {
        super(false);
    }

    public static void install(final ContextDescriptor cd) {
        cd.bind(KEY);
        UILocker uiLocker = UILocker.lookup(cd);
        if (uiLocker != null) {
            uiLocker.registerLockable(new Lockable() {
                private boolean locked;

                @Override
                public void lock() {
                    KEY.stop(cd);
                    locked = true;
                }

                @Override
                public void unlock() {
                    locked = false;
                }

                public boolean isLocked() {
                    return locked;
                }
            });
        }
    }

    /**
     * A missing (null) value counts as stopping, so this returns true for a context where the
     * property has no value.
     */
    public boolean isStopping(ContextDescriptor cd) {
        Boolean value = KEY.getValue(cd);
        return value == null || value;
    }

    /**
     * The value is left false, so isStopping reads false once this returns; the true value exists
     * only between the two setValue calls.
     */
    public void stop(ContextDescriptor cd) {
        KEY.setValue(cd, true);
        KEY.setValue(cd, false);
    }
}
