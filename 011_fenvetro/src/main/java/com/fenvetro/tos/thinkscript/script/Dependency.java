package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

/**
 * One edge of the usage model: a variable or function that a def depends on or is used by.
 * Dependencies of the same type whose tokens have the same image are equal.
 */
public class Dependency {
    public final DependencyType type;
    public final Token name;

    public Dependency(DependencyType type, Token name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Dependency))
            return false;
        Dependency that = (Dependency) o;
        return type == that.type && name.image.equals(that.name.image);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + name.image.hashCode();
    }

    @Override
    public String toString() {
        return type + ":" + name.image;
    }
}
