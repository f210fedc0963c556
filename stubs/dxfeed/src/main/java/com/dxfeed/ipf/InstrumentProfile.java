// Stand-in for com.dxfeed.ipf.InstrumentProfile of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.ipf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of one instrument as named text fields, such as TYPE and SYMBOL.
 */
public class InstrumentProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> fields = new LinkedHashMap<>();

    /**
     * The field's value, or "" when it is not set.
     */
    public String getField(String name) {
        return fields.getOrDefault(name, "");
    }

    /**
     * Sets the field; an empty value removes it.
     */
    public void setField(String name, String value) {
        if (value == null || value.isEmpty())
            fields.remove(name);
        else
            fields.put(name, value);
    }

    Map<String, String> getFields() {
        return fields;
    }
}
