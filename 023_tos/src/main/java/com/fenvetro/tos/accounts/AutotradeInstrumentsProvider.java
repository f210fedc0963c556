package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.Instrument;

/**
 * Defines whether instrument is part of autotrade-account
 */
public interface AutotradeInstrumentsProvider {
    /**
     * Empty version of instruments provider
     */
    public static final AutotradeInstrumentsProvider NO_OP = new AutotradeInstrumentsProvider() {
        // Reports no instrument as autotraded for any account.
        @Override
        public boolean isAutotradeInstrument(Instrument instrument, int accountId) {
            return false;
        }
    };

    /**
     * Determines whether instrument is autotraded.
     *
     * @param accountId  account id
     * @param instrument tested instrument
     * @return true if instrument is autotraded
     */
    public boolean isAutotradeInstrument(Instrument instrument, int accountId);

}
