/*
 * Checks how connection strings become addresses: the address family of a built-in domain, and a
 * custom domain's login suffix and guest flag. It also checks that spaces are dropped from an
 * address list, that an unparsable string leaves an empty suffix, and that an unclosed parenthesis
 * throws the parse exception.
 */
package com.fenvetro.suit.parser;

import com.fenvetro.suit.DomainType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AddressParserTest {

    @Test
    void domainsTakeAddressGroupsAndLoginSuffixFromConnectionStrings() {
        AddressFamily schwab = DomainType.SCHWAB.getAddressFamily();
        assertEquals(2, schwab.size());
        assertEquals("desktop1.broker.example:443,desktop2.broker.example:443,desktop3.broker.example:443",
                schwab.getAddress(0).getFullAddress());
        assertEquals("paper-desktop.broker.example:443", schwab.getAddress(1).getFullAddress());

        // The part before '@' becomes the login suffix. The parenthesized list becomes the first
        // address, rejoined with commas and without the spaces after them.
        DomainType custom = DomainType.createCustom("qa-guest@(host.example:443, other.example:443)");
        assertEquals("qa-guest", custom.getLoginSuffix());
        assertTrue(custom.isGuestPass());
        assertEquals("host.example:443,other.example:443", custom.getAddressFamily().getAddress(0).getFullAddress());

        // An unparsable string leaves a custom domain with THINKORSWIM's suffix.
        assertEquals("", DomainType.createCustom("not an address").getLoginSuffix());
        assertThrows(AddressParseException.class, () -> new AddressParser().parse("(host.example:443"));
    }
}
