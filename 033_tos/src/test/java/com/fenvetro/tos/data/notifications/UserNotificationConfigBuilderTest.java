package com.fenvetro.tos.data.notifications;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserNotificationConfigBuilderTest {
    /**
     * A user without notification settings removes the first email, as the email preferences do:
     * the config is rebuilt without it and still has no settings.
     */
    @Test
    void removingAnEmailOfAUserWithoutSettingsKeepsNoSettings() {
        UserNotificationConfig config = new UserNotificationConfig(1, null, "a@example.com", "b@example.com", null,
            (byte) 0, List.of(), Map.of());

        UserNotificationConfigBuilder builder = new UserNotificationConfigBuilder(config);
        builder.resetEmail(0);
        UserNotificationConfig reset = builder.build();

        assertNull(reset.getEmail1());
        assertEquals("b@example.com", reset.getEmail2());
        assertTrue(reset.getConfigurations().isEmpty());
    }
}
