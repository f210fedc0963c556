package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.data.InvalidStructureException;

import java.io.Serializable;
import java.util.Objects;

/**
 * One item of a {@link Dictionary}: the value the dictionary is keyed by, plus whatever a subclass
 * adds. Items are equal when they are of the same class and hold equal values.
 */
public class DictionaryItem<K> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final K value;

    public DictionaryItem(K value) {
        this.value = value;
    }

    public K getValue() {
        return value;
    }

    /**
     * Extra data of the item as text; a plain item has none.
     */
    public String getProperties() {
        return "";
    }

    /**
     * Checks the item before it is stored. A plain item has nothing to check; subclasses check
     * their value.
     */
    public void verify() throws InvalidStructureException {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        return Objects.equals(value, ((DictionaryItem<?>) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
