/*
 * Immutable wrapper for a resource version tag; toString returns the tag unchanged.
 */
package com.fenvetro.tos.thinkscript.calculator;

import net.jcip.annotations.Immutable;

/**
 * Identifies a specific version of a resource.
 */
@Immutable
public class EntityTag {
    /**
     * Shared instance whose tag is the text "key".
     */
    public static final EntityTag TEST = new EntityTag("key");

    private final String tag;

    public EntityTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return tag;
    }

}
