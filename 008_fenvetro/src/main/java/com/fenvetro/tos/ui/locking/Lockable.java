/*
 * Contract for UI parts that lock and unlock; isLocked reports false unless overridden.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.pcontext.PropertyKey;

public interface Lockable {
    void lock();

    void unlock();

    PropertyKey<Boolean> UI_LOCKED = new PropertyKey<>();

    default boolean isLocked() {
        return false;
    }
}
