// Stand-in for the chart engine (com.fenvetro.toschart): the description of a drawing set.
package com.fenvetro.toschart.drawings.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * A drawing set, known by its guid, its name and whether it is the symbol's default set. Infos with
 * the same guid are equal.
 */
public class DrawingSetInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String guid;
    private final String name;
    private final boolean isDefault;

    public DrawingSetInfo(String guid, boolean isDefault) {
        this(guid, "", isDefault);
    }

    public DrawingSetInfo(String guid, String name, boolean isDefault) {
        this.guid = guid;
        this.name = name;
        this.isDefault = isDefault;
    }

    /**
     * Returns the info of a new default set with a guid of its own.
     */
    public static DrawingSetInfo createDefaultSetInfo() {
        return new DrawingSetInfo(UUID.randomUUID().toString(), true);
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass() && guid.equals(((DrawingSetInfo) o).guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String toString() {
        return "DrawingSetInfo{guid='" + guid + "', name='" + name + "', default=" + isDefault + '}';
    }
}
