/*
 * A combo box preference for the auto-lock timeout. Its choices come from the timeout config of
 * the user's segment. Loading shows the timeout that is actually active, from AutoLock, rather
 * than the raw stored one. Saving reports an analytics event when the selection differs from the
 * GUI value stored when it was loaded.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.enums.AutoLockTimeoutConfig;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.props.AutoLockTimeoutHelper;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.locking.AutoLock;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

import java.util.Collection;
import java.util.Map;

public class AutoLockManager extends DefaultComboBoxPropertyManager {
    private final ContextDescriptor cd;
    private final AnalyticsReporter reporter;
    /**
     * The stored GUI value as read in setValue. saveValue compares against it.
     */
    private String lastGuiValue;

    public AutoLockManager(ContextDescriptor cd, UserSegment userSegment) {
        super(UserProperty.AUTO_LOCK_TIMEOUT, getGuiNames(userSegment));
        this.cd = cd;
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:main");
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
        lastGuiValue = getProperty().getGuiValue(properties);

        String userTimeout = UserProperties.getUserPropValue(properties, UserProperty.AUTO_LOCK_TIMEOUT.getKey());
        // The active timeout may differ from the user's stored value, since AutoLock resolves it
        // using the context.
        int activeValue = AutoLock.getActiveTimeoutValue(cd, userTimeout);
        String activeGuiValue = AutoLockTimeoutHelper.getGuiNameByValue(activeValue);

        selector.setSelectedItem(activeGuiValue);
    }

    @Override
    public void saveValue(Map<String, String> properties) throws ParsePropertyException {
        // Saves first. A ParsePropertyException then skips the analytics report.
        super.saveValue(properties);
        String newValue = selector.getSelectedItem();
        if (!newValue.equals(lastGuiValue)) {
            reporter.report("general",
                    "auto-lock", "auto-lock timeout", newValue);
        }
    }

    private static String[] getGuiNames(UserSegment userSegment) {
        // A null segment uses the segments of the OTHERS config as the lookup key.
        String segment = (userSegment == null) ? AutoLockTimeoutConfig.OTHERS.getUserSegments() : userSegment.getId();
        AutoLockTimeoutConfig config = AutoLockTimeoutConfig.findTimeoutConfigBySegment(segment);
        // The combo choices are the GUI names in the config's timeouts map, in that map's
        // iteration order.
        return config.getTimeouts().values().toArray(new String[0]);
    }
}
