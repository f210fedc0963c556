/*
 * Static helpers for the account statement tables, built around comma-separated column lists in
 * which each token reads NAME:WIDTH:VISIBILITY:REMOVABILITY. Each section has a default list and a
 * custom list; the custom list extends the same prefix, so it is a superset of the defaults. The
 * string routines rewrite such lists: they make chosen columns non-removable, migrate legacy
 * column names, and remove columns. getActualColumns adapts a list to live or historic mode and to
 * account permissions. HistoricSwitchableDesc reapplies it every time a list is read.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.GreeksEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.switcher.ColumnListDesc;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;

/**
 * It returns default or custom columns
 */
public class AccountStatementHelper {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private AccountStatementHelper() {
    }

    /**
     * Configuration patch.
     */
    public interface Patch {
        /**
         * Maps a configuration key to a string; this class declares the contract but supplies no
         * implementation.
         */
        String patch(String configKey);
    }

    /**
     * Trailing arrow token appended to every list below, with width 9 and F in both flag fields;
     * getActualColumns looks for the "<arrow>" text to decide whether a list still needs it.
     */
    @NonNls
    static final String BULLET = ",<arrow>:9:F:F";

    @NonNls
    static final String ORDER_HISTORY_COLUMN = "ORDER_HISTORY_COLUMN";
    static final Node<Boolean> ORDER_HISTORY_COLUMN_NOTES_PATCHED = Node.ofBoolean("ORDER_HISTORY_COLUMN_NOTES_PATCHED");
    @NonNls
    static final String ORDER_HISTORY_MODEL = "ORDER_HISTORY_MODEL";

    /**
     * Tokens without a width, such as NOTES or DETAILS, leave it unset. The linked-quantity token
     * is built from the OrderColumnCode constant, so its name matches that constant's text.
     */
    @NonNls
    static final String ORDER_HISTORY_DEFAULT_COLUMNS_PREFIX = "NOTES,SELLOUT,TIME_PLACED:97:,SPREAD:61:,LEG_SIDE:42:,"
            + OrderColumnCode.LINKED_QTY
            + ":41:,LEG_POS_EFFECT:55:,I.SYMBOL_SPC:62:,I.EXPIRATION:50:,I.STRIKE:53:,I.TYPE:65:,"
            + "LINK_LABELED_PRICE:97:,INSTR:57:,STATUS:57:,DETAILS";

    static final String ORDER_HISTORY_DEFAULT_COLUMNS = ORDER_HISTORY_DEFAULT_COLUMNS_PREFIX + BULLET;

    /**
     * The default prefix ends without a comma, so the custom tail must start with one.
     */
    @NonNls
    static final String ORDER_HISTORY_CUSTOM_COLUMNS = ORDER_HISTORY_DEFAULT_COLUMNS_PREFIX + "," +
                        "I.OPRA:56:," +
                        "TAX_LOT:45," +
                        "ORDER_ID:120" +
                        BULLET;
    @NonNls
    static final String EQUITIES_COLUMN = "EQUITIES_COLUMN";
    /**
     * DESCRIPTION:311::F has an empty visibility field and F in the removability field, the same
     * shape setNonRemovable writes.
     */
    @NonNls
    static final String EQUITIES_DEFAULT_COLUMNS_PREFIX =
            "I.SYMBOL:79:,DESCRIPTION:311::F,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,MARK_VALUE:86:";
    static final String EQUITIES_DEFAULT_COLUMNS = EQUITIES_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String EQUITIES_CUSTOM_COLUMNS = EQUITIES_DEFAULT_COLUMNS_PREFIX + ",PL_DAY,PL_OPEN,PL_PERCENT:65:," +
                        "ACCOUNT_CODE:85,ACCOUNT_NAME:85" + BULLET;

    @NonNls
    static final String OPTIONS_COLUMN = "OPTIONS_COLUMN";
    @NonNls
    static final String FUTURES_OPTIONS_COLUMN = "FUTURES_OPTIONS_COLUMN";
    @NonNls
    static final String OPTIONS_DEFAULT_COLUMNS_PREFIX =
            "I.SYMBOL_SPC:73:,I.OPTION_CODE:86::F,I.EXPIRATION:71:,I.STRIKE:69:,I.TYPE:43:," +
                    "QTY:79:,TRADE_PRICE:98:,MARK_PRICE:83:,MARK_VALUE:82:";
    static final String OPTIONS_DEFAULT_COLUMNS = OPTIONS_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String OPTIONS_CUSTOM_COLUMNS = OPTIONS_DEFAULT_COLUMNS_PREFIX + ",PL_DAY,PL_OPEN,PL_PERCENT:65:," +
                        "ACCOUNT_CODE:85,ACCOUNT_NAME:85" + BULLET;

