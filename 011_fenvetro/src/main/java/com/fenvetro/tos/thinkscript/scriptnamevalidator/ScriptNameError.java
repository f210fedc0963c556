package com.fenvetro.tos.thinkscript.scriptnamevalidator;

/**
 * Why a name cannot be given to a user script, in the order the errors are reported.
 */
public enum ScriptNameError {
    /**
     * The name is no thinkScript name: it is empty, starts with a digit or holds other characters
     * than letters, digits and underscores.
     */
    DOESNT_MATCH_PATTERN,
    TOO_LONG,
    /**
     * The name ends with the suffix kept for the user's copies of predefined studies.
     */
    ENDS_WITH_SUFFIX,
    /**
     * The name is that of a study that needs a permission.
     */
    NOT_ALLOWED_BY_PERMISSION,
    /**
     * The name is that of a predefined study.
     */
    ALREADY_USED_BY_DEFAULT_SETS,
    /**
     * The user has a script of that name.
     */
    ALREADY_USED_BY_USER
}
