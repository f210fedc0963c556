package com.fenvetro.suit.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Parses connection strings. A string is an optional domain code followed by '@', then either
 * address groups in parentheses or one group without them:
 * <pre>
 *     (live1.example:443,live2.example:443)(paper.example:443)
 *     guest@(paper.example:443)
 *     host.example:7001,other.example:7001
 * </pre>
 * An address is a host name or IPv4 address with an optional ":port"; spaces around the parts are
 * ignored. A blank string gives an empty family.
 */
public class AddressParser {
    private static final Pattern DOMAIN_CODE = Pattern.compile("[A-Za-z0-9_\\-]+");
    private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9_\\-.]+(:\\d{1,5})?");

    /**
     * @throws AddressParseException when the string does not follow the syntax
     */
    public AddressFamily parse(@Nullable String connectionString) {
        if (connectionString == null || connectionString.isBlank()) {
            return new AddressFamily();
        }
        String rest = connectionString.trim();
        String domainCode = null;
        int at = rest.indexOf('@');
        if (at >= 0) {
            domainCode = rest.substring(0, at).trim();
            if (!DOMAIN_CODE.matcher(domainCode).matches()) {
                throw new AddressParseException("Invalid domain code in '" + connectionString + "'");
            }
            rest = rest.substring(at + 1).trim();
        }
        List<CompoundAddress> groups = new ArrayList<>();
        if (rest.startsWith("(")) {
            while (!rest.isEmpty()) {
                if (!rest.startsWith("(")) {
                    throw new AddressParseException("'(' expected in '" + connectionString + "'");
                }
                int close = rest.indexOf(')');
                if (close < 0) {
                    throw new AddressParseException("')' missing in '" + connectionString + "'");
                }
                groups.add(parseGroup(rest.substring(1, close), connectionString));
                rest = rest.substring(close + 1).trim();
            }
        } else {
            groups.add(parseGroup(rest, connectionString));
        }
        return new AddressFamily(domainCode, groups);
    }

    /**
     * Like {@link #parse(String)}, but gives the default instead of failing.
     */
    @Nullable
    public AddressFamily parse(@Nullable String connectionString, @Nullable AddressFamily defaultFamily) {
        try {
            return parse(connectionString);
        } catch (AddressParseException e) {
            return defaultFamily;
        }
    }

    private static CompoundAddress parseGroup(String group, String connectionString) {
        List<String> addresses = new ArrayList<>();
        for (String part : group.split(",", -1)) {
            String address = part.trim();
            if (!ADDRESS.matcher(address).matches()) {
                throw new AddressParseException("Invalid address '" + address + "' in '" + connectionString + "'");
            }
            addresses.add(address);
        }
        return new CompoundAddress(addresses);
    }
}
