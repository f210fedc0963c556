/*
 * Adds a shortcut that locks the UI for one context when the user's passport allows auto-lock.
 * create() builds the action, which listens for passport changes (running once immediately) and
 * adds itself to the shortcut map whenever the permission is present. onShortcut checks the
 * permission again and locks the context's UILocker if one exists.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHint;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;

public class LockUIShortcutAction implements ShortcutAction {
    private final ContextDescriptor cd;

    public static void create(ContextDescriptor cd, ShortcutMap shortcutMap) {
        new LockUIShortcutAction(cd, shortcutMap);
    }

    private LockUIShortcutAction(ContextDescriptor cd, ShortcutMap shortcutMap) {
        this.cd = cd;
        // addAndFireListener runs the check now and again on each passport change, so the action
        // is added once the permission appears.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> {
            if (UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_AUTO_LOCK)) {
                shortcutMap.add(this);
            }
        });
    }

    @Override
    public ShortcutId getShortcutId() {
        return ShortcutId.GENERAL_LOCK_UI;
    }

    @Override
    public void onShortcut(ShortcutKey shortcutKey) {
        // Needed because nothing removes the action from the map when the permission is later
        // withdrawn.
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_AUTO_LOCK)) {
            return;
        }

        UILocker locker = UILocker.lookup(cd);
        if (locker != null) {
            locker.lock();
        }
    }

    @Override
    public ShortcutHint getShortcutHint() {
        return null;
    }
}
