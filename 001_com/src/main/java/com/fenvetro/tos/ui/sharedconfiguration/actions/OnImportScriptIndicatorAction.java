/*
 * Imports a shared thinkScript study or strategy as a user script in the context's
 * UserScriptsStorage. Names are validated by ImportNameValidator against the user's script names.
 * They are made canonical by turning spaces and hyphens into underscores, and the default name
 * gets a numeric "_%d" postfix. Every save, rename included, goes through saveWithName. It keeps
 * one script id across calls, records the shared link for that id and stores the script with its
 * candlestick flag.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameError;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.techchart.UserScriptsStorageSingleton;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptStorageUtils;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class OnImportScriptIndicatorAction extends OnImportSharedItemAction {
    /**
     * Uses a length limit of 100, an underscore postfix and an empty limit string instead of the
     * base defaults of " (%d)" and an ellipsis. The storage field is set after the super call has
     * already built the name builder, so the builder must reach storage only lazily through
     * checkOverwriteConflict.
     */
    public OnImportScriptIndicatorAction(ContextDescriptor cd, SharedConfigData sharedConfigData, String link) {
        super(cd, sharedConfigData, 100, "_%d", "");
        userScriptsStorage = UserScriptsStorageSingleton.getInstance(cd);
        this.link = link;
    }

    @Override
    public String validateItemName(String name) {
        // Only the first error the validator returns is turned into a message. An empty collection
        // passes null, which getErrorMessage turns into a single space.
        Collection<ScriptNameError> scriptNameErrors = ImportNameValidator.validateScriptItemName(name, getScriptNamesInUse());
        ScriptNameError firstError = scriptNameErrors.isEmpty() ? null : scriptNameErrors.iterator().next();
        return getErrorMessage(firstError);
    }

    /**
     * Once a default name has been built it is removed from the set, so the name this import chose
     * is not reported as taken by itself. While the builder is still running, defaultNameCreated
     * is false and every stored name counts.
     */
    private Collection<String> getScriptNamesInUse() {
        Set<String> scriptNames = new HashSet<>(ScriptStorageUtils.getUserScriptNames(userScriptsStorage));
        if (defaultNameCreated) {
            scriptNames.remove(getDefaultName());
        }
        return scriptNames;
    }

    @Override
    protected ItemDefaultNameBuilder createDefaultNameBuilder(int itemNameLengthLimit, String postfixTemplate, String limitString) {
        return new ItemDefaultNameBuilder(
            this::checkOverwriteConflict, itemNameLengthLimit, postfixTemplate, limitString
        ) {
            @Override
            public String buildDefaultName(SharedConfigData data) {
                // The built name is canonized afterwards, so "From trader on D" becomes
                // "From_trader_on_D".
                return canonize(super.buildDefaultName(data));
            }

            @Override
            protected String getNameTemplate() {
                // A builder length limit below 20 switches to the template without the leading
                // "From".
                return lengthLimit >= 20 ? DEFAULT_NAME_TEMPLATE : SHORT_NAME_TEMPLATE;
            }
        };
    }


    @Override
    public void save() throws Exception {
        // Saves without overwrite, so an existing script with the default name makes saveWithName
        // throw.
        saveWithName(getDefaultName(), false);
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // Re-saves the body under the new name with the id kept from the previous save. Because
        // overwrite is false, a taken newName throws.
        saveWithName(newName, false);
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        // The candidate is canonized first, so "My Study" is checked as "My_Study". Only
        // ALREADY_USED_BY_USER counts as a conflict; other validation errors do not.
        Collection<ScriptNameError> scriptNameErrors = ImportNameValidator.validateScriptItemName(
            canonize(name), getScriptNamesInUse());
        return scriptNameErrors.contains(ScriptNameError.ALREADY_USED_BY_USER);
    }

    public void saveWithName(String name, boolean overwrite) throws Exception {
        String scriptBody = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        // The first call generates a fresh id, using the script type taken from the shared data.
        // Later calls keep that id and change only the name and body.
        if (scriptCode == null) {
            scriptCode = ScriptCode.generateNewId(name, scriptBody, getScriptType(data));
        } else {
            scriptCode = new ScriptCode(name, new ScriptEssence(scriptCode.getId(), scriptBody));
        }
        // With overwrite, the id of an existing script with that name takes the place of the kept
        // id. Without overwrite, a taken name throws before anything is stored.
        if (overwrite) {
            userScriptsStorage.findUserScriptByName(name).ifPresent(
                toOverwrite -> scriptCode = new ScriptCode(name, new ScriptEssence(toOverwrite.getId(), scriptBody)));
        } else if (userScriptsStorage.containsName(name)) {
            throw new IllegalStateException("Trying to save a user script with existing name without `overwrite`");
        }
        boolean isCandlestick = PatternWizardUtils.isUserCandlestick(scriptBody);
        // The link is recorded before the script is stored, keyed by the final id, which may be
        // the overwritten script's id.
        ChartEntitiesCentral.lookup(cd).saveScriptSharedLink(scriptCode.getId(), link);
        UserScriptsStorageSingleton.getInstance(cd).saveScript(scriptCode, isCandlestick);
    }

    /**
     * Maps a validation error to its localized message. ALREADY_USED_BY_USER,
     * ALREADY_USED_BY_DEFAULT_SETS and NOT_ALLOWED_BY_PERMISSION all give NAME_RESERVED. A null or
     * unlisted error gives a single space rather than null.
     */
    public static String getErrorMessage(ScriptNameError error) {
        if (error != null) {
            switch (error) {
                case ALREADY_USED_BY_USER:
                    return NAME_RESERVED;
                case ALREADY_USED_BY_DEFAULT_SETS:
                case NOT_ALLOWED_BY_PERMISSION:
                    return NAME_RESERVED;
                case DOESNT_MATCH_PATTERN:
                    return STARTED_WITH_DIGIT_ERROR;
                case ENDS_WITH_SUFFIX:
                    // With the default text this reads "The name must not end up with
                    // 'UserVersion'."
                    return String.format(NAME_MUST_NOT_END_WITH, RESERVED_NAME_SUFFIX);
                case TOO_LONG:
                    return NAME_IS_TOO_LONG;
                default:
                    break;
            }
        }
        return " ";
    }

    private static String canonize(String name) {
        return REPLACING_PATTERN.matcher(name).replaceAll("_");
    }

    /**
     * Accepts only SCRIPT_STUDY and SCRIPT_STRATEGY; any other shared type throws. It is called
     * only on the first save, while scriptCode is still null.
     */
    private static ScriptType getScriptType(SharedConfigData sharedConfigData) {
        switch (sharedConfigData.getType()) {
            case SCRIPT_STUDY:
                return ScriptType.STUDY;
            case SCRIPT_STRATEGY:
                return ScriptType.STRATEGY;
            default:
                throw new IllegalStateException(
                    "SharedConfigData type has to be STUDIES or STRATEGIES, but it is " + sharedConfigData.getType().name()
                );
        }
    }

    private static final Pattern REPLACING_PATTERN = Pattern.compile("[ -]");
    private static final String RESERVED_NAME_SUFFIX = "UserVersion";

    public static final String NAME_RESERVED =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportScriptIndicatorAction.NameReserved",
            "This name is reserved."
        );
    private static final String STARTED_WITH_DIGIT_ERROR =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportScriptIndicatorAction.StartedWithDigitError",
            "Study cannot be started with digit."
        );
    private static final String NAME_MUST_NOT_END_WITH = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportScriptIndicatorAction.NameMustNotEndWith",
        "The name must not end up with '%s'."
    );
    private static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportScriptIndicatorAction.NameIsTooLong",
        "The name is too long."
    );

    @NonNls
    private static final String DEFAULT_NAME_TEMPLATE = "From %1$s on %2$s%3$s";
    @NonNls
    private static final String SHORT_NAME_TEMPLATE = "%1$s on %2$s%3$s";


    /**
     * Null until the first saveWithName. Afterwards it holds the id that every later save reuses.
     */
    private ScriptCode scriptCode;

    private final UserScriptsStorage userScriptsStorage;
    private final String link;
}
