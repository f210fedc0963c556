package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.SymbolType;

import java.util.EnumSet;

public enum FunctionParameterType {
    ANY("Any", Any.class),
    BOOLEAN("boolean", Boolean.TYPE),
    COLOR("CustomColor", CustomColor.class),
    DOUBLE("double", Double.TYPE),
    PRICE("IDataHolder", IDataHolder.class),
    INTEGER("int", Integer.TYPE),
    STRING("String", String.class),
    /**
     * Not a real parameter type. It is excluded from PARAMETER_TYPES, so findByClass never returns
     * it, even for void.class.
     */
    PREDEFINED_CONSTANT("", void.class),
    SYMBOL("Symbol", SymbolType.class);

    /**
     * All of parameter types which can be a parameter of a function.
     * {@code Predefined constant} is special type which value hardcoded in function class so it is not a function
     * parameter.
     */
    public static final Iterable<FunctionParameterType> PARAMETER_TYPES = EnumSet.complementOf(EnumSet.of(PREDEFINED_CONSTANT));

    private final String helpName;
    private final Class<?> clazz;

    FunctionParameterType(String helpName, Class<?> clazz) {
        this.helpName = helpName;
        this.clazz = clazz;
    }

    public String getHelpName() {
        return helpName;
    }

    /**
     * Matches exact classes only. Primitives are stored as their TYPE, so Integer.class or
     * Boolean.class match nothing. Returns null when nothing matches.
     */
    public static FunctionParameterType findByClass(Class<?> clazz) {
        for (FunctionParameterType type : PARAMETER_TYPES) {
            if (type.clazz.equals(clazz)) {
                return type;
            }
        }
        return null;
    }
}
