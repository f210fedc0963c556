/*
 * Kinds of script input, each with a string id equal to its constant name, looked up by id through
 * findById.
 */
package com.fenvetro.tos.thinkscript.runtime;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public enum InputType {
    PRICE("PRICE"), BOOLEAN("BOOLEAN"), INTEGER("INTEGER"), DOUBLE("DOUBLE"), TEXT("TEXT"), ENUM("ENUM"),
    PREDEFINED_CONST("PREDEFINED_CONST"), SYMBOL("SYMBOL");
    private final String id;

    InputType(@NonNls String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public static InputType findById(String id) {
        // Linear, case-sensitive scan; an unknown or null id yields null rather than an exception.
        for (InputType inputType : values()) {
            if (inputType.getId().equals(id)) {
                return inputType;
            }
        }
        return null;
    }


}
