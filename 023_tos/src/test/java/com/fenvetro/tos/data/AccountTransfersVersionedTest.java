package com.fenvetro.tos.data;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccountTransfersVersionedTest {

    /**
     * The shared empty instance is handed to every caller, so transfers added by one caller must
     * not reach the others.
     */
    @Test
    void sharedEmptyInstanceTakesNoTransfers() {
        List<Transfer> transfers = List.of(new Transfer.Builder().setUnrealized(false).build());

        assertThrows(UnsupportedOperationException.class, () -> AccountTransfersVersioned.EMPTY.addTransfers(transfers));
        assertTrue(AccountTransfersVersioned.EMPTY.getTransfers().isEmpty());
    }
}
