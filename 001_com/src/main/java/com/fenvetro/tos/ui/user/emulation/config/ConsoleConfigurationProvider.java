/*
 * Asks the user on the console for each setting by printing a prompt with the setting's lowercase
 * name and reading one line from standard input. The caching base class stores the answer, so
 * later requests for the same setting reuse it instead of prompting again.
 */
package com.fenvetro.tos.ui.user.emulation.config;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class ConsoleConfigurationProvider extends AbstractCachingConfigurationProvider {
    /**
     * Localized prompt template; %s receives the setting name in lower case, so SERVER_URL appears
     * as server_url.
     */
    private static final String TYPE_VALUE_AND_PRESS_ENTER = LocalizerHook.getString_u("userbase.emulation.config.ConsoleConfigurationProvider.TypeValueAndPressEnter", "Type value of the '%s' setting and press <enter>:");
    
    /**
     * A single reader over System.in serves every prompt, so input it has already buffered is not
     * lost between settings.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    @Override
    protected String doGetStringValue(ConfigSetting setting) {
        String input = null;
        // Blank or whitespace-only lines are rejected and the prompt repeats; an IOException or the
        // end of input ends the prompt with an exception. The accepted line is returned untrimmed.
        while (input == null || "".equals(input.trim())) {
            // Prints an empty separator line before each prompt, including the repeats after blank
            // input.
            System.out.println("");
            askToDefineSettingValue(setting);
            try {
                input = reader.readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (input == null) {
                throw new IllegalStateException("End of input reached while reading setting " + setting);
            }
        }
        return input;
    }


    private void askToDefineSettingValue(ConfigSetting setting) {
        System.out.printf(TYPE_VALUE_AND_PRESS_ENTER, setting.toString().toLowerCase());
    }
}
