/*
 * Turns the saved custom-group string into CustomAcceptor objects, one per well-formed group. The
 * number of tokens in each unescaped group picks the acceptor type: three gives SYMBOLS, four
 * gives ORDER_ID, five or more gives SPREAD. Groups with fewer than three tokens are logged and
 * skipped; an unparsable order id is logged, but its acceptor is still added.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Column configuration string (in custom groups) looks like this:
 * <pre>&lt;group name&gt;|&lt;column configuration parameters&gt;|&lt;symbols&gt;|&lt;order id&gt;
 * Ex: Group 1|NET_LIQ,DAYS,PL_TODAY,TRADE_PRICE,MARK_PRICE,MARK_CHANGE|MSFT,PCLN|1234.
 * </pre>
 */
public class ColumnConfigurationUtil {

    private static final Logging log = Logging.getLogging(ColumnConfigurationUtil.class);

    private static final String CANNOT_PARSE_CUSTOM_GROUP_CONFIG = LocalizerHook.getString_u("usermonitor.pstate.grouping.ColumnConfigurationUtil.CannotParseCustomGroupConfiguration", "Cannot parse custom group configuration: %s");
    private static final String INCORRECT_ORDER_ID = LocalizerHook.getString_u("usermonitor.pstate.grouping.ColumnConfigurationUtil.IncorrectOrderIdInCustomGroupConfiguartion", "Incorrect order id in custom group configuartion: %s");

    private ColumnConfigurationUtil() {
    }

    /**
     * Parses a string with custom groups, creates {@link CustomAcceptor}s according to given configurations
     */
    public static List<CustomAcceptor> parseCustomAcceptors(String s) {
        List<CustomAcceptor> result = new ArrayList<>();
        // A null or empty string yields an empty list, not null.
        if (s == null || s.isEmpty())
            return result;

        // Each array holds the tokens of one group, in the field order shown in the class comment.
        Collection<String[]> groups = StringConfigurationHelper.unescape(s);
        for (String[] tokens: groups) {
            if (tokens.length < 3) {
                log.error(String.format(CANNOT_PARSE_CUSTOM_GROUP_CONFIG, Arrays.toString(tokens)));
                continue;
            }
            CustomAcceptor.Type type;
            // Example: "Group 1|NET_LIQ,DAYS|MSFT,PCLN" has three tokens and becomes SYMBOLS;
            // adding "|1234" makes four tokens and ORDER_ID.
            if (tokens.length == 3)
                type = CustomAcceptor.Type.SYMBOLS;
            else if (tokens.length == 4)
                type = CustomAcceptor.Type.ORDER_ID;
            else
                type = CustomAcceptor.Type.SPREAD;
            CustomAcceptor acceptor = new CustomAcceptor(type, tokens[0]);
            acceptor.setColumnsConfiguration(tokens[1]);

            // The symbol token is read only for SYMBOLS groups; for the other types the third
            // token is not used.
            if (type == CustomAcceptor.Type.SYMBOLS)
                acceptor.addSymbols(tokens[2].split(","));

            if (tokens.length > 3 && type == CustomAcceptor.Type.ORDER_ID) {
                try {
                    // On a bad number the order id is left unset and the acceptor is kept.
                    acceptor.setOrderId(Integer.parseInt(tokens[3]));
                } catch (NumberFormatException ignored) {
                    log.error(String.format(INCORRECT_ORDER_ID, tokens[3]));
                }
            }

            // Only SPREAD groups have a fifth token; CUSTOM is passed as the fallback spread for
            // Spread.find.
            if (tokens.length > 4)
                acceptor.setSpread(Spread.find(tokens[4], Spread.CUSTOM));

            result.add(acceptor);
        }
        return result;
    }
}
