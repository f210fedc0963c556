/*
 * Gives each context its free-ETF symbol configuration through one shared key. The reader falls
 * back to FreeEtfSymbolsConfiguration.DEFAULT when no configuration is stored, so callers never
 * get null.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.cfg.FreeEtfSymbolsConfiguration;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class FreeEtfSymbolsConfigurationProperty extends PropertyKey<FreeEtfSymbolsConfiguration> {

    public static final FreeEtfSymbolsConfigurationProperty KEY = new FreeEtfSymbolsConfigurationProperty();

    public static FreeEtfSymbolsConfiguration getFreeEtfSymbolsConfiguration(ContextDescriptor cd) {
        FreeEtfSymbolsConfiguration configuration = KEY.getValue(cd);
        return configuration == null ? FreeEtfSymbolsConfiguration.DEFAULT : configuration;
    }
}
