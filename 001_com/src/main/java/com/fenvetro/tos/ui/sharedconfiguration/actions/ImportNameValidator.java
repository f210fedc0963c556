package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.DefaultScriptNameValidator;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameError;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameValidator;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;

import java.util.Collection;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public class ImportNameValidator {

    private ImportNameValidator() {
    }

    /**
     * Returns an error message if the name contains characters that are not allowed, or null otherwise.
     */
    public static String validateWorkspaceName(String name) {
        // A null name produces no error here, so callers must deal with a missing name themselves.
        if (name == null) {
            return null;
        }
        // checkConfigName returns the rejected characters, empty when the name passes; they are
        // inserted at %s in the message.
        String invalidCharacters = LayoutConfigurationManager.checkConfigName(name);
        return invalidCharacters.isEmpty() ? null : String.format(NAME_VALIDATION_ERROR_MESSAGE_PATTERN, invalidCharacters);
    }

    /**
     * Returns an error message if the name contains characters that are not allowed, or null otherwise.
     */
    public static String validateColorSchemeName(String name) {
        if (name == null) {
            return null;
        }
        // Colour scheme names follow the same character rule as workspace names.
        String invalidCharacters = LayoutConfigurationManager.checkConfigName(name);
        return invalidCharacters.isEmpty() ? null : String.format(NAME_VALIDATION_ERROR_MESSAGE_PATTERN, invalidCharacters);
    }

    /**
     * Checks specified item name with the list of existing items.
     */
    public static Collection<ScriptNameError> validateScriptItemName(String name, Collection<String> existingScripts) {
        ScriptNameValidator validator = new DefaultScriptNameValidator(existingScripts);
        // Returns every error the validator reports rather than a single message; the existing
        // names are passed to the validator.
        return validator.validate(name, 100);
    }

    private static final String NAME_VALIDATION_ERROR_MESSAGE_PATTERN = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.actions.ImportNameValidator.NameValidationErrorMessagePattern",
        "Characters '%s' are not allowed."
    );
}
