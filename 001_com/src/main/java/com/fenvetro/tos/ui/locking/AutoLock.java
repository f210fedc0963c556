/*
 * Keeps an inactivity trigger in step with the current auto-lock timeout, in minutes, for one
 * context. The constructor subscribes to passport, user-property and global-parameter changes and
 * computes the timeout once. Each change recomputes it and, only when the value differs, swaps the
 * UserInactivityMonitor listener for a new one. When the monitor fires, that listener locks the
 * context's UILocker if one is found. A timeout of 0 registers no listener.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.tos.enums.AutoLockTimeoutConfig;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.inactivity.UserInactivityMonitor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.time.Duration;

public class AutoLock {
    private final ContextDescriptor cd;
    private int timeout;
    private UserInactivityMonitor.Listener listener;

    public AutoLock(ContextDescriptor cd) {
        this.cd = cd;
        cd.addListener(UserPassportProperty.KEY, key -> updateTimeout());
        cd.addListener(UserProperties.KEY, key -> updateTimeout());
        cd.addListener(GlobalParametersProperty.KEY, key -> updateTimeout());
        updateTimeout();
    }

    private void updateTimeout() {
        int newTimeout = getAutoLockTimeout();
        // timeout starts at 0, so an initial result of 0 returns here without registering
        // anything.
        if (timeout == newTimeout) {
            return;
        }

        timeout = newTimeout;

        // The old listener is removed before a new one is added, so at most one listener per
        // instance stays registered with the monitor.
        if (listener != null) {
            UserInactivityMonitor.getInstance().removeListener(listener);
            listener = null;
        }

        if (timeout > 0) {
            listener = () -> {
                UILocker locker = UILocker.lookup(cd);
                if (locker != null) {
                    locker.lock();
                }
            };
            UserInactivityMonitor.getInstance().addListener(Duration.ofMinutes(timeout), listener);
        }
    }

    private int getAutoLockTimeout() {
        // Without the auto-lock permission, 0 is returned, which turns auto-lock off.
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_AUTO_LOCK)) {
            return 0;
        }
        String userTimeout = UserProperties.getUserPropValue(cd, UserProperty.AUTO_LOCK_TIMEOUT.getKey());

        return getActiveTimeoutValue(cd, userTimeout);
    }

    /**
     * Returns the user's stored timeout if it is one of the keys allowed by the segment's config,
     * otherwise the segment's global default. Example: with allowed keys 5, 15 and 30, a stored
     * "15" gives 15, while "7" or null gives the default. A user with no segment uses the OTHERS
     * config. A non-numeric userTimeout makes Integer.valueOf throw NumberFormatException.
     */
    public static int getActiveTimeoutValue(ContextDescriptor cd, String userTimeout) {
        UserSegment userSegment = UserPassportProperty.lookup(cd).getUserSegment();
        String segment;
        if (userSegment == null) {
            segment = AutoLockTimeoutConfig.OTHERS.getUserSegments();
        } else {
            segment = userSegment.getId();
        }
        AutoLockTimeoutConfig config = AutoLockTimeoutConfig.findTimeoutConfigBySegment(segment);
        if (userTimeout != null && config.getTimeouts().keySet().contains(Integer.valueOf(userTimeout))) {
            return Integer.valueOf(userTimeout);
        }
        return GlobalParametersProperty.getGlobalParameters(cd)
            .getMandatoryAutoLockDefaultTimeout(AutoLockTimeoutConfig.loadGlobalParamConfig().get(config.getId()));
    }
}
