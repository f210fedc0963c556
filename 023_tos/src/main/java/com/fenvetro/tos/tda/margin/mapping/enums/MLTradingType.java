/*
 * Each of the three trading types pairs an account test with a security test. The account test
 * requires the margining method for that kind of trading to be TDAML, and the security test
 * decides which instruments belong to the type. Forex instruments go to FOREX, futures and future
 * options go to FUTURES, and everything else goes to SECURITIES. An instrument that is not both
 * forex and a future therefore matches exactly one type.
 */
package com.fenvetro.tos.tda.margin.mapping.enums;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.MarginingMethod;

import org.jetbrains.annotations.NotNull;

/**
 * This enum expresses the types of trading that are valid under TDA ML margin rules.
 */
public enum MLTradingType {
    SECURITIES {
        @Override
        public boolean isValidAccount(@NotNull AccountSummary tosAccount) {
            return tosAccount.getMarginingMethod() == MarginingMethod.TDAML;
        }

        @Override
        public boolean isValidSecurity(@NotNull Instrument instrument) {
            // Excludes both forex and futures or future options, so securities are whatever
            // remains.
            return !instrument.isForex() && !instrument.isFutureOrFutureOption();
        }
    },
    FOREX {
        @Override
        public boolean isValidAccount(@NotNull AccountSummary tosAccount) {
            return tosAccount.getForexMarginingMethod() == MarginingMethod.TDAML;
        }

        @Override
        public boolean isValidSecurity(@NotNull Instrument instrument) {
            return instrument.isForex();
        }
    },
    FUTURES {
        @Override
        public boolean isValidAccount(@NotNull AccountSummary tosAccount) {
            return tosAccount.getFuturesMarginingMethod() == MarginingMethod.TDAML;
        }

        @Override
        public boolean isValidSecurity(@NotNull Instrument instrument) {
            return instrument.isFutureOrFutureOption();
        }
    };

    /**
     * Each account test reads only the margining method for its own trading type, so an account
     * may pass FOREX while failing SECURITIES.
     */
    public abstract boolean isValidAccount(AccountSummary tosAccount);

    public abstract boolean isValidSecurity(Instrument instrument);
}
