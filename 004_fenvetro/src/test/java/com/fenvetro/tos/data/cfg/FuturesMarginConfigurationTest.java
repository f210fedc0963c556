/*
 * Checks that the shared EMPTY configuration rejects setting a firm's default futures margin
 * profile with UnsupportedOperationException, and that after the attempt it still reports no
 * default profiles.
 */
package com.fenvetro.tos.data.cfg;

import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.ClearingFirm;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FuturesMarginConfigurationTest {

    @Test
    void sharedEmptyConfigurationTakesNoFirmProfile() {
        assertThrows(UnsupportedOperationException.class, () -> FuturesMarginConfiguration.EMPTY
                .setDefaultFuturesMarginProfile(ClearingFirm.TDA, FuturesMarginProfile.EMPTY_PROFILE));
        assertTrue(FuturesMarginConfiguration.EMPTY.getDefaultFuturesMarginProfiles().isEmpty());
    }
}
