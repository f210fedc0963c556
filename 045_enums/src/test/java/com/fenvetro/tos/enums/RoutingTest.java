/*
 * Checks the participant ids that Routing.getMPID gives for declared route ids.
 */
package com.fenvetro.tos.enums;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RoutingTest {
    @Test
    void aDeclaredRouteIdGivesItsOwnParticipantId() {
        assertEquals("CDEL", Routing.getMPID("CITADEL_OTC"));
        assertEquals("CDRG", Routing.getMPID("CITADEL_A"));
        // Two different route ids can give the same participant id.
        assertEquals("CDRG", Routing.getMPID("CE_FOMA2"));
        assertEquals("CITG", Routing.getMPID("CITADEL"));
    }
}
