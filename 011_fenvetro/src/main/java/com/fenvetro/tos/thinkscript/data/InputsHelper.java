/*
 * Static helpers that set input values on a script instance, apply saved positional and named
 * parameters, copy the inputs that differ from one script to another, and render parameters as
 * name = value text. setValue is the single write path: it validates predefined constants and
 * resolves the registered input name before writing.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class InputsHelper {
    /**
     * Matches any name containing a non-word character, such as "my input" or "a-b", which then
     * gets quoted; a name like length stays bare.
     */
    private static final Pattern QUOTING_NEEDED = Pattern.compile(".*\\W.*");

    private InputsHelper() {}

    @SuppressWarnings("rawtypes")
    public static void setValue(ScriptPublicApi instance, String propertyName, ScriptParameterValue propertyValue) {
        // A null instance, or a value outside a constant's allowed list, is silently ignored.
        if (instance == null) {
            return;
        }
        if (isInvalidPredefinedConstantValue(instance, propertyName, propertyValue)) {
            return;
        }

        // The given name is resolved to the registered input name, which may differ in case,
        // before the value is written.
        String inputName = instance.takeMetaInfo().findSameBeanName(propertyName);
        //noinspection unchecked
        instance.setInputValue(inputName, propertyValue);
    }

    private static boolean isInvalidPredefinedConstantValue(ScriptPublicApi instance, String propertyName,
            ScriptParameterValue<?> propertyValue) {
        //Should understand and validate predefined constants before set
        String[] validValues = instance.getValuesByPropertyName(propertyName);
        // A null list means the property has no fixed set of values, so any value passes;
        // otherwise the value's string form must equal one entry, ignoring case.
        if (validValues == null) {
            return false;
        }
        for (String validValue : validValues) {
            if (validValue.equalsIgnoreCase(String.valueOf(propertyValue.getValue()))) {
                return false;
            }
        }
        return true;
    }

    public static void applySavedParametersToStudy(ScriptPublicApi study, List<InspectorParameter> unnamedParameters,
            Map<String, InspectorParameter> parameters) throws InspectorParameter.InvalidFormulaException {
        String[] parameterNames = study.takeMetaInfo().getOrderedInputNames();
        // Unnamed parameters fill inputs in declaration order, so there cannot be more of them
        // than there are inputs.
        if (parameterNames.length < unnamedParameters.size()) {
            throw new InspectorParameter.InvalidFormulaException("Too many unnamed parameters");
        }
        for (int i = 0; i < unnamedParameters.size(); i++) {
            // Positional values are merged into the caller's named map, which this modifies; a
            // name already present means that input was given both ways.
            if (parameters.put(parameterNames[i], unnamedParameters.get(i)) != null) {
                throw new InspectorParameter.InvalidFormulaException("Parameter " + parameterNames[i] +
                        " defined via parameter name and via unnamed parameter simultaneously");
            }
        }

        for (Map.Entry<String, InspectorParameter> entry : parameters.entrySet()) {
            String key = entry.getKey();
            InspectorParameter value = entry.getValue();
            String name = study.takeMetaInfo().findSameBeanName(key);
            // An unknown name aborts the apply, but any inputs already set earlier in this loop
            // stay set.
            if (name == null) {
                throw new InspectorParameter.InvalidFormulaException("No input for " + key);
            }
            InputType type = study.takeMetaInfo().getType(name);
            ScriptParameterValue<?> setValue = value.getValue(type, name, study.takeGenerationResult());
            // A null converted value leaves the input at its current value.
            if (setValue != null) {
                setValue(study, name, setValue);
            }

        }
    }

    public static String quote(String propertyName) {
        return "\"" + propertyName + "\"";
    }

    public static String quoteIfNeeded(String propertyName) {
        if (InputsHelper.QUOTING_NEEDED.matcher(propertyName).matches()) {
            return quote(propertyName);
        }
        return propertyName;
    }

    public static void appendParameters(StringBuilder sb, ScriptParameterValue<?> fromValue, final String inputName) {
        // A separator is added only when the builder already holds text, so successive calls build
        // a comma-separated list.
        if (sb.length() > 0)
            sb.append(", ");
        String propertyName = quoteIfNeeded(inputName);
        if (fromValue == null)
            throw new NullPointerException("fromValue");
        String strValue = fromValue.getStringRepresentation();
        InputType type = fromValue.getType();
        boolean shouldBeQuoted = type == InputType.TEXT ||
                                 type == InputType.ENUM ||
                                 type == InputType.PREDEFINED_CONST ||
                                 type == InputType.SYMBOL;
        // Text-like values are wrapped in double quotes; a TEXT value abc becomes "abc", while
        // numbers stay bare.
        if (shouldBeQuoted) {
            strValue = quote(strValue);
        }
        sb.append(propertyName).append(" = ").append(strValue);
    }

    @NotNull
    public static String copyProperties(ScriptPublicApi from, ScriptPublicApi to) {
        StringBuilder sb = new StringBuilder();
        // Only the target's inputs are visited, and values equal under isSameValue are skipped.
        // Each differing value is both set and appended, so the result lists only the changes, for
        // example length = 14.
        for (String inputName : to.takeMetaInfo().getOrderedInputNames()) {
            ScriptParameterValue fromValue = from.getInputValue(inputName);
            ScriptParameterValue toValue = to.getInputValue(inputName);
            if (!fromValue.isSameValue(toValue)) {
                setValue(to, inputName, fromValue);
                appendParameters(sb, fromValue, inputName);
            }
        }
        return sb.toString();
    }
}
