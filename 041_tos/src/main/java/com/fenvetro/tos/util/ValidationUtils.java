/*
 * Provides two groups of static helpers: sanitizers that clean incoming text through SanitizeUtil
 * and enforce a per-field length cap, and mask methods that render domain objects and messages as
 * one-line log strings. Sanitizers allow a fixed punctuation set plus field-specific extra
 * symbols, and throw IllegalArgumentException when the cleaned text is still over the cap. Filter
 * sanitizers mostly rewrite fields on the same instance and return it, while the FxAccountFilter
 * and ThinkStuffMessage sanitizers return newly built objects. Mask methods nest: mask(Account)
 * calls mask(AccountSummary), which calls mask(AccountIdentity), which calls mask(AccountVersion).
 * Within them, ids, codes, logins and names go through mask overloads, and other fields are
 * appended as they are.
 */
package com.fenvetro.tos.util;

import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.security.auth.data.AuthenticationInfo;
import com.fenvetro.security.auth.data.AuthenticationInfoFilter;
import com.fenvetro.security.auth.messages.UserMessage;
import com.fenvetro.tos.audit.AffectedItem;
import com.fenvetro.tos.audit.AuditRecord;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountDiff;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.data.ExecutionFilter;
import com.fenvetro.tos.data.MaskableEmail;
import com.fenvetro.tos.data.MaskablePhone;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderFilter;
import com.fenvetro.tos.data.ProductFilter;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.Ticket;
import com.fenvetro.tos.data.TicketFilter;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.TransferFilter;
import com.fenvetro.tos.data.UpdateAccountRequest;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.data.UserWithPermissions;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.forex.AccountExternalData;
import com.fenvetro.tos.data.forex.FxAccountFilter;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncData;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncProfile;
import com.fenvetro.tos.data.forex.synchronization.TransferSyncCommand;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.risks.AccountRiskResult;
import com.fenvetro.tos.data.risks.ClaimableAccount;
import com.fenvetro.tos.data.risks.RiskValues;
import com.fenvetro.tos.data.risks.expiration.ExpirationReportParameters;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.feed.clientmux.ClientMuxUserData;
import com.fenvetro.tos.messages.AccountMessage;
import com.fenvetro.tos.messages.AccountRisksReviewerMessage;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.CurrentUserSessionInfoMessage;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.messages.MarginProfileMessage;
import com.fenvetro.tos.messages.OrderMessage;
import com.fenvetro.tos.messages.PositionsSubgroupUpdateMessage;
import com.fenvetro.tos.messages.PushSettingsMessage;
import com.fenvetro.tos.messages.RFQRejectMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.messages.TicketMessage;
import com.fenvetro.tos.messages.TransferSyncMessage;
import com.fenvetro.tos.messages.chart.ChartEntityMessage;
import com.fenvetro.tos.messages.chart.ChartScriptMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionTagMessage;
import com.fenvetro.tos.messages.chart.ChartScriptRevisionsMessage;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;
import com.fenvetro.tos.messages.drawings.DrawingsMessage;
import com.fenvetro.tos.positionssubgroups.AddedSubgroupWrapper;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.users.LookupUsersRequest;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.util.log.LogBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class ValidationUtils extends BaseValidationUtils {
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private ValidationUtils() {}

    /**
     * Passes no extra symbols, so only the fixed set "-?.!,_" is added to what SanitizeUtil
     * already keeps.
     */
    public static String sanitize(String s, int maxLength) {
        return sanitize(s, "", maxLength);
    }

    /**
     * Uses a default cap of 16384 characters after cleaning.
     */
    public static String sanitize(String s) {
        return sanitize(s, 16384);
    }

    /**
     * Null passes straight through as null, and no length check is made for it. Otherwise the
     * allowed extras are the fixed set joined with the caller's symbols. The result is returned
     * only if the cleaned text fits within maxLength.
     */
    public static String sanitize(String s, String additionalSymbols, int maxLength) {
        if (s == null)
            return null;
        // The caller's symbols are appended to the base set. For example, additionalSymbols "/$:"
        // gives the allowed extras "-?.!,_/$:", which is the set sanitizeSymbol relies on.
        s = SanitizeUtil.sanitize(s, ("-?.!,_" + additionalSymbols).toCharArray());
        // The cap is measured on the cleaned result, not on the raw input. An over-long value is
        // rejected with an exception rather than truncated, so callers must be ready for
        // IllegalArgumentException.
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String is too long");
        return s;
    }

    /**
     * This is the HTML counterpart of sanitize. It takes no symbol list, returns null for null,
     * and applies the same post-cleaning length check with a different message.
     */
    public static String sanitizeHtml(String html, int maxLength) {
        if (html == null)
            return null;
        html = SanitizeUtil.sanitizeHtml(html);
        if (html.length() > maxLength)
            throw new IllegalArgumentException("HTML is too long");
        return html;
    }

    public static AuthenticationInfoFilter sanitize(AuthenticationInfoFilter src) {
        if (src == null)
            return null;

        src.setAccountCode(sanitize(src.getAccountCode(), 20));
        src.setIpMask(sanitize(src.getIpMask(), "/*@", 128));
        src.setLoginName(sanitize(src.getLoginName(), "@", 80));
        return src;
    }

    /**
     * A key is valid only when its account code is non-null and comes back identical from sanitize
     * with the 20-character cap. A code still longer than 20 after cleaning makes sanitize throw
     * IllegalArgumentException, and that exception leaves this method instead of a false result.
     */
    public static boolean validate(AccountKey accountKey) {
        if (accountKey == null)
            return false;
        final String testCode = accountKey.getAccountCode();
        if (testCode == null)
            return false;
        return testCode.equals(sanitize(testCode, 20));
    }

    /**
     * Builds a fresh UserRecord that carries only the user id. Every other field of the input is
     * left out of the result. The record must be non-null, because getUserId is called on it
     * directly.
     */
    public static UserRecord sanitizeForLimits(UserRecord record) {
        return UserRecord.createBuilder()
                .setUserId(record.getUserId())
                .createRecord();
    }

    /**
     * An account key, when present, must pass validate, or IllegalStateException is thrown. A null
     * key skips the check. The result is produced by FxAccountFilter.Builder seeded from src, with
     * the forex account sanitized to 20 characters.
     */
    public static FxAccountFilter sanitize(FxAccountFilter src) {
        if (src == null)
            return null;

        if (src.accountKey != null) {
            if (!validate(src.accountKey)) {
                throw new IllegalStateException("Account key is invalid");
            }
        }

        return new FxAccountFilter.Builder(src)
            .setForexAccount(sanitize(src.forexAccount, 20))
            .build();
    }

    /**
     * Symbols may additionally contain "/", "$" and ":", and may be at most 30 characters long
     * after cleaning.
     */
    public static String sanitizeSymbol(String symbol) {
        return sanitize(symbol, "/$:", 30);
    }

    public static ProductFilter sanitize(ProductFilter src) {
        if (src == null)
            return null;
        src.symbol = sanitizeSymbol(src.symbol);
        src.description = sanitize(src.description, "/*&", 240);
        return src;
    }

    /**
     * Only the description is touched, in place. It allows "/@#" and is capped at 1000 characters.
     */
    public static TicketFilter sanitize(TicketFilter src) {
        if (src == null)
            return null;
        src.setDescription(sanitize(src.getDescription(), "/@#", 1000));
        return src;
    }

    /**
     * The description is cleaned as HTML and capped at 240 characters. The transfer is modified in
     * place and returned.
     */
    public static Transfer sanitize(Transfer src) {
        if (src == null)
            return null;
        src.setDescription(sanitizeHtml(src.getDescription(), 240));
        return src;
    }

    /**
     * Sanitizes each element in place and returns the same collection object. Null elements are
     * harmless, because sanitize(Transfer) returns early for them. An over-long description throws
     * partway through, leaving the earlier elements already changed.
     */
    public static Collection<Transfer> sanitizeTransfers(Collection<Transfer> transfers) {
        if (transfers == null)
            return null;
        for (Transfer transfer : transfers)
            sanitize(transfer);
        return transfers;
    }

    /**
     * Returns a new message. Subject and body are HTML-cleaned with a 32768-character cap each,
     * and every other constructor argument is taken unchanged from src in its original order.
     */
    public static ThinkStuffMessage sanitize(ThinkStuffMessage src) {
        if (src == null)
            return null;
        return new ThinkStuffMessage(
            src.getOriginalId(),
            sanitizeHtml(src.getSubject(), 32768),
            sanitizeHtml(src.getBody(), 32768),
            src.isDeleted(),
            src.getMessageTime(),
            src.getSource(),
            src.getEventTime(),
            src.getEventHash(),
            src.getEventSymbol()
        );
    }

    /**
     * Note text is HTML-cleaned in place with a 32768-character cap. The other note fields are not
     * touched.
     */
    public static UserNote sanitize(UserNote src) {
        if (src == null)
            return null;
        src.setText(sanitizeHtml(src.getText(), 32768));
        return src;
    }

    // ================ Human-readable string presentations ================

    public static String mask(int i) {
        // Formats the int as a decimal string and hands it to the String overload, so numeric ids
        // are masked the same way as textual ones.
        return mask(Integer.toString(i));
    }

    /**
     * The session id goes through AuthSession.secure instead of mask, and the login is masked.
     * Expiration, permissions, tag and route are appended as they are.
     */
    public static String mask(AuthenticationInfo info) {
        if (info == null)
            return "AuthenticationInfo{null}";

        return "AuthenticationInfo{sesId=" + AuthSession.secure(info.getSessionId()) +
            ",login=" + mask(info.getLoginName()) +
            ",expires=" + info.getExpirationTime() +
            ",perms=" + info.getPermissions() +
            ",tag=" + info.getTag() +
            ",route=" + info.getRoute() + "}";
    }

    /**
     * Both user keys are masked through mask(UserKey), while the id, description and notes count
     * stay plain. The output looks like "T#7[U#… …(U#… …) desc [2]]".
     */
    public static String mask(Ticket ticket) {
        if (ticket == null)
            return "T#null";
        return "T#" + ticket.getTicketId() +
                "[" + mask(ticket.getResponsibleUserKey()) + "(" + mask(ticket.getClientUserKey()) + ") " +
                ticket.getDescription() + " [" + ticket.getNotesCount() + "]]";
    }

    /**
     * User id, text and account id are masked. Note, ticket and alert ids, symbols, title and
     * creation time are printed plainly.
     */
    public static String mask(UserNote userNote) {
        if (userNote == null)
            return "UserNote{null}";

        return "UserNote{" +
                "userNoteId=" + userNote.getUserNoteId() +
                ", userId=" + mask(userNote.getUserId()) +
                ", ticketId=" + userNote.getTicketId() +
                ", text='" + mask(userNote.getText()) + '\'' +
                ", baseSymbol='" + userNote.getBaseSymbol() + '\'' +
                ", symbol='" + userNote.getSymbol() + '\'' +
                ", accountId=" + mask(userNote.getAccountId()) +
                ", title='" + userNote.getTitle() + '\'' +
                ", createTime=" + userNote.getCreateTime() +
                ", alertId=" + userNote.getAlertId() +
                '}';
    }

    /**
     * Builds a one-line summary in which only the account key is masked. The settlement day id is
     * turned into a date through TimeDef.SERVER, so that lookup must accept the stored id.
     */
    public static String mask(Transfer transfer) {
        if (transfer == null)
            return "null";

        TosFees.FeeType feeType = transfer.getFeeType();
        // The fee type is added after a slash only when it is non-null. For example, a type with
        // no fee type prints just the type, while a fee type F gives "type/F".
        return transfer.getType() + (feeType == null ? "" : "/" + feeType) +
            " " + transfer.getAmount() + " of " + transfer.getInstrument() +
            " cost " + transfer.getCost() + " at " + mask(transfer.getAccountKey()) +
            " by TR#" + transfer.getTransferId() + " T#" + transfer.getTicketId() +
            "  O#" + transfer.getOrderId() + " " + (transfer.isUnrealized() ? " (unrealized)" : "") +
            " settl " + TimeDef.SERVER.getById(transfer.getSettlementDayId()).toString() +
            " " + transfer.getDescription();
    }

    /**
     * Renders as "U#" followed by the masked id and the masked code, separated by a space. A null
     * key renders as "U#null".
     */
    public static String mask(UserKey userKey) {
        if (userKey == null)
            return "U#null";
        return "U#" + mask(userKey.getUserId()) + " " + mask(userKey.getUserCode());
    }

    /**
     * All four parts of the key are masked: account id, account code, forex account and futures
     * account.
     */
    public static String mask(AccountKey accountKey) {
        if (accountKey == null)
            return "A#null";
        return "A#" + mask(accountKey.getAccountId()) + " " + mask(accountKey.getAccountCode()) +
            " " + mask(accountKey.getForexAccount()) + " " + mask(accountKey.getFuturesAccount());
    }


    /**
     * Only the record type is printed plainly. The affected item is reduced to its masked name or
     * id.
     */
    public static String mask(AuditRecord auditRecord) {
        if (auditRecord == null)
            return "null";
        return auditRecord.getType() + " " + mask(auditRecord.getAffectedItem());
    }

    /**
     * The name is preferred. The id is masked and shown only when the name is null.
     */
    public static String mask(AffectedItem affectedItem) {
        if (affectedItem == null)
            return "null";
        return affectedItem.getName() == null ? mask(affectedItem.getId()) :
            mask(affectedItem.getName());
    }

    /**
     * The %d conversions require the chat id and time getters to return integral values, or
     * String.format throws IllegalFormatConversionException.
     */
    public static String mask(ScreenShowServiceMessage message) {
        if (message == null)
            return "null";
        return String.format("ScreenShowSrvMSG(%d U#%s %s at %d)",
            message.getChatId(), mask(message.getUserId()), message.getType(),
            message.getTime());
    }

    /**
     * Only the masked respondent id is shown.
     */
    public static String mask(ErrorReportRequestMessage message) {
        if (message == null)
            return "null";
        return String.format("ErrRepRqstMsg(U#%s)", mask(message.getRespondentId()));
    }

    /**
     * The server session id is passed through AuthSession.secure when present. When it is absent,
     * a single space is printed in its place.
     */
    public static String mask(ClientMuxUserData clientMuxUserData) {
        if (clientMuxUserData == null)
            return "ClientMuxUserData {null}";
        return "ClientMuxUserData {" +
            "userId='" + mask(clientMuxUserData.getUserId()) + '\'' +
            ", userName='" + mask(clientMuxUserData.getUserName()) + '\'' +
            ", serverSessionId=" + (clientMuxUserData.getServerSessionId() != null ?
            AuthSession.secure(clientMuxUserData.getServerSessionId()) : " ") +
            ", timestamp=" + clientMuxUserData.getTimestamp() +
            ", rules=" + clientMuxUserData.getRules() +
            '}';
    }

    /**
     * Produces "A#" with the masked id, then the version in angle brackets, then the masked code.
     * This is the base string reused by mask(AccountIdentity).
     */
    public static String mask(AccountVersion accountVersion) {
        if (accountVersion == null)
            return "A#null";
        return "A#" + mask(accountVersion.getAccountId()) + "<" + accountVersion.getVersion() +
            "> " + mask(accountVersion.getAccountCode());
    }

    /**
     * Type, kind and status are joined by slashes. "/RVU" is appended only when the running-values
     * update day id is non-zero.
     */
    public static String mask(AccountIdentity ai) {
        if (ai == null)
            return "null";
        return mask(ai.getAccountVersion()) + " (" + mask(ai.getName()) + ") " +
            ai.getType() + "/" + ai.getKind() + "/" + ai.getStatus() +
            (ai.getRunningValuesUpdateDayId() != 0 ? "/RVU" : "");
    }

    /**
     * Extends the identity string with cash and option buying power, for example "…
     * $1000.0/500.0".
     */
    public static String mask(AccountSummary as) {
        if (as == null)
            return "null";
        return mask(as.getIdentity()) + " $" + as.getCash() + "/" + as.getOptionBP();
    }

    /**
     * Adds the positions count in brackets, followed by the order book's own string form. The
     * positions collection must be non-null.
     */
    public static String mask(Account account) {
        if (account == null)
            return "null";
        return mask(account.getSummary()) + " [" + account.getPositions().size() +
            "] " + account.getOrderBook();
    }

    /**
     * The role code and user id are both masked.
     */
    public static String mask(RoleInfo roleInfo) {
        if (roleInfo == null)
            return "null";
        return mask(roleInfo.getCode()) + " [U#" + mask(roleInfo.getUserId()) + "]";
    }

    /**
     * Delegates to mask(Ticket) inside a "TicketMSG(…)" wrapper.
     */
    public static String mask(TicketMessage ticketMessage) {
        if (ticketMessage == null)
            return "null";
        return "TicketMSG(" + mask(ticketMessage.getTicket()) + ")";
    }

    /**
     * Only the account version is shown, and it is masked as in mask(AccountVersion).
     */
    public static String mask(AccountMessage accountMessage) {
        if (accountMessage == null)
            return "null";
        return "AccountMSG(" + mask(accountMessage.getAccountVersion()) + ")";
    }

    /**
     * Only the masked user id is shown.
     */
    public static String mask(UserMessage userMessage) {
        if (userMessage == null)
            return "null";
        return "UserMSG(U#" + mask(userMessage.getUserId()) + ")";
    }


    /**
     * Wraps the masked claimable account, using the same "AccountMSG(" label that
     * mask(AccountMessage) uses.
     */
    public static String mask(AccountRisksReviewerMessage risksReviewerMessage) {
        if (risksReviewerMessage == null)
            return "null";
        return "AccountMSG(" + mask(risksReviewerMessage.getClaimableAccount()) + ")";
    }

    /**
     * The user key, account key and review note are masked, and the review status is printed
     * plainly.
     */
    public static String mask(ClaimableAccount ca) {
        if (ca == null)
            return "null";
        return "AccountRisksReviewer{" +
            "userKey=<" + mask(ca.getUserKey()) +
            ">; accountKey=<" + mask(ca.getAccountKey()) +
            ">; reviewStatus=" + ca.getStatus() +
            "; reviewNote=" + mask(ca.getReviewNote()) +
            "}";
    }

    /**
     * Combines the masked risk values and the masked claimable account, separated by a semicolon.
     */
    public static String mask(AccountRiskResult result) {
        if (result == null)
            return "null";
        return "AccountRiskResult{" + mask(result.getRiskValues()) + "; " +
            mask(result.getClaimableAccount()) + "}";
    }

    /**
     * Only the account key is masked. Symbol and office code are printed plainly.
     */
    public static String mask(RiskValues values) {
        if (values == null)
            return "null";
        return "RiskValues(" + mask(values.getAccountKey()) + "," + values.getSymbol() +
        "," + values.getOfficeCode() + ")";
    }

    /**
     * The login is masked and the expiration date id is resolved to a date through TimeDef.SERVER.
     * The remaining numeric parameters follow in order, each with a trailing comma.
     */
    public static String mask(ExpirationReportParameters params) {
        if (params == null)
            return "null";
        return params.getScope() + "," + mask(params.getLoginName()) + "," +
            TimeDef.SERVER.getById(params.getExpirationDate()) + "," + params.getPriceRangePercentage() + "," +
            params.getEvaluationPointsNumber() + "," + params.getLossPercentage() + ",";
    }


    /**
     * Masks the key, code, name, forex account and futures account, and lists every other request
     * field plainly in a fixed order. The comment is appended only when it is non-null and
     * non-empty.
     */
    public static String mask(UpdateAccountRequest uar) {
        if (uar == null)
            return "null";
        return "[" + mask(uar.getAccountKey()) + ", " + mask(uar.getAccountCode()) + ", " + mask(uar.getAccountName()) +
                ", " + uar.getAccountKind() + ", " + uar.getAccountStatus() + ", " + uar.getFuturesLimit() +
                ", " + uar.getClearingFirm() + ", " + uar.getOfficeCode() + ", " + uar.getRepCode() +
                ", " + mask(uar.getForexAccount()) + ", " + mask(uar.getFuturesAccount()) +
                "," + uar.getForexUPLBalance() + ", " + uar.getCurrency() + ", " + uar.getForexMarginProfileId() +
                ", " + uar.getFuturesMargining() + ", " + uar.getPatternDayTrader() +
                ", " + uar.getOvernightLiqFunds() + ", " + uar.getFinancingProfileId() +
                ", " + uar.getOvernightIsZeroTill() + ", " + uar.getExternalData() +
                ", " + uar.getIntradayLiqFunds() + ", " + uar.getMarginProfileId() +
                ", " + uar.getFuturesMarginProfileId() + ", " + uar.getForexBillingId() +
                ", " + uar.getForexRollDayId() + ", "  + uar.getFinancingDayId() +
                ", " + uar.getTradesPerMonthCount() + ", " + uar.getFuturesVolumeMTD() +
                ", " + uar.getFuturesCommissionsYTD() + ", " + uar.getFuturesContractsLevel() +
                ", " + uar.getClearingDayId() + ", " + uar.getDayTradingFactor() +
                ", " + uar.getMarginingMethod() + ", " + uar.getCustomMargin() +
                ", " + uar.getTdamlFullFuturesMargining() + ", " + uar.getForexMarginingMethod() +
                ", " + uar.getFuturesMarginingMethod() + ", " + uar.getFuturesBillingId() + ", " + uar.getBillingId() +
                ((uar.getComment() != null && !uar.getComment().isEmpty()) ? ", " + uar.getComment() : "")
                + "]";
    }


    /**
     * The order is dereferenced without a null check, so the message must carry an order. Parts
     * are appended only when they are informative: the exchange when it is not BEST, the routing
     * when it is not DEFAULT, and the filled quantity when it is non-zero.
     */
    public static String mask(OrderMessage orderMessage) {
        if (orderMessage == null)
            return "null";
        final OrderData order = orderMessage.getOrder();
        // The initial capacity of 100 only avoids early resizing. A typical result is
        // "OrderMSG(A#…: O#42 <3>: <status>[100])", where "[100]" appears only for a non-zero
        // fill.
        final StringBuilder sb = new StringBuilder(100).append("OrderMSG(").append(mask(order.getAccountKey()))
                .append(": O#").append(order.getOrderId())
                .append(" <").append(order.getVersion()).append(">");
        if (order.getExchange() != Exchange.BEST)
            sb.append(" to ").append(order.getExchange());
        if (order.getRouting() != Routing.DEFAULT)
            sb.append(" via ").append(order.getRouting());
        sb.append(": ").append(order.getStatus());
        if (order.getFilledQuantity() != 0) {
            sb
                .append('[')
                .append(order.getFilledQuantity())
                .append(']');
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Chooses one formatter from DataFormatters.DEFAULT by testing the alert kinds in order:
     * portfolio, drawing, TIME, CALENDAR_EVENT, any EVENT-type field, dynamic watch list, digest
     * watch list, and finally the generic alert description. The first match wins, so reordering
     * the tests changes the output for alerts that match more than one of them. From the TIME test
     * onward, getField().getAlertType() requires a non-null field.
     */
    public static String mask(AlertData alertData) {
        if (alertData == null) {
            return "null";
        } else if (alertData.isPortfolio()) {
            // Portfolio alerts need a non-null account key. This is the only branch that masks
            // anything itself, and it masks the account code before passing it to the formatter.
            String accountCode = mask(alertData.getAccountKey().getAccountCode());
            return DataFormatters.DEFAULT
                .appendPortfolioAlertDescription(new StringBuilder(), alertData, accountCode)
                .toString();
        } else if (alertData.isDrawing()) {
            return DataFormatters.DEFAULT
                .appendDrawingAlertDescription(new StringBuilder(), alertData)
                .toString();
        } else if (alertData.getField() == AlertField.TIME) {
            return DataFormatters.DEFAULT
                .appendTimeAlertDescription(new StringBuilder(), alertData)
                .toString();
        } else if (alertData.getField() == AlertField.CALENDAR_EVENT) {
            return DataFormatters.DEFAULT
                .appendCalendarAlertDescription(new StringBuilder(), alertData)
                .toString();
        } else if (alertData.getField().getAlertType() == AlertType.EVENT) {
            // Event-type fields split two ways: ANY_ECONODAY and CONC_ECONODAY use the Econoday
            // description, and all other event fields use the generic event description.
            if (alertData.getField() != AlertField.ANY_ECONODAY && alertData.getField() != AlertField.CONC_ECONODAY) {
                return DataFormatters.DEFAULT
                    .appendEventAlertDescription(new StringBuilder(), alertData)
                    .toString();
            } else {
                return DataFormatters.DEFAULT
                    .appendEconodayAlertDescription(new StringBuilder(), alertData)
                    .toString();
            }
        } else if (alertData.isDynamicWatchListAlert()) {
            // Watch-list alerts are described only by their list id, without going through a
            // formatter.
            return "Dynamic WatchList Alert: " + alertData.getWatchListId();
        } else if (alertData.isDigestWatchListAlert()) {
            return "Digest WatchList Alert: " + alertData.getWatchListId();
        } else {
            return DataFormatters.DEFAULT
                .appendAlertDescription(new StringBuilder(), alertData)
                .toString();
        }
    }

    /**
     * The account key and forex account are masked. The start and end times are formatted in the
     * server time zone, and the quantity goes through InstrumentFormatters.
     */
    public static String mask(OrderFilter orderFilter) {
        if (orderFilter == null) {
            return "null";
        }

        return "OrderFilter(oid=" + orderFilter.order_id + ",tid=" + orderFilter.ticket_id +
            ",acc=" + mask(orderFilter.accountKey) + "/" + orderFilter.account_type +
            "/" + orderFilter.account_kind + "/" + orderFilter.clearing_firm +
            ",fxacc=" + mask(orderFilter.forex_account) + ",extId=" + orderFilter.external_order_id +
            "," + orderFilter.instrument_type + "," + InstrumentFormatters.formatQuantity(orderFilter.quantity) +
            "," + orderFilter.symbol + ", " + orderFilter.status + "," + orderFilter.routing + "," + orderFilter.tag +
            "," + orderFilter.includeAssociatedOrders +
            "," + orderFilter.category +
            ",time=[" + CommonDateFormatters.formatDateTime(orderFilter.start_time, TimeDef.SERVER.getTimeZone()) +
            "," + CommonDateFormatters.formatDateTime(orderFilter.end_time, TimeDef.SERVER.getTimeZone()) + "])";
    }

    /**
     * The account key and forex account are masked, and the price goes through
     * InstrumentFormatters. The times are printed in their raw string form inside a half-open
     * "[start : end)" interval.
     */
    public static String mask(ExecutionFilter executionFilter) {
        if (executionFilter == null) {
            return "null";
        }

        return "ExecFilter(oid=" + executionFilter.order_id +
            ", tid=" + executionFilter.ticket_id + ",acc=" + mask(executionFilter.account_key) + "/" +
            executionFilter.account_type + "/" + executionFilter.account_kind + "/" + executionFilter.clearing_firm +
            ",fxacc=" + mask(executionFilter.forex_account) + "," + executionFilter.instrument_type +
            "," + executionFilter.execution_type + "," + executionFilter.execution_status +
            "," + InstrumentFormatters.formatPrice(executionFilter.getPrice()) +
            "," + executionFilter.symbol +
            ", interval [" + executionFilter.start_time + " : " + executionFilter.end_time + ")";
    }

    /**
     * Only the account key goes through mask. Every other filter field is printed in its default
     * string form.
     */
    public static String mask(TransferFilter transferFilter) {
        if (transferFilter == null) {
            return "null";
        }

        return "TransFilter(trid=" + transferFilter.transfer_id + ",tids=" + transferFilter.ticket_ids +
            ",acc=" + mask(transferFilter.account_key) + "," + transferFilter.account_type +
            "/" + transferFilter.account_kind + "/" + transferFilter.clearing_firm +
            ",fxacc=" + transferFilter.forex_account +
            ",desc=" + transferFilter.description + "," + transferFilter.instrument_types +
            "," + transferFilter.transfer_types + "," + transferFilter.fee_types +
            "," + transferFilter.sync_statuses + ")";
    }

    /**
     * The subgroup name comes from getInfo(), which must be non-null, and is printed plainly. Only
     * the account id is masked.
     */
    public static String mask(PositionsSubgroup positionsSubgroup) {
        if (positionsSubgroup == null)
            return "null";
        return "{Name = " + positionsSubgroup.getInfo().getName()
            + ", accountId = " + mask(positionsSubgroup.getAccountId())
            + "}";
    }

    /**
     * Shows only the masked account id.
     */
    public static String mask(PositionsSubgroupUpdateMessage message) {
        if (message == null)
            return "null";
        return "PositionsSubgroupUpdateMSG(A#" + mask(message.getAccountId()) + ")";
    }

    /**
     * Only the added subgroups are masked one by one. Removed, updated and content diffs use their
     * own toString. A null or empty added list prints as "[]".
     */
    public static String mask(PositionsSubgroupsDiff positionsSubgroupDiff) {
        if (positionsSubgroupDiff == null)
            return "null";
        List<AddedSubgroupWrapper> added = positionsSubgroupDiff.getAdded();
        List<String> maskedAdded = new ArrayList<>();
        if (added != null && !added.isEmpty()) {
            for (AddedSubgroupWrapper subgroup : added) {
                maskedAdded.add(mask(subgroup.getSubgroup()));
            }
        }
        return "{Created subgroups = " + maskedAdded
            + "; Deleted subgroups = " + positionsSubgroupDiff.getRemoved()
            + "; Updated subgroups = " + positionsSubgroupDiff.getUpdated()
            + "; Orders and transfers {" + positionsSubgroupDiff.getContentDiffs()
            + "}}";
    }

    /**
     * Shows only the masked margin profile id.
     */
    public static String mask(MarginProfileMessage marginProfileMessage) {
        if (marginProfileMessage == null)
            return "null";
        return "MarginProfileMSG(" + mask(marginProfileMessage.getMarginProfileId()) + ")";
    }

    /**
     * Walks the buffer from its current position to the end and collects "record:symbol" entries.
     * Each half is masked after its last dot, as in maskPointDelimited. The TreeSet sorts the
     * entries and collapses duplicates, so two cursors with the same record and symbol appear
     * once.
     */
    public static String maskSubscription(RecordBuffer buffer) {
        if (buffer == null)
            return "null";
        SortedSet<String> symbols = new TreeSet<>();
        long position = buffer.getPosition();
        RecordCursor cur;
        // buffer.next() returns null when no records remain, which ends the loop.
        while ((cur = buffer.next()) != null)
            symbols.add(maskPointDelimited(cur.getRecord().toString()) + ":" + maskPointDelimited(cur.getDecodedSymbol()));
        // Restores the saved position so the caller can still read the same records after logging.
        buffer.setPosition(position);
        return symbols.toString();
    }

    /**
     * The user key is masked, and the token serial number is shown plainly after the arrow.
     */
    public static String mask(ChangeAuthenticationMethodRequest request) {
        if (request == null)
            return "null";
        return "AuthMethod[" + mask(request.getUserKey()) + " -> " + request.getTokenSN() + "]";
    }

    /**
     * Uses no unmasked set, so the part after the last dot is always masked.
     */
    public static String maskPointDelimited(String src) {
        return maskPointDelimited(src, null);
    }

    /**
     * Splits at the last dot: the prefix stays as it is, and the suffix is masked unless the
     * prefix is in the unmasked set. For example, "a.b.c" has prefix "a.b" and suffix "c", so the
     * result is "a.b." followed by mask("c"). Strings without a dot are returned unchanged and are
     * not masked at all.
     */
    public static String maskPointDelimited(String src, Set<String> unmasked) {
        if (src == null || !src.contains("."))
            return src;
        String strAfterLastPoint = src.substring(src.lastIndexOf('.') + 1);
        String strBeforeLastPoint = src.substring(0, src.lastIndexOf('.'));
        String maskedData = strAfterLastPoint;
        if (unmasked == null || !unmasked.contains(strBeforeLastPoint))
            maskedData = mask(maskedData);
        return strBeforeLastPoint + "." + maskedData;
    }

    /**
     * Prints the masked account id, both versions and the reset flag. The %d conversions need
     * integral version values.
     */
    public static String mask(AccountDiff accountDiff) {
        if(accountDiff == null)
            return "null";
        return String.format("Diff A#%s v%d to v%d %b",
            mask(accountDiff.getAccountId()), accountDiff.getFromVersion(), accountDiff.getToVersion(), accountDiff.isReset());
    }

    /**
     * Shows the note id and the masked account key.
     */
    public static String mask(AccountNote accountNote) {
        if (accountNote == null)
            return "AN#null";
        return "AN#" + accountNote.getId() + "(" + mask(accountNote.getAccountKey()) + ")";
    }

    /**
     * Reads the user version three times, so it must be non-null. Produces "UP#id<version> code"
     * with the id and code masked.
     */
    public static String mask(UserWithPermissions userPassport) {
        if (userPassport == null)
            return "UP#null";
        return "UP#" + mask(userPassport.getUserVersion().getUserId()) + "<" + userPassport.getUserVersion().getVersion() +
            "> " + mask(userPassport.getUserVersion().getUserCode());
    }

    /**
     * The qualified login and user id are masked, and the phone is wrapped in MaskablePhone before
     * concatenation. The user key and status must be non-null, because their getters are called
     * directly.
     */
    public static String mask(UserRecord userRecord) {
        if (userRecord == null)
            return "null";

        return "(" + userRecord.getTypeName() + ")" + mask(userRecord.getQualifiedLogin()) + "#" +
            mask(userRecord.getUserKey().getUserId()) + "<" + userRecord.getFullName() +
            "/" + new MaskablePhone(userRecord.getPhone()) + "/" + userRecord.getZip() + "/" + userRecord.getTaxId() +
            ">" + userRecord.getStatus().getId();
    }

    /**
     * A profile is rendered exactly as its user record.
     */
    public static String mask(UserProfile userProfile) {
        if (userProfile == null)
            return "null";
        return mask(userProfile.getUserRecord());
    }

    /**
     * A null message status is printed as the literal "null". LogBuilder lambdas wrap the chat id
     * in parentheses and prefix the masked user id with "U#".
     */
    public static String mask(ChatMessage chatMessage) {
        if (chatMessage == null)
            return "null";
        String status = "null";
        if (chatMessage.getMessageStatus() != null) {
            status = chatMessage.getMessageStatus().name();
        }
        return LogBuilder.create("ChatMSG")
                .field("#", chatMessage.getMessageId())
                .field(chatMessage.getChatId(), v -> "(" + v + ")")
                .field(chatMessage.getUserId(), v -> "U#" + mask(v))
                .field(status)
                .field("original:", chatMessage.isOriginal())
                .build();
    }

    /**
     * Delegates the command to mask(TransferSyncCommand).
     */
    public static String mask(TransferSyncMessage transferSyncMessage) {
        if (transferSyncMessage == null)
            return "null";
        return "TransferSyncMessage{command=" + mask(transferSyncMessage.getCommand()) + '}';
    }

    /**
     * Only the account key is masked. Transfer id, type and status stay plain.
     */
    public static String mask(TransferSyncCommand transferSyncCommand) {
        if (transferSyncCommand == null)
            return "null";
        return "TransferSyncCommand{" +
            "transferId=" + transferSyncCommand.getTransferId() +
            ", accountKey=" + mask(transferSyncCommand.getAccountKey()) +
            ", type=" + transferSyncCommand.getType() +
            ", status=" + transferSyncCommand.getStatus() +
            '}';
    }

    /**
     * The chat id and statuses are plain, and only the user id is masked.
     */
    public static String mask(ChatUser chatUser) {
        if (chatUser == null) {
            return "null";
        }
        return "ChatUser# {" +
            "chat_id=" + chatUser.getChatId() +
            ", user_id=" + mask(chatUser.getUserId()) +
            ", statuses:[" + chatUser.getStatuses() +
            "]}";
    }

    /**
     * Every subtype gets the same ".Post" label. Session info is added only for
     * CurrentUserSessionInfoMessage.Post, and it stays empty for all other subtypes.
     */
    public static String mask(CurrentUserSessionInfoMessage currentServerMessage) {
        if (currentServerMessage == null)
            return "null";
        String sessionInfo = "";
        if(currentServerMessage instanceof CurrentUserSessionInfoMessage.Post) {
            sessionInfo += "info:" + mask(((CurrentUserSessionInfoMessage.Post) currentServerMessage).getSessionInfo());
        }
        return "CurrentUserSessionInfoMessage.Post{" +
                "requesterId=" + mask(currentServerMessage.getRequesterId()) +
                ", respondent=" + mask(currentServerMessage.getRespondent()) +
                ", sessionInfo=" + sessionInfo + "}";
    }

    /**
     * There is no null check, so a Post must carry session info. Every field is passed to
     * LogBuilder plainly, in the order host, address, owner, ping statistics, last reconnect time
     * and time offline.
     */
    private static String mask(LiveSessionInfo sessionInfo) {
        return LogBuilder.create("LiveSessionInfo")
                .field(sessionInfo.getServerHost())
                .field(sessionInfo.getServerAddress())
                .field(sessionInfo.getSessionOwner())
                .field(sessionInfo.getPingStatistics())
                .field(sessionInfo.getLastReconnectTime())
                .field(sessionInfo.getMillisOffline())
                .build();
    }

    /**
     * The emails string is split on commas, and each part is masked through MaskableEmail.mask().
     * A null emails value becomes an empty stream, printed as "[]". The split does not trim, so in
     * "a@x, b@y" the second entry keeps its leading space before masking.
     */
    public static String mask(UserNotificationConfig userNotificationConfig) {
        if (userNotificationConfig == null)
            return "null";
        Stream<String> streamEmail = userNotificationConfig.getEmails() != null ?
                Arrays.stream(userNotificationConfig.getEmails().split(",")) :
                Stream.empty().map(Object::toString);

        String[] maskedEmailList = streamEmail.map(e -> new MaskableEmail(e).mask()).toArray(String[]::new);
        return "UserNotificationConfig{" +
                "userId=" + mask(userNotificationConfig.getUserId()) +
                ", emails='" + Arrays.toString(maskedEmailList) + '\'' +
                ", emailsConfirmed=" + userNotificationConfig.isFirstEmailConfirmed() + ": " +
                userNotificationConfig.isSecondEmailConfirmed() +
                ", phone='" + new MaskablePhone(userNotificationConfig.getPhone()).mask() + '\'' +
                ", phoneConfirmed=" + userNotificationConfig.isPhoneConfirmed() +
                ", configs=" + userNotificationConfig.getConfigurations() +
                '}';
    }

    /**
     * A null user id is printed as "null" without calling mask. The login is masked, and the time
     * range and paging values stay plain.
     */
    public static String mask(ErrorReportFilter errorReportFilter) {
        if (errorReportFilter == null)
            return "null";
        return "ErrorReportFilter(userId=" + (errorReportFilter.getUserId() == null
            ? null : mask(errorReportFilter.getUserId())) + ", login='" + mask(errorReportFilter.getLogin())
            + "', fromTime=" + errorReportFilter.getFromTime() + ", toTime=" + errorReportFilter.getToTime()
            + ", pageSize=" + errorReportFilter.getPageSize() + ", pageNumber=" + errorReportFilter.getPageNumber()
            + ")";
    }

    /**
     * A missing permission is shown as AccountPermission.NONE, so the output never starts with
     * "null".
     */
    public static String mask(UserAccountSummary userAccountSummary) {
        if (userAccountSummary == null) {
            return "null";
        }
        AccountPermission permission = userAccountSummary.getPermission();
        if (permission == null) {
            permission = AccountPermission.NONE;
        }
        return permission + " " + mask(userAccountSummary.getSummary());
    }

    /**
     * The domain segment is included only when isDefined() is true. Only the user key is masked,
     * and the flags and text follow plainly.
     */
    public static String mask(TextMessage textMessage) {
        if (textMessage == null)
            return "null";
        return
            "TextMSG(" +
            (textMessage.getDomainSegment().isDefined() ? textMessage.getDomainSegment() + ", " : "") +
            mask(textMessage.getUserKey()) + ", " +
            textMessage.getAccountDictionaryId() + ", " +
            textMessage.getPriority() + ", " +
            textMessage.isSendSms() + ", " +
            textMessage.isOverrideUserSendSms() + ", " +
            textMessage.isSendEmail() + ", " +
            textMessage.isOverrideUserSendEmail() + ", " +
            textMessage.isSendPush() + ", " +
            textMessage.isAdminComposed() + ", " +
            textMessage.getText() +
            ")";
    }

    /**
     * Prints only the type name. No field of the request appears in the output.
     */
    public static String mask(LookupUsersRequest request) {
        if (request == null)
            return "null";
        return "LookupUsersRequest";
    }

    public static String mask(PushSettingsMessage message) {
        if (message == null)
            return "null";
        return "PushSettingsMessage{userId=" + mask(message.getUserId()) + "}";
    }

    /**
     * The displayed text is trimmed to its condition part. Because the text is prefixed with a
     * space, the "> 0" checks succeed whenever the word occurs at all. For example, "Price WHEN X
     * > 5 triggered at 10" first becomes " WHEN X > 5 triggered at 10". The case-insensitive cut
     * before "triggered" then leaves " WHEN X > 5 ".
     */
    public static String mask(AlertMessage alertMessage) {
        if (alertMessage == null) {
            return "null";
        }

        AlertData alert = alertMessage.getAlert();
        if (alert == null) {
            return "AlertMSG(null)";
        }

        String text = alertMessage.getText() != null ? " " + alertMessage.getText() : "";
        if (text.indexOf("WHEN") > 0) {
            text = " " + text.substring(text.indexOf("WHEN"));
        }
        if (text.toLowerCase().indexOf("triggered") > 0) {
            text = text.substring(0, text.toLowerCase().indexOf("triggered"));
        }

        return "AlertMSG(AL#" + alert.getAlertId() + " for O#" + alert.getOrderIDs() +
            " and U#" + mask(alert.getUserId()) + "<" + alert.getVersion() + "> " + alert.getStatus() + text + ")";
    }

    /**
     * The sync data, account key and external data are masked through their own overloads. The
     * command and profile lists are reduced to their sizes, and null lists are shown as 0.
     */
    public static String mask(AccountSyncProfile accountSyncProfile) {
        if (accountSyncProfile == null) {
            return "AccountSyncProfile{null}";
        }
        List<AccountSyncCommand> commands = accountSyncProfile.getSyncCommands();
        List<UserProfile> userProfiles = accountSyncProfile.getUserProfiles();
        return "AccountSyncProfile{" +
            "accountKey=" + mask(accountSyncProfile.getAccountKey()) +
            ", syncData=" + mask(accountSyncProfile.getSyncData()) +
            ", syncCommands=[" + (commands != null ? commands.size() : "0") + "]" +
            ", userProfiles=[" + (userProfiles != null ? userProfiles.size() : "0") + "]" +
            ", externalData=" + mask(accountSyncProfile.getExternalData()) +
            "}";
    }

    /**
     * The account key, user id and individual id are masked. The flags and update time stay plain.
     */
    public static String mask(AccountSyncData accountSyncData) {
        if (accountSyncData == null) {
            return "AccountSyncData{null}";
        }
        return "AccountSyncData{" +
            "accountKey=" + mask(accountSyncData.getAccountKey()) +
            ", userId=" + mask(accountSyncData.getUserId()) +
            ", individualId=" + mask(accountSyncData.getIndividualId()) +
            ", autoSyncEnabled=" + accountSyncData.isAutoSyncEnabled() +
            ", updateFlag=" + accountSyncData.getUpdateFlag() +
            ", updateTime=" + accountSyncData.getUpdateTime() +
            "}";
    }

    /**
     * Only the masked account key is shown.
     */
    public static String mask(AccountExternalData accountExternalData) {
        if (accountExternalData == null) {
            return "AccountExternalData{null}";
        }
        return "AccountExternalData{" +
            "accountKey=" + mask(accountExternalData.getAccountKey()) +
            "}";
    }

    /**
     * The audio payload is summarised by its byte count, or "null", so raw data never reaches the
     * log.
     */
    public static String mask(VoiceChunk voiceChunk) {
        if (voiceChunk == null)
            return "null";
        return voiceChunk.getTime() + " from u#" + mask(voiceChunk.getUserId()) +
            " to c#" + voiceChunk.getChatId() + " format: " + voiceChunk.getFormat() +
            "; data: " + (voiceChunk.getData() == null ? "null" : voiceChunk.getData().length) +
            " bytes; duration: " + voiceChunk.getDuration();
    }

    /**
     * Shows the chat id plainly and masks the user id.
     */
    public static String mask(ScreenShowFrame showFrame) {
        if (showFrame == null) return "null";
        return "ScreenShowFrame[chat:" + showFrame.getChatId() + " user:" + mask(showFrame.getUserId()) + "]";
    }

    /**
     * Drops everything from the first "?" onward, including any fragment, and appends
     * "*parameters*". For example, a form ending "path?a=1" becomes "path*parameters*". A URL
     * without "?" is returned in full.
     */
    public static String mask(URL url) {
        if (url == null)
            return "URL(null)";
        String strUrl = url.toExternalForm();
        if (strUrl == null)
            return "URL(mailformed)";
        if (!strUrl.contains("?"))
            return strUrl;
        return strUrl.substring(0, strUrl.indexOf('?')) + "*parameters*";
    }

    /**
     * Splits the command on whitespace and rejoins the tokens with single spaces plus a trailing
     * space. The two tokens after each "-autologin" are replaced with "*******", and the flag
     * itself stays. For example, "app -autologin u p x" becomes "app -autologin ******* ******* x
     * ". A later "-autologin" moves the window to follow it.
     */
    public static String maskCommand(String command) {
        if (command == null)
            return null;

        StringBuilder result = new StringBuilder();
        StringTokenizer tokens = new StringTokenizer(command);

        // Starting at -2 puts the masking window at indexes -2 and -1, which no token reaches, so
        // nothing is masked until the flag is seen.
        int startLoginPosition = -2;
        int i = 0;
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if ("-autologin".equals(token))
                startLoginPosition = i + 1;
            if (i >= startLoginPosition && i <= startLoginPosition + 1)
                result.append("*******");
            else
                result.append(token);
            result.append(' ');
            i++;
        }
        return result.toString();
    }

    /**
     * Logins shorter than 5 characters become "****". Longer ones keep their first and last two
     * characters and star the middle, so "trader" becomes "tr**er".
     */
    public static String maskLogin(String login) {
        if (login == null)
            return "null";
        if (login.length() < 5) return "****";
        return login.substring(0, 2) + StringUtils.repeat("*", (login.length() - 4)) + login.substring(login.length() - 2);
    }

    @NonNls
    public static String mask(DrawingsMessage message) {
        // There is no null check, so the message must be non-null. Only the user coordinate is
        // masked, and the event type, operation id, parent and changed items are printed plainly.
        return "DrawingsMessage{" +
                "userId=" + mask(message.getUserCoordinate()) +
                ", eventType=" + message.getEventType() +
                ", operationId='" + message.getOperationId() + '\'' +
                ", parent='" + message.getParent() + '\'' +
                ", changedItems=" + message.getChangedItems() +
                '}';
    }

    @NonNls
    public static String mask(ChartScriptMessage message) {
        // The message must be non-null. The user coordinate is masked, while the operation id,
        // type and script UUID stay plain.
        return "ChartScriptMessage{" +
                "userId=" + mask(message.getUserCoordinate()) +
                ", operationId='" + message.getOperationId() + '\'' +
                ", type=" + message.getType() +
                ", scriptUuid='" + message.getEntityUuid() + '\'' +
                '}';
    }

    /**
     * The message must be non-null. Only the user coordinate is masked, next to the plain script
     * UUID.
     */
    public static String mask(ChartScriptRevisionsMessage message) {
        return "ChartScriptRevisionsMessage{" +
                "userId=" + mask(message.getUserCoordinate()) +
                ", scriptUuid='" + message.getScriptUuid() + '\'' +
                '}';
    }

    @NonNls
    public static String mask(ChartEntityMessage message) {
        // The message must be non-null. The user coordinate is masked, and the operation id, type
        // and entity key are printed as they are.
        return "ChartEntityMessage{" +
                "userId=" + mask(message.getUserCoordinate()) +
                ", operationId='" + message.getOperationId() + '\'' +
                ", type=" + message.getType() +
                ", entityKey=" + message.getEntityKey() +
                '}';
    }

    /**
     * The message must be non-null. The user id is masked, and the index and new version are shown
     * plainly.
     */
    public static String mask(CustomQuotesMessage message) {
        return "CustomQuotesMessage{" +
                "userId=" + mask(message.getUserId()) +
                ", index=" + message.getIndex() +
                ", newVersion=" + message.getNewVersion() +
                '}';
    }

    public static String mask(ChartScriptRevisionTagMessage message) {
        // A null new tag is printed as an empty pair of quotes instead of the word null.
        String tag = message.getNewTag() == null ? "" : message.getNewTag();
        return "ChartScriptRevisionTagMessage{" +
            "userId=" + mask(message.getUserCoordinate()) +
            ", operationId='" + message.getOperationId() + '\'' +
            ", scriptUuid='" + message.getScriptUuid() + '\'' +
            ", revisionUuid='" + message.getRevisionUuid() + '\'' +
            ", newTag='" + tag + '\'' +
            '}';
    }

    public static String mask(RFQRejectMessage message) {
        // The message must be non-null. The user id is prefixed with "U#" and masked, while the
        // symbol and reject reason are added as labelled plain fields.
        return LogBuilder.create("RFQRejectMSG")
            .field(message.getUserId(), v -> "U#" + mask(v))
            .field("symbol", message.getSymbol())
            .field("rejectReason", message.getRejectReason())
            .build();
    }
}
