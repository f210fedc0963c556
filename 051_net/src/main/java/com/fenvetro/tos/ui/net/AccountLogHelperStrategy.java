/*
 * Configures how account, user and chat remote calls are logged with sensitive content hidden. On
 * class initialization the static block records in LogHelper, for each service descriptor, which
 * argument positions to mask, which of those to mask fully and which responses to mask.
 * installFrontendMasking then points LogHelper.parameterAppendStrategy at a lambda that sends each
 * recognised domain object to the matching ValidationUtils.mask overload. Both steps write
 * LogHelper's static state, so they affect all logging in the process. Calling
 * installFrontendMasking also forces the static block to run first, because invoking a static
 * method initializes the class.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.tos.audit.AuditRecord;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountDiff;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.data.ExecutionFilter;
import com.fenvetro.tos.data.OrderFilter;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.TransferFilter;
import com.fenvetro.tos.data.UpdateAccountRequest;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.UserRecord;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncProfile;
import com.fenvetro.tos.data.forex.synchronization.TransferSyncCommand;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.data.risks.AccountRiskResult;
import com.fenvetro.tos.data.risks.expiration.ExpirationReportParameters;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.invoker.beans.ChatStatisticsDescriptor;
import com.fenvetro.tos.invoker.beans.DisclosuresDescriptor;
import com.fenvetro.tos.invoker.beans.NotesManagementDescriptor;
import com.fenvetro.tos.invoker.beans.NotificationDescriptor;
import com.fenvetro.tos.invoker.beans.OrderQueueDescriptor;
import com.fenvetro.tos.invoker.beans.RiskManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserLookupManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.messages.PushSettingsMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.util.ValidationUtils;

import java.net.URL;

/**
 * A masking rules for logging account remote interfaces.
 */
