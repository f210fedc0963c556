package com.fenvetro.tos.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * An account whose running values carry a DTBP time is built with its remaining DTBP; only an
 * infinite or invalid DTBP is refused.
 */
class AccountIdentityTest {
    @Test
    void accountWithDtbpTimeIsBuiltWithItsDtbp() {
        AccountRunningValues values = AccountRunningValues.getBuilder()
            .setDTBP(25_000).setDTBPTime(1_781_000_000_000L).build();
        AccountIdentity account = new AccountIdentity.Builder().setAccountRunningValues(values).build();
        assertEquals(25_000, account.getDTBPRemaining());
    }
}
