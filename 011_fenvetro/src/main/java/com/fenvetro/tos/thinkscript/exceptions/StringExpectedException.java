/*
 * Reports a non-string input where only strings are accepted, using text from LocalizerHook with
 * the English fallback.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class StringExpectedException extends ScriptingException {
    public StringExpectedException() {
        super(MSG);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG = LocalizerHook.getString_u("toschart.thinkscript.exceptions.StringExpectedException.Msg",
            "Only string inputs expected here");

}
