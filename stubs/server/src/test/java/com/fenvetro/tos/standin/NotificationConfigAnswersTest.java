package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.notifications.UserNotificationConfig;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.NotificationConfigDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NotificationConfigAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final UserKey trader = UserKey.create(1001, "trader");
    private final List<String> log = new ArrayList<>();
    private final Logger logger = (Logger) LogManager.getLogger(NotificationConfigAnswers.class.getName());
    private final AbstractAppender appender = new AbstractAppender("codes", null, null, true, Property.EMPTY_ARRAY) {
        @Override
        public void append(LogEvent event) {
            log.add(event.getMessage().getFormattedMessage());
        }
    };

    @AfterEach
    void close() {
        logger.removeAppender(appender);
        server.close();
    }

    @Test
    void anEMailIsConfirmedByTheCodeInTheServerLogAndNotByAWrongOne() {
        appender.start();
        logger.addAppender(appender);
        call(NotificationConfigDescriptor.REGISTER_EMAIL, trader, "terry@example.com", 0);
        String line = log.get(log.size() - 1);
        String code = line.substring(line.lastIndexOf(' ') + 1);

        assertEquals(false, call(NotificationConfigDescriptor.VALIDATE_EMAIL, trader, code.equals("000000") ? "000001" : "000000", 0));
        assertFalse(config().isFirstEmailConfirmed());
        assertEquals(true, call(NotificationConfigDescriptor.VALIDATE_EMAIL, trader, code, 0));
        assertTrue(config().isFirstEmailDefined());
        assertEquals("terry@example.com", config().getEmail1());
    }

    private UserNotificationConfig config() {
        return (UserNotificationConfig) call(NotificationConfigDescriptor.GET_NOTIFICATION_CONFIG, trader);
    }

    private Object call(BeanMethod method, Object... parameters) {
        return server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0];
    }
}
