/*
 * Lets callers register and unregister Lockable objects; implementations decide what locking does.
 */
package com.fenvetro.tos.ui.locking;

import org.jetbrains.annotations.NotNull;

public interface Locker {

    void registerLockable(@NotNull Lockable lockable);

    void unregisterLockable(@NotNull Lockable lockable);
}