    @NonNls
    static final String FUTURES_COLUMN = "FUTURES_COLUMN";
    @NonNls
    static final String FUTURES_DEFAULT_COLUMNS_PREFIX =
            "I.SYMBOL:72:,DESCRIPTION:212:,I.SPC:51:,I.EXPIRATION:71:," +
                    "QTY:83:,TRADE_PRICE:81:,MARK_PRICE:79:,PL_DAY:79:";
    static final String FUTURES_DEFAULT_COLUMNS = FUTURES_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String FUTURES_CUSTOM_COLUMNS = FUTURES_DEFAULT_COLUMNS_PREFIX + ",MARK_VALUE,PL_OPEN,PL_PERCENT:65:," +
                        "ACCOUNT_CODE:85,ACCOUNT_NAME:85" + BULLET;

    @NonNls
    static final String FOREX_COLUMN = "FOREX_COLUMN";
    @NonNls
    static final String FOREX_DEFAULT_COLUMNS_PREFIX =
            "I.SYMBOL:79:,DESCRIPTION:311:,QTY:88:,TRADE_PRICE:90:,MARK_PRICE:74:,FX_FPL:";
    static final String FOREX_DEFAULT_COLUMNS = FOREX_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String FOREX_CUSTOM_COLUMNS = FOREX_DEFAULT_COLUMNS_PREFIX + "," +
                        "MARK_VALUE,PL_OPEN,PL_PERCENT," +
                        "FX_MARGIN,FX_PL_YEAR,FX_UPL,FX_IN_CONV_PL,FX_SETTLED_PL,FX_ROLL_PL,FX_COST_BASIS_PRICE:65:," +
                        "ACCOUNT_CODE:85,ACCOUNT_NAME:85" +
                        BULLET;

    @NonNls
    static final String OTHERS_COLUMN = "OTHERS_COLUMN";
    @NonNls
    static final String OTHERS_DEFAULT_COLUMNS_PREFIX =
            "I.SYMBOL:80:,DESCRIPTION:321:,QTY:79:,TRADE_PRICE:96:,MARK_PRICE:68:,MARK_VALUE:84:";
    static final String OTHERS_DEFAULT_COLUMNS = OTHERS_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String OTHERS_CUSTOM_COLUMNS = OTHERS_DEFAULT_COLUMNS_PREFIX + ",I.TYPE,PL_DAY,PL_OPEN,PL_PERCENT:65:," +
                        "ACCOUNT_CODE:85,ACCOUNT_NAME:85" + BULLET;

    @NonNls
    static final String IN_CONVERSION_COLUMN = "IN_CONVERSION_COLUMN";
    @NonNls
    static final String IN_CONVERSION_DEFAULT_COLUMNS_PREFIX =
        "TIME:100:,CURRENCY:50:,SIDE:55:,BASE_CURRENCY_AMOUNT:70:,CONVERSION_RATE:70:," +
            "COUNTER_CURRENCY_AMOUNT:80:,SETTLEMENT_DATE:65:,STATUS:60:";
    static final String IN_CONVERSION_DEFAULT_COLUMNS = IN_CONVERSION_DEFAULT_COLUMNS_PREFIX + BULLET;
    @NonNls
    static final String IN_CONVERSION_CUSTOM_COLUMNS = IN_CONVERSION_DEFAULT_COLUMNS_PREFIX + ",ORDER_TYPE:90:"
        + BULLET;

    @NonNls
    static final String PL_COLUMN = "PL_COLUMN";
    @NonNls
    static final String PL_DEFAULT_COLUMNS_PREFIX =
            "SYMBOL:67:,DESCRIPTION:232::F,PL_OPEN:66:,PL_PERCENT:65:,PL_DAY:67:,PL_YEAR:78:,PL_DIFF:80:," +
                    "MARGIN:82:,MARK_VALUE:86:";
    static final String PL_DEFAULT_COLUMNS = PL_DEFAULT_COLUMNS_PREFIX + BULLET;
    /**
     * Greek column names are taken from the GreeksEntityColumn codes. getActualColumns strips
     * MARGIN and BP_EFFECT for green accounts whose orders are managed by TOS.
     */
    @NonNls
    static final String PL_CUSTOM_COLUMNS = PL_DEFAULT_COLUMNS_PREFIX + "," +
                    GreeksEntityColumn.Code.DELTA.name + "," + GreeksEntityColumn.Code.GAMMA.name + "," +
                    GreeksEntityColumn.Code.THETA.name + "," + GreeksEntityColumn.Code.VEGA.name +
                    ",BP_EFFECT" +
                    ",ACCOUNT_CODE:85,ACCOUNT_NAME:85" + BULLET;

