/*
 * Part of the trading server stand-in (stubs/server): SharedConfigService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.config.SharedConfigItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the items a user has shared: a user of the data file has shared none yet.
 */
public class SharedConfigAnswers {
    private final TradingServerStandIn server;

    public SharedConfigAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public List<SharedConfigItem> getUserSharedConfigurationItems() {
        return new ArrayList<>();
    }
}
