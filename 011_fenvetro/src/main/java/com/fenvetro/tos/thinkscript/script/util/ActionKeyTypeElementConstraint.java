/*
 * Accepts an action key only when its type is one of the types given to the constructor. If no
 * types are given, every key is rejected.
 */
package com.fenvetro.tos.thinkscript.script.util;

import com.fenvetro.tos.thinkscript.script.ActionKey;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class ActionKeyTypeElementConstraint implements ElementConstraint<ActionKey> {
    private final Set<ActionKey.Type> allowedTypes = EnumSet.noneOf(ActionKey.Type.class);

    public ActionKeyTypeElementConstraint(ActionKey.Type... allowedTypes) {
        this.allowedTypes.addAll(Arrays.asList(allowedTypes));
    }

    @Override
    public boolean isAcceptable(ActionKey element) {
        // A null element throws NullPointerException here, because its type is read before the
        // lookup.
        return allowedTypes.contains(element.getType());
    }
}
