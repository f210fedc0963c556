// Stand-in for the chart engine (com.fenvetro.toschart): a user's thinkScript as the server stores
// it.
package com.fenvetro.toschart.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A script: its id, its name, its kind and its code. Scripts with equal parts are equal.
 */
public final class ChartScript implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String uuid;
    private final String name;
    private final Type type;
    private final String code;

    public ChartScript(String uuid, String name, Type type, String code) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.code = code;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChartScript that = (ChartScript) o;
        return Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name) && type == that.type &&
            Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, type, code);
    }

    @Override
    public String toString() {
        return "ChartScript{uuid='" + uuid + "', name='" + name + "', type=" + type + '}';
    }

    /**
     * The kind of a script; its id is what is stored.
     */
    public enum Type {
        STUDY,
        STRATEGY,
        BOTH;

        public String getId() {
            return name();
        }

        /**
         * Returns the type of the id, or null for an id no type has.
         */
        public static Type findById(String id) {
            for (Type type : values()) {
                if (type.getId().equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }
}