public class AccountLogHelperStrategy {
    static {
        // Each addMaskedMethods call names a descriptor and the positions of its arguments,
        // counted from 0, as the trailing labels show; for LOOKUP_USERS only the first argument,
        // the user id filter, is registered.
        LogHelper.addMaskedMethods(UserLookupManagementDescriptor.LOOKUP_USERS, 0); // userIdFilter
        LogHelper.addMaskedMethods(UserManagementDescriptor.REQUEST_ERROR_REPORT, 0); // filter
        LogHelper.addMaskedMethods(UserManagementDescriptor.FIND_ERROR_REPORTS, 0); // filter
        LogHelper.addMaskedMethods(UserManagementDescriptor.REGISTER_NEW_ADMIN, 0, 1); // login, password
        // addFullMask is applied only to position 1, the password, while position 0, the login,
        // has just the addMaskedMethods registration above; the same pairing recurs for
        // CHANGE_ADMIN_PASSWORD and CHANGE_USER_PASSWORD.
        LogHelper.addFullMask(UserManagementDescriptor.REGISTER_NEW_ADMIN, 1);
        LogHelper.addMaskedMethods(DisclosuresDescriptor.GET_USER_ACCEPTANCE_RECORDS_BY_ROOT, 0); // pattern
        LogHelper.addMaskedMethods(UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD, 0); // request
        LogHelper.addMaskedMethods(UserManagementDescriptor.REGISTER_NEW_ADMIN, 0, 1); // login, password
        LogHelper.addMaskedMethods(UserManagementDescriptor.CHANGE_ADMIN_PASSWORD, 0, 1); // login, password
        LogHelper.addFullMask(UserManagementDescriptor.CHANGE_ADMIN_PASSWORD, 1);
        LogHelper.addMaskedMethods(UserManagementDescriptor.CHANGE_USER_PASSWORD, 0, 1); // adminLogin, password
        LogHelper.addFullMask(UserManagementDescriptor.CHANGE_USER_PASSWORD, 1);
        // Only position 1 is registered for UPDATE_USER_PROPERTIES, so per the label the
        // properties are covered and the argument at position 0 is not registered here.
        LogHelper.addMaskedMethods(UserManagementDescriptor.UPDATE_USER_PROPERTIES, 1); // properties
        LogHelper.addMaskedMethods(UserManagementDescriptor.CREATE_ROLE, 0); // role
        LogHelper.addMaskedMethods(UserManagementDescriptor.DELETE_ROLE, 0); // roleId
        // addMaskedResponse takes no positions and registers the call's return value, so
        // CREATE_ROLE has both its role argument and its result registered, while GET_USER_ROLES
        // has only its result.
        LogHelper.addMaskedResponse(UserManagementDescriptor.CREATE_ROLE);
        LogHelper.addMaskedResponse(UserManagementDescriptor.GET_USER_ROLES);
        // Chat
        LogHelper.addMaskedMethods(ChatDescriptor.GET_AVAILABLE_CHATS, 0); // userId
        // Chat calls register the argument that carries user ids, statuses or media; CREATE_CHAT,
        // further down, is the one whose user id list sits at position 1 rather than 0.
        LogHelper.addMaskedMethods(ChatDescriptor.GET_CHAT_READ_TIME, 0); // userId
        LogHelper.addMaskedMethods(ChatDescriptor.GET_CHAT_USERS_DETAILS, 0); // userIds
        LogHelper.addMaskedMethods(ChatDescriptor.CREATE_CHAT, 1); // userIds
        LogHelper.addMaskedMethods(ChatDescriptor.CALL_USER, 0); // userId
        LogHelper.addMaskedMethods(ChatDescriptor.REPORT_CHAT_USER_STATUS, 0); // userId
        LogHelper.addMaskedMethods(ChatDescriptor.SET_CHAT_USER_STATUSES, 0); // statuses
        LogHelper.addMaskedMethods(ChatDescriptor.UPDATE_CHAT_READ_TIME, 0); // userId
        LogHelper.addMaskedMethods(ChatDescriptor.UPDATE_CHAT_READ_TIME_MAP, 0); // userId
        // Voice chunks, screen-show frames and screen-show service messages registered here are
        // also types the lambda in installFrontendMasking hands to ValidationUtils.mask.
        LogHelper.addMaskedMethods(ChatDescriptor.SEND_VOICE_CHUNK, 0); // voiceChunk
        LogHelper.addMaskedMethods(ChatDescriptor.SEND_FRAME, 0); // screenShowFrame
        LogHelper.addMaskedMethods(ChatDescriptor.SEND_SCREENSHOW_SERVICE_MESSAGE, 0); // message
        // notifications
        LogHelper.addMaskedMethods(NotificationDescriptor.SEND_MESSAGE, 0); // message
        // Accounts
        LogHelper.addMaskedMethods(AccountManagementDescriptor.CREATE_ACCOUNT_NOTE, 0); // note
        // Standard and NGOMS account notes are created through separate descriptors, so each one
        // is registered on its own.
        LogHelper.addMaskedMethods(AccountManagementDescriptor.CREATE_NGOMS_ACCOUNT_NOTE, 0); // note
        LogHelper.addMaskedMethods(AccountManagementDescriptor.UPDATE_ACCOUNT, 0); // updateAccountRequest
        // From here to LOAD_NOTES the calls carry no trailing label; position 0 is registered for
        // each, and LOAD_NOTES also registers position 1.
        LogHelper.addMaskedMethods(AccountManagementDescriptor.LOOKUP_TRANSFERS, 0);
        LogHelper.addMaskedMethods(AccountManagementDescriptor.MAKE_TRANSFERS_WITH_RESULT, 0);
        LogHelper.addMaskedMethods(AccountManagementDescriptor.MAKE_TRANSFERS, 0);
        LogHelper.addMaskedMethods(AccountManagementDescriptor.GET_POSITIONS_SUBGROUP_PROPERTIES, 0);
        LogHelper.addMaskedMethods(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS, 0);
        LogHelper.addMaskedMethods(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS_BY_IDS, 0);
        LogHelper.addMaskedMethods(OrderQueueDescriptor.LOOKUP_ORDERS, 0);
        LogHelper.addMaskedMethods(OrderQueueDescriptor.LOOKUP_EXECUTIONS_WITH_CLIENTS, 0);
        LogHelper.addMaskedMethods(NotesManagementDescriptor.LOAD_NOTES, 0, 1);
        // The three positions-subgroup lookups and MAKE_TRANSFERS_WITH_RESULT are registered on
        // both sides, first argument and result, while FIND_INSTRUMENTS_FOR_EXPIRATION has only
        // its result registered and MAKE_TRANSFERS only its argument.
        LogHelper.addMaskedResponse(AccountManagementDescriptor.GET_POSITIONS_SUBGROUP_PROPERTIES);
        LogHelper.addMaskedResponse(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS);
        LogHelper.addMaskedResponse(AccountManagementDescriptor.GET_POSITIONS_SUBGROUPS_BY_IDS);
        LogHelper.addMaskedResponse(AccountManagementDescriptor.MAKE_TRANSFERS_WITH_RESULT);
        LogHelper.addMaskedResponse(AccountManagementDescriptor.FIND_INSTRUMENTS_FOR_EXPIRATION);
        // RiskManagement
        LogHelper.addMaskedMethods(RiskManagementDescriptor.GET_EXPIRATION_RISK_REPORT, 0); //reportParameters
        // GET_ACCOUNT_RISK_VALUES is registered only by its response; no argument position of it
        // is registered in this block.
        LogHelper.addMaskedResponse(RiskManagementDescriptor.GET_ACCOUNT_RISK_VALUES); //account risk
        // Chat statistics
        LogHelper.addMaskedMethods(ChatStatisticsDescriptor.GET_CHAT_STATISTICS_USER_CHATS, 0); //filter
    }

