package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.thinkscript.IdentifierUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the inputs a script declares, which the parameters wizard lets the user set.
 */
public class StudyParametersWizard {
    private static final Pattern COMMENT = Pattern.compile("#[^\\n]*");
    /**
     * "input name = default;", the name plain or quoted, keyword and name in any case.
     */
    private static final Pattern INPUT = Pattern.compile(
        "(?i)(?<![A-Za-z_0-9.])input\\s+(\"[^\"]*\"|[A-Za-z_][A-Za-z_0-9]*)\\s*=\\s*([^;]*);");

    private StudyParametersWizard() {
    }

    /**
     * An input declared by a script.
     */
    public interface IField {
        String getName();
    }

    /**
     * Adds the inputs the script body declares to fields, in the order they are declared;
     * commented-out declarations are skipped.
     */
    public static void parseScript(String body, List<IField> fields) {
        if (body == null) {
            return;
        }
        Matcher matcher = INPUT.matcher(COMMENT.matcher(body).replaceAll(""));
        while (matcher.find()) {
            String name = IdentifierUtils.removeQuotes(matcher.group(1));
            fields.add(() -> name);
        }
    }
}
