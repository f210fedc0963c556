/*
 * Base for typed script input values: each instance pairs a non-null InputType with a value of
 * type T. The static of, ofSymbol and ofEnum factories pick the subclass from the argument's Java
 * type, and each subclass supplies getStringRepresentation. Equality needs the same class, the
 * same InputType and equal values.
 */
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.runtime.InputType;

public abstract class ScriptParameterValue<T> {

    private final InputType type;
    private final T value;

    /**
     * Only type is null-checked; a null value is stored, though the subclasses' renderers and
     * isSameValue then throw.
     */
    ScriptParameterValue(InputType type, T value) {
        if (type == null) {
            throw new NullPointerException("type can't be null");
        }
        this.type = type;
        this.value = value;
    }

    public static ScriptParameterValue<Integer> of(int value) {
        return new IntegerScriptParameterValue(value);
    }

    public static ScriptParameterValue<Boolean> of(boolean value) {
        return new BooleanScriptParameterValue(value);
    }

    public static ScriptParameterValue<Double> of(double value) {
        return new DoubleScriptParameterValue(value);
    }

    public static ScriptParameterValue<Integer> of(Integer value) {
        return new IntegerScriptParameterValue(value);
    }

    public static ScriptParameterValue<Boolean> of(Boolean value) {
        return new BooleanScriptParameterValue(value);
    }

    public static ScriptParameterValue<Double> of(Double value) {
        return new DoubleScriptParameterValue(value);
    }

    /**
     * Plain strings default to TEXT; use ofSymbol or ofEnum for the other string types.
     */
    public static ScriptParameterValue<String> of(String value) {
        return new StringScriptParameterValue(value);
    }

    public static ScriptParameterValue<String> ofSymbol(String value) {
        return new StringScriptParameterValue(InputType.SYMBOL, value);
    }

    public static ScriptParameterValue<FundamentalType> of(FundamentalType value) {
        return new PriceScriptParameterValue(value);
    }

    public static ScriptParameterValue<ConstantRecord> of(ConstantRecord value) {
        return new PredefinedConstantScriptParameterValue(value);
    }

    public static ScriptParameterValue<String> ofEnum(String value) {
        return new StringScriptParameterValue(InputType.ENUM, value);
    }

    public InputType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public abstract String getStringRepresentation();

    /**
     * Compares text forms, so TEXT "abc" and ENUM "abc" count as the same value here although
     * equals says they differ; both values must be non-null.
     */
    public boolean isSameValue(ScriptParameterValue<T> value) {
        return getValue().toString().equals(value.getValue().toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScriptParameterValue that = (ScriptParameterValue) o;

        if (type != that.type) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 * type.hashCode() plus the value's hash, with 0 for a null
        // value, matching the fields equals uses.
        int result = type.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScriptParameterValue{ type=" + type + ", value=" + getValue() + "}";
    }
}