    /**
     * Rewrites each listed column so its fourth field is F, keeping name, width and visibility and
     * padding missing fields with empty text. Example: "QTY:88:" splits into ["QTY","88"] and
     * becomes "QTY:88::F". An existing fourth field is replaced. Other tokens pass through
     * unchanged. A null or empty name array returns the input as is.
     */
    static String setNonRemovable(String columnsAsString, String... nonRemovableColumns) {
        if (nonRemovableColumns == null || nonRemovableColumns.length == 0) {
            return columnsAsString;
        }
        Set<String> targetColumns = new HashSet<>(Arrays.asList(nonRemovableColumns));
        @NonNls StringBuilder buffer = new StringBuilder();
        // For an empty input, split yields one empty token, which is appended with a comma that
        // the trim below removes again, so the result is "".
        for (String columnData : columnsAsString.split(",")) {
            int endIndex = columnData.indexOf(':');
            // search injection point
            endIndex = endIndex == -1 ? columnData.length() : endIndex;
            String name = columnData.substring(0, endIndex);
            if (targetColumns.contains(name)) {
                // pattern: NAME:WIDTH:VISIBILITY:REMOVABILITY
                String[] columnParts = columnData.split(":");
                // Writes parts 0 to 2, each followed by a colon, then stops at index 3 with "F,".
                // Any parts beyond the third are dropped.
                for (int i = 0; i < 4; i++) {
                    // make column not removable
                    if (i == 3) {
                        buffer.append("F,");
                        break;
                    }
                    if (i < columnParts.length) {
                        buffer.append(columnParts[i]);
                    }
                    buffer.append(":");
                }
            } else {
                buffer.append(columnData).append(",");
            }
        }
        // Removes the separator left after the last token.
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Migrates a stored column list to names allowed in allowedList, and drops every token whose
     * name is not allowed. Example: with I.SYMBOL_SPC allowed and I.SYMBOL not allowed,
     * "I.SYMBOL:72:,I.SPC:51:" gives "I.SYMBOL_SPC:72:". I.SPC has no replacement, so it is
     * removed. StringTokenizer skips empty tokens, so repeated commas in cfg vanish.
     */
    static String convertLegacySpcAndPrice(String cfg, String allowedList) {
        HashSet<String> allowed = new HashSet<>();
        StringTokenizer st = new StringTokenizer(allowedList, ",");
        while (st.hasMoreTokens())
            allowed.add(getColumnNameFromToken(st.nextToken()));
        StringBuilder sb = new StringBuilder();
        StringTokenizer st1 = new StringTokenizer(cfg.trim(), ",");
        while (st1.hasMoreTokens()) {
            String token = st1.nextToken();
            token = convertColumn(token, "I.SYMBOL", "I.SYMBOL_SPC", allowed);
            token = convertColumn(token, "I.SPC", null, allowed);
            token = convertColumn(token, "LABELED_PRICE", "LINK_LABELED_PRICE", allowed);
            // A token is dropped when convertColumn returned null or when its name is still not
            // allowed.
            if (token == null || !allowed.contains(getColumnNameFromToken(token)))
                continue; // skip this token -- dropped or not in allowed
            if (sb.length() != 0)
                sb.append(",");
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * The name is the text before the first colon, or the whole token if there is no colon.
     */
    static String getColumnNameFromToken(String token) {
        int i = token.indexOf(':');
        return i < 0 ? token : token.substring(0, i);
    }

    /**
     * Since && binds tighter than ||, the token stays unchanged when the old name is itself
     * allowed, or when the target exists but is not allowed. Such a token is then dropped by the
     * caller if the old name is not allowed. A null target removes the column.
     */
    static String convertColumn(String token, @NonNls String from, @NonNls String to, Set<String> allowed) {
        if (token == null)
            return null;
        String name = getColumnNameFromToken(token);
        if (!from.equals(name))
            return token;
        if (allowed.contains(from) || to != null && !allowed.contains(to))
            return token; // already present, no need to convert
        // The suffix after the name is kept, so width and flags survive the rename.
        return to == null ? null : to + token.substring(name.length());
    }

    /**
     * For accounts without a forex account, the requested system is overridden with TOS. A null
     * account yields an empty list instead of failing.
     */
    static Collection<Position> getAccountPositions(Account account, AccountSystem accountSystem) {
        if (null != account && !account.hasForexAccount()) {
            accountSystem = AccountSystem.TOS;
        }
        return null != account
                ? account.getPositionsBySystem(accountSystem)
                : Collections.emptyList();
    }

    /**
     * Edit the list of columns, which are shown in the corresponding column set.
     * See {@link #OTHERS_CUSTOM_COLUMNS} for example of the columns
     */
    static String getActualColumns(ContextDescriptor cd, @NonNls String columns) {
        // In live mode CLOSE_PRICE and CLOSE_VALUE become the MARK columns; in historic mode the
        // MARK columns become the CLOSE ones. A list can therefore hold either form.
        boolean isLive = DaysModel.isLive(cd);
        // Use MARK columns in live mode and CLOSE columns in historic mode
        columns = columns.replace(isLive ? "CLOSE_PRICE" : "MARK_PRICE", !isLive ? "CLOSE_PRICE" : "MARK_PRICE");
        columns = columns.replace(isLive ? "CLOSE_VALUE" : "MARK_VALUE", !isLive ? "CLOSE_VALUE" : "MARK_VALUE");
        // Column removals apply only to green accounts: PL_YEAR and PL_DIFF when the feature
        // permission hides them, and MARGIN and BP_EFFECT when the order management system is TOS.
        if (Utils.isCurrentAccountGreen(cd)) {
            if (FeaturePermissionUtil.hidePlYearColumn(cd)) {
                columns = replaceSubstring(columns, "PL_YEAR", "");
                columns = replaceSubstring(columns, "PL_DIFF", "");
            }
            if (OrderManagementSystem.managedByTos(Utils.getOms(cd))) {
                columns = replaceSubstring(columns, "MARGIN", "");
                columns = replaceSubstring(columns, "BP_EFFECT", "");
            }
        }
        // A list that lost or never had its arrow token gets BULLET back.
        if (!columns.contains("<arrow>")) {
            columns += BULLET;
        }
        // The last step removes columns the user lacks permission for.
        return ExecutionEntityColumn.checkColumnsForPermissions(cd, columns);
    }

    /**
     * Removes a column token by name prefix (pattern is used as a regex). A match must start after
     * a comma and extends lazily to the next comma. Example: "A:1:,PL_YEAR:78:,B" with an empty
     * replacement gives "A:1:,B". Because a comma is needed first, FX_MARGIN is not hit by MARGIN.
     * A final token with no trailing comma is not matched by the first step.
     */
    public static String replaceSubstring(String string, String pattern, String replacement) {
        String regex = pattern + ".*?,";
        string = string.replaceAll("," + regex, "," + replacement);
        // For a leading occurrence, only the first match of the pattern text is replaced. A
        // resulting leading comma is then removed.
        if (string.startsWith(pattern)) {
            string = string.replaceFirst(pattern, replacement);
        }
        if (string.startsWith(",")) {
            string = string.replaceFirst(",", "");
        }
        return string;
    }

    /**
     * Returns "" for null. The name is prefixed with "*" when the account lacks TRADE permission,
     * and the secure name is used in privacy mode.
     */
    public static String getAccountGUIName(ContextDescriptor cd, AccountIdentity ai) {
        if (ai == null) {
            return "";
        }
        boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
        boolean canTrade = UserPassportProperty.lookup(cd).
                hasPersonalizedAccountPermission(ai.getAccountId(), AccountPermission.TRADE);
        return (canTrade ? "" : "*") + (privacy ? ai.getSecureGUIName() : ai.getGUIName());
    }

    static <T> ColumnListDesc<T> createHistoricSwitchableDesc(ContextDescriptor cd,
                                                            Map<String, TosEntityColumn<T>> map,
                                                            @NonNls String defaultList,
                                                            @NonNls String configurableList) {
        return new HistoricSwitchableDesc<>(cd, map, defaultList, configurableList);
    }

    /**
     * Column description whose list getters pass the stored lists through getActualColumns on
     * every call. The result therefore follows the current live or historic mode and permissions
     * instead of being fixed at construction.
     */
    private static class HistoricSwitchableDesc<T> extends ColumnListDesc.Default<T> {
        private final ContextDescriptor cd;

        private HistoricSwitchableDesc(ContextDescriptor cd, Map<String, TosEntityColumn<T>> map,
                                       String defaultList, String configurableList) {
            super(map, defaultList, configurableList);
            this.cd = cd;
        }

        @Override
        public String getDefaultList() {
            return getActualColumns(cd, super.getDefaultList());
        }

        @Override
        public String getConfigurableList() {
            return getActualColumns(cd, super.getConfigurableList());
        }
    }
}
