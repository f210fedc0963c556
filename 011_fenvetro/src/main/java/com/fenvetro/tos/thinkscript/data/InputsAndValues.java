/*
 * Reads and writes a script's input values by reflection on the script object's fields, using the
 * names and types held in the inherited metadata. getInputValue reads a field, wraps it as a typed
 * parameter value according to the input's declared type, and caches the wrapper by name.
 * assignInputValue type-checks a value and writes the field, then drops the cached wrapper so that
 * the next read sees the new value.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.StringScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class InputsAndValues extends InputsMetaInfo implements IInputsAndValues {
    private static final Logging log = Logging.getLogging(InputsAndValues.class);

    /**
     * Cached wrappers keyed by input name; an entry stays valid only until assignInputValue
     * successfully writes that input.
     */
    private final Map<String, ScriptParameterValue<?>> fieldValueMap = new HashMap<>();

    /**
     * The object whose declared fields hold the input values; it is reached only through
     * reflection.
     */
    private final Object script;

    public InputsAndValues(ThinkScriptGeneratedCodeFunctions script) {
        this.script = script;
    }

    /**
     * Only null or a FundamentalType is accepted; any other value is logged as a mismatch and
     * reported as the wrong type.
     */
    protected static boolean isWrongType(String name, Object value) {
        if (value == null || value instanceof FundamentalType) {
            return false;
        }
        warnTypeMismatch(name, value);
        return true;
    }

    void valuesToString(StringBuilder toString, boolean showInputNames) {
        // With no inputs, nothing is appended, not even empty parentheses.
        if (getOrderedInputNames().length <= 0) {
            return;
        }
        toString.append(" (");
        boolean isFirst = true;
        for (String inputName : getOrderedInputNames()) {
            if (!isFirst) {
                toString.append(", ");
            }
            isFirst = false;
            if (showInputNames) {
                String readableName = IdentifierUtils.convertInputNameToReadableName(inputName);
                toString.append(readableName).append(": ");
            }
            Object inputValue = getInputValue(inputName).getValue();
            // Boolean inputs are rendered through bool2string; every other value is appended in
            // its own string form.
            toString.append(getType(inputName) == InputType.BOOLEAN ? ThinkScriptUtils.bool2string((Boolean) inputValue) : inputValue);
        }
        toString.append(")");
    }

    private Object doTakeInputValue(String inputName) {
        final Field field = getField(inputName);
        try {
            return field.get(script);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("While " + inputName, e);
        }
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        ScriptParameterValue<?> fieldValue = fieldValueMap.get(inputName);
        if (fieldValue != null) {
            return fieldValue;
        }

        Object value = doTakeInputValue(inputName);

        // A name that has a field but no registered type fails here with a NullPointerException.
        InputType type = Objects.requireNonNull(getType(inputName));
        switch (type) {
            case BOOLEAN:
                fieldValue = ScriptParameterValue.of((Boolean) value);
                break;
            case PRICE:
                // A price input holds a named data holder, whose name is mapped back to a
                // fundamental type; a null field yields a null type.
                INamedDataHolder dataHolder = (INamedDataHolder) value;
                FundamentalType fundamentalType = dataHolder == null ? null : FundamentalType.getFundamentalTypeByName(dataHolder.getName());
                fieldValue = new PriceScriptParameterValue(fundamentalType);
                break;
            case INTEGER:
                fieldValue = ScriptParameterValue.of((Integer) value);
                break;
            case DOUBLE:
                fieldValue = ScriptParameterValue.of((Double) value);
                break;
            default:
                fieldValue = new StringScriptParameterValue(type, (String) value);
                break;
        }

        fieldValueMap.put(inputName, fieldValue);

        return fieldValue;
    }

    public void assignInputValue(String inputName, Object value) {
        // A null for a boolean input is skipped with a warning, which leaves both the field and
        // the cache unchanged.
        if (getType(inputName) == InputType.BOOLEAN && value == null) {
            log.warn("Skipping null on " + inputName);
            return;
        }
        final Field field = getField(inputName);
        // Nulls bypass the type check; a mismatched value is only logged, not thrown, and the
        // field is left as it was.
        if (value != null && !isValueTypeMatchedExpectedType(field.getType(), getClass(value))) {
            warnTypeMismatch(inputName, value);
            return;
        }
        try {
            field.set(script, value);
            // Removing the cache entry after a successful write makes the next getInputValue
            // rebuild the wrapper from the new field value.
            fieldValueMap.remove(inputName);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("While " + inputName, e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("while assigning [" + value + "] to " + inputName, e);
        }
    }

    protected static void warnTypeMismatch(String inputName, Object value) {
        log.warn("ignoring [" + value + "] for " + inputName);
    }

    /**
     * An int may go into a double field, for example 3 into a double input; otherwise the field
     * type must be assignable from the value's class.
     */
    private static boolean isValueTypeMatchedExpectedType(Class<?> expectedType, Class<?> valueClass) {
        return (expectedType == double.class && valueClass == int.class) || (expectedType.isAssignableFrom(valueClass));
    }

    /**
     * Boxed Integer and Double are mapped to int.class and double.class so that they can be
     * compared against primitive field types.
     */
    private static Class<?> getClass(Object value) {
        Class<?> result = value.getClass();
        if (result == Integer.class)
            return int.class;
        if (result == Double.class)
            return double.class;
        return result;
    }

    /**
     * The input name is converted to the generated field name, and only fields declared directly
     * on the script's class are found; a missing field becomes an IllegalArgumentException.
     */
    private Field getField(String inputName) {
        if (inputName == null)
            throw new NullPointerException("inputName");
        String fieldName = ScriptLogic.getFieldName(inputName);
        try {
            return script.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field [" + fieldName + "] for [" + inputName + "]");
        }
    }

    public static boolean isSystemVariable(String name) {
        return name.startsWith("_func_instance_") ||
                name.startsWith("___index_var__") ||
                name.startsWith("_const_") ||
                name.startsWith("_caching_") ||
                name.startsWith("_non_caching");
    }

}
