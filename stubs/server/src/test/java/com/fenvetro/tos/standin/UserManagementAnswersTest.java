package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.messages.ErrorReportRequestMessage;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.qdext.records.MessageRecord;
import com.fenvetro.tos.ui.user.centrals.MessageCentral;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final UserKey trader = UserKey.create(1001, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aSettingChangedInOneSessionIsThereInTheNext() {
        call(login("trader1"), UserManagementDescriptor.UPDATE_USER_PROPERTIES, trader, Map.of("ORDER_QUANTITY", "300"));

        assertEquals(Map.of("ORDER_QUANTITY", "300"), call(login("trader1"), UserManagementDescriptor.GET_USER_PROPERTIES, trader));
    }

    @Test
    void theNextLoginNeedsTheChangedPasswordAndAWrongOldOneChangesNothing() {
        TOSSessionToken session = login("trader1");
        assertInstanceOf(AuthenticationException.class, error(call(session,
            UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD, change("wrong", "Newpass42"))));

        assertEquals(ChangeAuthenticationMethodRequest.RESULT_OK, call(session,
            UserManagementDescriptor.CHANGE_AUTHENTICATION_METHOD, change("trader1", "Newpass42")));

        assertInstanceOf(InvalidCredentialsException.class, error(authenticate("trader1")));
        assertInstanceOf(TOSSessionToken.class, authenticate("Newpass42"));
    }

    @Test
    void aGridSetSavedUnderANameLoadsBackUntilDeleted() {
        TOSSessionToken session = login("trader1");
        call(session, UserManagementDescriptor.UPDATE_USER_ZIPPED_CONFIGS, trader, UserConfigurationType.GRID_SET,
            Map.of("Mine", new byte[] {7}));

        Map<?, ?> loaded = ((UserConfigurationResponse<?>) call(session, UserManagementDescriptor.GET_USER_ZIPPED_CONFIGS,
            trader, UserConfigurationType.GRID_SET, List.of("Mine"))).getConfigurations();
        assertArrayEquals(new byte[] {7}, (byte[]) loaded.get("Mine"));
        call(session, UserManagementDescriptor.DELETE_USER_CONFIGS, trader, UserConfigurationType.GRID_SET, List.of("Mine"));
        assertTrue(((Map<?, ?>) ((UserConfigurationResponse<?>) call(session, UserManagementDescriptor.GET_USER_ZIPPED_CONFIGS,
            trader, UserConfigurationType.GRID_SET, List.of("Mine"))).getConfigurations()).isEmpty());
    }

    @Test
    void aProblemReportIsKeptWithItsAttachmentAndARequestedOneReachesTheUser() {
        QDAgent tradersClient = server.getStream().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        MessageRecord.getInstance().subscribe(subscription, UserMessageBase.getUserTopic(1001));
        tradersClient.setSubscription(subscription);
        ErrorReport report = new ErrorReport();
        report.setAttachment(new byte[] {4, 2});

        int id = (int) call(login("trader1"), UserManagementDescriptor.SAVE_ERROR_REPORT, report);
        call(login("viewer", "viewer1"), UserManagementDescriptor.REQUEST_ERROR_REPORT, 1001);

        assertArrayEquals(new byte[] {4, 2}, (byte[]) call(login("trader1"), UserManagementDescriptor.GET_ATTACHMENT, id));
        RecordBuffer data = new RecordBuffer();
        tradersClient.retrieve(data);
        ErrorReportRequestMessage request = (ErrorReportRequestMessage) MessageCentral.DESERIALIZER.deserializeMessage(
            UserMessageBase.getUserTopic(1001), MessageRecord.getInstance().getMessage(data.next()));
        assertEquals(ErrorReportRequestMessage.Status.INITIATED, request.getStatus());
        assertEquals(1002, request.getRequesterId());
    }

    private ChangeAuthenticationMethodRequest change(String oldPassword, String newPassword) {
        ChangeAuthenticationMethodRequest request = new ChangeAuthenticationMethodRequest();
        request.setUserKey(trader);
        request.setOldPassword(oldPassword);
        request.setNewPassword(newPassword);
        return request;
    }

    private Object authenticate(String password) {
        return call(null, UserManagementDescriptor.AUTHENTICATE_WITH_VERSION, "trader", new MaskedString(password), null,
            null, List.of(), Map.of());
    }

    private TOSSessionToken login(String password) {
        return login("trader", password);
    }

    private TOSSessionToken login(String login, String password) {
        return (TOSSessionToken) call(null, UserManagementDescriptor.AUTHENTICATE_WITH_VERSION, login,
            new MaskedString(password), null, null, List.of(), Map.of());
    }

    private static Throwable error(Object result) {
        return ((BeanInvoker.ErrorResult) result).getCause();
    }

    private Object call(TOSSessionToken session, BeanMethod method, Object... parameters) {
        Object[] result = new Object[1];
        SecurityContext.getInstance().doAs(session, () ->
            result[0] = server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0]);
        return result[0];
    }
}
