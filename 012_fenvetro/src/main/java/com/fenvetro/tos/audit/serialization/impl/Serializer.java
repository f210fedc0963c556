/*
 * Flattens an object into string keys and values under a context prefix.
 */
package com.fenvetro.tos.audit.serialization.impl;

import java.util.Map;

public interface Serializer<T> {
    <P extends T> Map<String, String> serialize(String context, P o);
}
