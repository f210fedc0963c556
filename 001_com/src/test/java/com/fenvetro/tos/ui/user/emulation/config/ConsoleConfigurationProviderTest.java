/*
 * Checks that ConsoleConfigurationProvider, asked for the login while standard input is already at
 * its end, throws IllegalStateException instead of waiting on the prompt.
 */
package com.fenvetro.tos.ui.user.emulation.config;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class ConsoleConfigurationProviderTest {

    @Test
    void endOfInputEndsThePrompt() {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            ConsoleConfigurationProvider provider = new ConsoleConfigurationProvider();
            // The five-second preemptive timeout turns a prompt that loops on end of input into a
            // failure instead of a hung test.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                assertThrows(IllegalStateException.class, () -> provider.getStringValue(ConfigSetting.LOGIN));
            });
        } finally {
            // System.in is global, so the original stream is put back even when an assertion
            // fails.
            System.setIn(in);
        }
    }
}
