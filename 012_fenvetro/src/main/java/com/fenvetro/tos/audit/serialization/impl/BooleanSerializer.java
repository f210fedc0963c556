/*
 * Serializes a Boolean as one entry mapping the context to "true", but only when it is true; false
 * and null add nothing.
 */
package com.fenvetro.tos.audit.serialization.impl;

import java.util.Collections;
import java.util.Map;

public class BooleanSerializer implements Serializer<Boolean> {
    @Override
    public Map<String, String> serialize(String context, Boolean o) {
        if (o != null && o) {
            return Collections.singletonMap(context, "true");
        } else {
            return Collections.emptyMap();
        }
    }
}
