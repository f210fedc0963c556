/*
 * Builds an identifier for an acceptor: "ACCEPTOR_" followed by the upper-case hex SHA-256 of an
 * id string. The id string is the configuration name, with the account id added for account
 * acceptors; a subgroup acceptor uses its delegate's id followed by the subgroup and account ids.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NonNls;

class PositionAcceptorEncoder {
    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    public String encode(PositionAcceptor acceptor) {
        // BigInteger hex drops leading zeros, so the digest part can be shorter than 64
        // characters; if hashing fails the result is just "ACCEPTOR_".
        return "ACCEPTOR_" + hex(hash(stringId(acceptor))).toUpperCase();
    }

    private String stringId(PositionAcceptor acceptor) {
        if (acceptor instanceof SubgroupPositionAcceptor) {
            SubgroupPositionAcceptor subgroupAcceptor = (SubgroupPositionAcceptor)acceptor;
            PositionsSubgroup subgroup = subgroupAcceptor.getSubgroup();

            // Recurses into the delegate; for example, delegate "Others" with subgroup 7 and
            // account 12 gives "Others_7_12".
            return stringId(subgroupAcceptor.getDelegate()) + "_" + subgroup.getSubgroupId() + "_" + subgroup.getAccountId();
        }

        String code = acceptor.getConfigurationName();
        if (acceptor instanceof AccountAcceptor) {
            code += "_" + ((AccountAcceptor)acceptor).getAccountId();
        }
        return code;
    }

    private byte[] hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            log.error("Cannot get hash", e);
            // Null marks the failure, and hex turns null into an empty string.
            return null;
        }
    }

    private String hex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return new BigInteger(1, data).toString(16);
    }
}
