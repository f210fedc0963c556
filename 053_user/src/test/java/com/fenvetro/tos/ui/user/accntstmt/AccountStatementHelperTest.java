package com.fenvetro.tos.ui.user.accntstmt;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A saved layout with a legacy column name keeps that column under its new name.
 */
class AccountStatementHelperTest {
    @Test
    void legacySymbolColumnIsRenamedNotDropped() {
        assertEquals("I.SYMBOL_SPC:79:,QTY",
            AccountStatementHelper.convertLegacySpcAndPrice("I.SYMBOL:79:,QTY", "I.SYMBOL_SPC,QTY"));
    }
}
