/*
 * Supplies a context's timing configuration, falling back to
 * TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION when none is stored, and adapts it to a
 * TimingContext.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class GlobalTimingConfigurationProperty extends PropertyKey<TimingConfiguration> {
    public static final GlobalTimingConfigurationProperty KEY = new GlobalTimingConfigurationProperty();

    public static TimingConfiguration getTimingConfiguration(ContextDescriptor cd) {
        TimingConfiguration configuration = KEY.getValue(cd);
        return configuration == null ? TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION : configuration;
    }

    public static TimingContext getTimingContext(ContextDescriptor cd) {
        // The lambda looks up the configuration again on every schedule request, so the returned
        // TimingContext also sees a configuration stored after this call.
        return key -> getTimingConfiguration(cd).getSchedule(key);
    }
}
