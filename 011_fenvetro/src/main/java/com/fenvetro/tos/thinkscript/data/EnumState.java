/*
 * Records the enum values declared for script variables while a script is parsed, and answers
 * lookups from them at run time. rememberEnum gives each new value the next ordinal and stores it
 * in two maps. The first keeps values in declaration order with their exact spelling, for listing.
 * The second matches values case-insensitively, for ordinal lookups and duplicate checks. Variable
 * names pass through convertUnderscoredNameToBeanName, and both outer maps compare them
 * case-insensitively.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.exceptions.AlreadyDefinedException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class EnumState implements IEnumState {
    private static final String ENUM_ALREADY_HAD_VALUE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.EnumState.EnumAlreadyHadValue", "This enum %1$s already had value %2$s");
    private static final String INPUT_NOT_IN_ENUM_LIST = LocalizerHook.getString_u(
        "toschart.thinkscript.data.EnumState.InputNotInEnumList", "Input string parameter %s is not on the enum list.");

    private static final Logging log = Logging.getLogging(EnumState.class);

    static {
        log.configureDebugEnabled(false);
    }

    // enum values keyed by variable name
    private final Map<String, LinkedHashMap<String, Integer>> enums =
        new TreeMap<String, LinkedHashMap<String, Integer>>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Same variables as enums, but the values inside are matched case-insensitively; the two maps
     * always gain a new variable together.
     */
    private final Map<String, EnumValues> enumsCaseInsensitive = new TreeMap<String, EnumValues>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Returned by ordinal when the input string is not a declared value.
     */
    private static final int INVALID_ORDINAL = -1;

    @Override
    public String[] getValuesByPropertyName2(String _propertyName) {
        // Returns the value names in declaration order with their original spelling, or null when
        // no enum is known for the name.
        String propertyName = IdentifierUtils.convertUnderscoredNameToBeanName(_propertyName);
        Map<String, Integer> map = enums.get(propertyName);
        if (map == null) {
            return null;
        }
        return map.keySet().toArray(new String[map.size()]);
    }

    @Override
    public int ordinal(String enumName, String inputValue, ScriptPublicApi script) {
        Integer result = getNullableOrdinal(enumName, inputValue);
        if(result == null) {
            String message = String.format(INPUT_NOT_IN_ENUM_LIST, inputValue);
            script.handleInitError(new ThinkScriptArgumentException(message));
            return INVALID_ORDINAL;
        } else {
            return result;
        }
    }

    @Nullable
    public Integer getNullableOrdinal (String enumName, String inputValue) {
        enumName = IdentifierUtils.convertUnderscoredNameToBeanName(enumName);
        EnumValues values = enumsCaseInsensitive.get(enumName);
        // An unknown enum name is treated as a hard error rather than as a missing value.
        if (values == null) {
            throw new NullPointerException(enumName);
        }
        return inputValue == null ? null : values.get(inputValue);
    }

    /**
     * Duplicates are checked case-insensitively and reported to errors, but the value is still
     * stored. For example, with {"A":0,"B":1}, adding "A" replaces its ordinal with 2 while the
     * size stays 2. Adding "a" instead appends it as a third entry in enums, and the
     * case-insensitive map keeps the key "A" but maps it to 2.
     */
    public void rememberEnum(Token var, Token val_, ErrorHolder errors) {
        String variable_name = var.image;
        String val = IdentifierUtils.removeQuotes(val_.image);

        variable_name = IdentifierUtils.convertUnderscoredNameToBeanName(variable_name);
        LinkedHashMap<String, Integer> values = enums.get(variable_name);
        EnumValues valuesCaseInsensitive = enumsCaseInsensitive.get(variable_name);
        if (values == null) {
            if (log.debugEnabled()) {
                log.debug("New famuly: " + variable_name);
            }
            values = new LinkedHashMap<String, Integer>();
            enums.put(variable_name, values);

            assert valuesCaseInsensitive == null;
            valuesCaseInsensitive = new EnumValues();
            enumsCaseInsensitive.put(variable_name, valuesCaseInsensitive);
        }

        // Must run before the puts below; otherwise the value being added would always look like a
        // duplicate.
        if (enumsCaseInsensitive.get(variable_name).containsKey(val)) {
            errors.putError(new AlreadyDefinedException(String.format(ENUM_ALREADY_HAD_VALUE, var, val_)), val_, var);
        }

        // ordinal
        int ordinal = values.size();
        // The ordinal is the map size before the put, so declared values get 0, 1, 2 and so on in
        // order.
        values.put(val, ordinal);
        valuesCaseInsensitive.put(val, ordinal);
    }

    @Nullable
    public EnumValues getCasesByVariableName(Token simpleVarNodeToken) {
        String variable_name = IdentifierUtils.convertUnderscoredNameToBeanName(simpleVarNodeToken.image);
        EnumValues map = enumsCaseInsensitive.get(variable_name);
        return map;
    }

    @Override
    public String toString() {
        return "EnumState{" +
               "enums=" + enums +
               '}';
    }
}