    /**
     * Installs the strategy to mask main backend objects
     */
    public static void installFrontendMasking() {
        // Assigning the static field replaces whatever strategy LogHelper held before, so a later
        // assignment elsewhere overrides this one, and repeated calls just install an equivalent
        // new lambda.
        LogHelper.parameterAppendStrategy = p -> {
            // The checks run top to bottom and the first instanceof match wins, so an object whose
            // class passes two checks is masked by the earlier one; a null p fails every check and
            // reaches the final return.
            if (p instanceof UserKey) {
                return ValidationUtils.mask((UserKey) p);
            }

            if (p instanceof Account) {
                return ValidationUtils.mask((Account) p);
            }

            if (p instanceof AccountKey) {
                return ValidationUtils.mask((AccountKey) p);
            }

            if (p instanceof AccountVersion) {
                return ValidationUtils.mask((AccountVersion) p);
            }

            if (p instanceof AccountIdentity) {
                return ValidationUtils.mask((AccountIdentity) p);
            }

            if (p instanceof UserPassport) {
                return ValidationUtils.mask((UserPassport) p);
            }

            if (p instanceof UserRecord) {
                return ValidationUtils.mask((UserRecord) p);
            }

            if (p instanceof UserProfile) {
                return ValidationUtils.mask((UserProfile) p);
            }

            if (p instanceof UserAccountSummary) {
                return ValidationUtils.mask((UserAccountSummary) p);
            }

            if (p instanceof UserNotificationConfig) {
                return ValidationUtils.mask((UserNotificationConfig) p);
            }

            if (p instanceof ChatMessage) {
                return ValidationUtils.mask((ChatMessage) p);
            }

            if (p instanceof ChatUser) {
                return ValidationUtils.mask((ChatUser) p);
            }

            if (p instanceof ErrorReportFilter) {
                return ValidationUtils.mask((ErrorReportFilter) p);
            }

            if (p instanceof TextMessage) {
                return ValidationUtils.mask((TextMessage) p);
            }

            if (p instanceof AuditRecord) {
                return ValidationUtils.mask((AuditRecord) p);
            }

            if (p instanceof AccountNote) {
                return ValidationUtils.mask((AccountNote) p);
            }

            if (p instanceof AccountSyncProfile) {
                return ValidationUtils.mask((AccountSyncProfile) p);
            }

            if (p instanceof Transfer) {
                return ValidationUtils.mask((Transfer) p);
            }

            if (p instanceof TransferSyncCommand) {
                return ValidationUtils.mask((TransferSyncCommand) p);
            }

            if (p instanceof AccountDiff) {
                return ValidationUtils.mask((AccountDiff) p);
            }

            if (p instanceof ExecutionFilter) {
                return ValidationUtils.mask((ExecutionFilter) p);
            }

            if (p instanceof OrderFilter) {
                return ValidationUtils.mask((OrderFilter) p);
            }

            if (p instanceof TransferFilter) {
                return ValidationUtils.mask((TransferFilter) p);
            }

            if (p instanceof UserNote) {
                return ValidationUtils.mask((UserNote) p);
            }

            if (p instanceof VoiceChunk) {
                return ValidationUtils.mask((VoiceChunk) p);
            }

            if (p instanceof ScreenShowFrame) {
                return ValidationUtils.mask((ScreenShowFrame) p);
            }

            if (p instanceof ScreenShowServiceMessage) {
                return ValidationUtils.mask((ScreenShowServiceMessage) p);
            }

            // URL is the one standard library type in the chain; every URL parameter goes to
            // ValidationUtils.mask, not only those of the calls registered in the static block.
            if (p instanceof URL) {
                return ValidationUtils.mask((URL) p);
            }

            if (p instanceof ChangeAuthenticationMethodRequest) {
                return ValidationUtils.mask((ChangeAuthenticationMethodRequest) p);
            }

            if (p instanceof UpdateAccountRequest) {
                return ValidationUtils.mask((UpdateAccountRequest) p);
            }

            if (p instanceof AlertData) {
                return ValidationUtils.mask((AlertData) p);
            }

            if (p instanceof PositionsSubgroup) {
                return ValidationUtils.mask((PositionsSubgroup) p);
            }

            if (p instanceof PositionsSubgroupsDiff) {
                return ValidationUtils.mask((PositionsSubgroupsDiff) p);
            }

            if (p instanceof PushSettingsMessage) {
                return ValidationUtils.mask((PushSettingsMessage) p);
            }

            if (p instanceof AccountRiskResult) {
                return ValidationUtils.mask((AccountRiskResult) p);
            }

            if (p instanceof ExpirationReportParameters) {
                return ValidationUtils.mask((ExpirationReportParameters) p);
            }

            // null is returned for any type not listed above, including a null p; what is appended
            // for such a parameter is then up to LogHelper.
            return null;
        };
    }
}
