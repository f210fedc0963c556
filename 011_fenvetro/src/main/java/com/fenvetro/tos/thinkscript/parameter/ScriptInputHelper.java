/*
 * Turns a raw input value into a typed ScriptParameterValue for a named script input. createOrNull
 * looks up the input's InputType in the script's InputsMetaInfoModel, then dispatches to one
 * converter per type. Each converter checks the Java class of the value and returns null when it
 * does not fit, so callers get null both for unknown names and for mismatched values. Text, enum,
 * predefined-constant and symbol inputs all become StringScriptParameterValue tagged with the
 * matching type.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.runtime.InputType;

public class ScriptInputHelper {

    private ScriptInputHelper() {
    }

    public static ScriptParameterValue<?> createOrNull(ScriptPublicApi script, String name, Object value) {
        final InputsMetaInfoModel inputsInfo = script.takeMetaInfo();
        InputType type = inputsInfo.getType(name);
        // An input name the script does not declare yields null rather than an exception.
        if (type == null) {
            return null;
        }
        switch (type) {
            case PRICE:
                return processPriceValue(value);
            case BOOLEAN:
                return processBooleanValue(value);
            case INTEGER:
                return processIntegerValue(value);
            case DOUBLE:
                return processDoubleValue(value);
            case TEXT:
                return processTextValue(value);
            case ENUM:
                return processEnumValue(value);
            case PREDEFINED_CONST:
                return processPreDefConstValue(value);
            case SYMBOL:
                return processSymbolValue(value);
            // Any InputType without a case here throws IllegalArgumentException, so adding a type
            // needs a new case.
            default:
                throw new IllegalArgumentException("Can't process type " + type);
        }
    }

    private static ScriptParameterValue<?> processPriceValue(Object value) {
        if (value != null && value instanceof FundamentalType) {
            return ScriptParameterValue.of((FundamentalType) value);
        }
        return null;
    }

    /**
     * Only a Boolean instance is accepted; the string "true" yields null.
     */
    private static ScriptParameterValue<?> processBooleanValue(Object value) {
        if (value != null && value instanceof Boolean) {
            return ScriptParameterValue.of((Boolean) value);
        }
        return null;
    }

    /**
     * Any Number is accepted and narrowed by intValue, so 2.9 becomes 2 and a Long outside the int
     * range wraps.
     */
    private static ScriptParameterValue<?> processIntegerValue(Object value) {
        if (value != null && value instanceof Number) {
            return ScriptParameterValue.of(((Number) value).intValue());
        }
        return null;
    }

    /**
     * Integers widen as well: 3 becomes 3.0.
     */
    private static ScriptParameterValue<?> processDoubleValue(Object value) {
        if (value != null && value instanceof Number) {
            return ScriptParameterValue.of(((Number) value).doubleValue());
        }
        return null;
    }

    private static StringScriptParameterValue processTextValue(Object value) {
        if (value != null && value instanceof String) {
            return new StringScriptParameterValue(InputType.TEXT, (String) value);
        }
        return null;
    }

    private static ScriptParameterValue<?> processEnumValue(Object value) {
        if (value != null && value instanceof String) {
            return new StringScriptParameterValue(InputType.ENUM, (String) value);
        }
        return null;
    }

    /**
     * The String is kept as is; no ConstantRecord lookup happens here.
     */
    private static ScriptParameterValue<?> processPreDefConstValue(Object value) {
        if (value != null && value instanceof String) {
            return new StringScriptParameterValue(InputType.PREDEFINED_CONST, (String) value);
        }
        return null;
    }

    private static StringScriptParameterValue processSymbolValue(Object value) {
        if (value != null && value instanceof String) {
            return new StringScriptParameterValue(InputType.SYMBOL, (String) value);
        }
        return null;
    }
}
