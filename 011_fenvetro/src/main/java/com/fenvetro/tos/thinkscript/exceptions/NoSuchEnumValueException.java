/*
 * Reports an unknown enum value, and the message always comes from the localized "No such enum
 * value: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class NoSuchEnumValueException extends ScriptingException {

    public NoSuchEnumValueException(String studyName) {
        super(String.format(MSG_TEMPLATE, studyName));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final static String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchEnumValueException.MsgTemplate",
            "No such enum value: %s");
    @SuppressWarnings("FieldCanBeLocal")
    private final static String DETAIL_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchEnumValueException.DetailTemplate",
            "Enum %1$s has no such case %2$s");

    /**
     * The tokens are formatted through toString into the detail template, and the constructor then
     * wraps that text in the main template. Example: family E and value X give "No such enum
     * value: Enum E has no such case X" with the fallback strings.
     */
    public static NoSuchEnumValueException noSuchValue(Token family, Token value) {
        return new NoSuchEnumValueException(String.format(DETAIL_TEMPLATE, family, value));
    }
}
