/*
 * Combines an ActionRecord with an ActionKey, so one object both records an action with its tokens
 * and values and serves as a node in the key tree. The key side follows ActionKeyImpl: the id
 * comes from ActionKeyImpl.getNextId, the root is taken from the parent, and upTo and compareTo
 * delegate to ActionKeyImpl's static helpers.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.IContext.Action;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionRecordAndKey extends ActionRecord implements ActionKey {

    private final ActionKey parent;
    private final ActionKey root;
    private final Type type;
    /**
     * Drawn from the same counter as ActionKeyImpl, and assigned when the field initialiser runs,
     * right after the superclass constructor returns.
     */
    private final long id = ActionKeyImpl.getNextId();

    /**
     * Takes any parent and type without the checks in ActionKeyImpl.create. The parent given here
     * is separate from the key passed on to ActionRecord.
     */
    public ActionRecordAndKey(ActionKey parent, Type type, Action action, ActionKey key, Token token, Token token2,
            Token token3, Object value2, Object value3) {
        super(action, key, token, token2, token3, value2, value3);
        this.parent = parent;
        this.type = type;
        // As in ActionKeyImpl, a parentless instance is its own root.
        root = parent == null ? this : parent.getRoot();
    }

    @Nullable
    @Override
    public ActionKey getParent() {
        return parent;
    }

    @NotNull
    @Override
    public Type getType() {
        return type;
    }

    @Override
    public long getId() {
        return id;
    }

    @NotNull
    @Override
    public ActionKey getRoot() {
        return root;
    }

    @Override
    public ActionKey upTo(Type type) {
        return ActionKeyImpl.upTo(this, type);
    }

    @Nullable
    @Override
    public ActionKey upTo(Set<Type> types) {
        return ActionKeyImpl.upTo(this, types);
    }

    @Override
    public int compareTo(ActionKey o) {
        return ActionKeyImpl.compareTo(this, o);
    }

    /**
     * Equality by id, limited to this exact class, as in ActionKeyImpl.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionRecordAndKey actionKey = (ActionRecordAndKey) o;

        return id == actionKey.getId();

    }

    @Override public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

}
