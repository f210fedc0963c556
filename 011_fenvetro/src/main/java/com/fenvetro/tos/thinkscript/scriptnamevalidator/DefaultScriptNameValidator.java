package com.fenvetro.tos.thinkscript.scriptnamevalidator;

import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;

import java.util.Collection;
import java.util.EnumSet;
import java.util.regex.Pattern;

/**
 * Checks a name against the rules of thinkScript names, the predefined studies and the names the
 * user's scripts already have. Names are compared ignoring case, as thinkScript does.
 */
public class DefaultScriptNameValidator implements ScriptNameValidator {
    private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");
    private static final String RESERVED_SUFFIX = "UserVersion";

    private final Collection<String> existingNames;

    /**
     * existingNames are the names already taken by the user's scripts.
     */
    public DefaultScriptNameValidator(Collection<String> existingNames) {
        this.existingNames = existingNames;
    }

    @Override
    public Collection<ScriptNameError> validate(String name, int maxLength) {
        EnumSet<ScriptNameError> errors = EnumSet.noneOf(ScriptNameError.class);
        if (name == null || !NAME_PATTERN.matcher(name).matches()) {
            errors.add(ScriptNameError.DOESNT_MATCH_PATTERN);
            if (name == null) {
                return errors;
            }
        }
        if (name.length() > maxLength) {
            errors.add(ScriptNameError.TOO_LONG);
        }
        if (name.endsWith(RESERVED_SUFFIX)) {
            errors.add(ScriptNameError.ENDS_WITH_SUFFIX);
        }
        if (PermissionHolder.needsPermissionIgnoreCase(name)) {
            errors.add(ScriptNameError.NOT_ALLOWED_BY_PERMISSION);
        }
        if (ThinkScriptUtils.getPreDefinedStudyScriptBody(name) != null) {
            errors.add(ScriptNameError.ALREADY_USED_BY_DEFAULT_SETS);
        }
        for (String existing : existingNames) {
            if (existing.equalsIgnoreCase(name)) {
                errors.add(ScriptNameError.ALREADY_USED_BY_USER);
                break;
            }
        }
        return errors;
    }
}
