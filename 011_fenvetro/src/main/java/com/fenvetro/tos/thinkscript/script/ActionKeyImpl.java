/*
 * Provides the standard ActionKey. create validates the parent and type before building a key, and
 * the constructor takes an id from a shared AtomicLong, stores the parent and copies the parent's
 * root, or uses the key itself as root when it has no parent. Equality, hashing and ordering all
 * rest on that id alone. Static helpers walk the parent chain and compare ids, and registerKeyId
 * lets an existing id push the counter forward so new keys get higher ids.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionKeyImpl implements ActionKey {
    private static final long serialVersionUID = 5919323423423472094L;

    /**
     * Accepts only keys of type VARIABLE_INDEXER. create uses it to check the parent of an
     * AFTER_VARIABLE_INDEXER key.
     */
    public static final ElementConstraint<ActionKey> VARIABLE_INDEXER = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return element.getType() == Type.VARIABLE_INDEXER;
        }
    };

    public static final Set<Type> FUNCTION_CALL_TYPES = EnumSet.of(Type.BEFORE_FUNCTION_CALL,
            Type.REFERENCE, Type.AFTER_FUNCTION_CALL);

    /**
     * Matches keys of the three types in FUNCTION_CALL_TYPES. toString returns a fixed readable
     * name for this anonymous class.
     */
    public static final ElementConstraint<ActionKey> FUNCTION_CALL_KEY = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return FUNCTION_CALL_TYPES.contains(element.getType());
        }
        @Override
        public String toString() {
            return "FUNCTION_CALL_KEY";
        }
    };
    /**
     * Types for which create accepts a null parent. Any other type with a null parent is rejected
     * with NullPointerException("parent").
     */
    private static final Set<ActionKey.Type> NO_PARENT_ALLOWED = EnumSet.of(Type.DEF_DECLARATION,
            Type.STRING_DECLARATION, Type.PLOT_DECLARATION, Type.BEFORE_REC_ENUM, Type.IF_BRANCH, Type.BODY, Type.INPUT,
            Type.NULL, Type.BEFORE_SWITCH, Type.BEFORE_INPUT_ENUM, Type.BEFORE_ASSIGNMENT, Type.EMBEDDING,
            Type.FUNCTION_STATEMENT, Type.ON_INPUT_ENUM, Type.FOLD_VARIABLE_DECLARATION, Type.DECLARE, Type.PRE_INPUT,
            Type.AFTER_EMBEDDING, Type.AFTER_PROCESSING, Type.INPUT_CONST, Type.SYNTACTIC, Type.COMMENT, Type.INVALID,
            Type.INPUT_PRICE, Type.INPUT_NUMBER, Type.STATEMENT_END, Type.PROFILE_DECLARATION, Type.REC_DECLARATION,
            Type.DEFINE_SCRIPT, Type.NEW_STATEMENT, Type.PREDEFINED_CONSTANT_DECLARATION);

    @NotNull
    public static ActionKey create(ActionKey.Type type) {
        return create(null, type);
    }

    @NotNull
    public static ActionKey create(ActionKey parent, ActionKey.Type type) {
        // The parent is checked before the type. If both arguments are null,
        // EnumSet.contains(null) is false, so the exception reports parent rather than type.
        if (parent == null && !NO_PARENT_ALLOWED.contains(type)) {
            throw new NullPointerException("parent");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        // Extra per-type rules: the parent of an AFTER_VARIABLE_INDEXER key is checked against
        // VARIABLE_INDEXER, and the parent of a TUPLE_ELEMENT key against FUNCTION_CALL_KEY,
        // through HashSetWithValidation.assertElement. All other types pass through unchecked.
        switch (type) {
            case AFTER_VARIABLE_INDEXER:
                HashSetWithValidation.assertElement(VARIABLE_INDEXER, parent);
                break;
            case TUPLE_ELEMENT:
                HashSetWithValidation.assertElement(FUNCTION_CALL_KEY, parent);
                break;
            case VARIABLE_ACCESS:
            // Neither type is in NO_PARENT_ALLOWED, so a null parent has already been rejected by
            // the first check.
            case BEFORE_FUNCTION_CALL:
                if (parent == null)
                    throw new NullPointerException("parent");
                break;
            default:
                break;
        }
        return new ActionKeyImpl(parent, type);
    }

    /**
     * Shared by ActionKeyImpl and ActionRecordAndKey through getNextId, so the ids of both classes
     * come from one sequence.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private final long id;
    private final ActionKey parent;
    private final ActionKey root;
    @NotNull
    private final ActionKey.Type type;

    /**
     * Package-private, and it skips the parent rules in create. Only a null type is rejected here.
     */
    ActionKeyImpl(ActionKey parent, ActionKey.Type type) {
        if (type == null) throw new NullPointerException("type");
        this.id = getNextId();
        this.parent = parent;
        // The root is fixed at construction: a key whose parent is P gets P's root, so every key
        // in one tree returns the same root.
        this.root = parent == null ? this : parent.getRoot();
        this.type = type;
    }

    /**
     * incrementAndGet makes the first id 1 on a fresh counter, and each call returns a distinct
     * value even across threads.
     */
    public static long getNextId() {
        return NEXT_ID.incrementAndGet();
    }

    @Override
    @Nullable
    public ActionKey getParent() {
        return parent;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    @NotNull
    public Type getType() {
        return type;
    }

    @Override
    @NotNull
    public ActionKey getRoot() {
        return root;
    }

    /**
     * Equal only to an instance of exactly this class with the same id. An ActionRecordAndKey with
     * a matching id is not equal to it.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionKeyImpl actionKey = (ActionKeyImpl) o;

        return id == actionKey.getId();

    }

    @Override public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Starts at the key itself. For example, a TUPLE_ELEMENT key under a BEFORE_FUNCTION_CALL key,
     * asked for BEFORE_FUNCTION_CALL, checks itself, steps to its parent and returns that parent.
     * Asked for BODY with no such ancestor, it runs past the root and returns null.
     */
    @Nullable
    public static ActionKey upTo(ActionKey key, ActionKey.Type type) {
        while (key != null) {
            if (type == key.getType()) break;
            key = key.getParent();
        }
        return key;
    }

    public static ActionKey upTo(ActionKey key, Set<ActionKey.Type> types) {
        while (key != null) {
            if (types.contains(key.getType())) break;
            key = key.getParent();
        }
        return key;
    }

    /**
     * Requires a non-null key that has a parent and whose type is VARIABLE_ACCESS,
     * BEFORE_FUNCTION_CALL or REFERENCE. A null key or parent throws NullPointerException, and any
     * other type throws IllegalStateException.
     */
    static void assertVariableAccessKey(ActionKey key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        if (key.getParent() == null) {
            throw new NullPointerException("parent");
        }
        Type type = key.getType();
        if (type != Type.VARIABLE_ACCESS && type != Type.BEFORE_FUNCTION_CALL && type != Type.REFERENCE) {
            throw new IllegalStateException("type: " + type);
        }
    }

    @Override
    public ActionKey upTo(Type type) {
        return upTo(this, type);
    }

    @Nullable
    @Override
    public ActionKey upTo(Set<Type> types) {
        return upTo(this, types);
    }

    @Override public String toString() {
        // Shows only the parent's id, not the whole chain.
        return "ActionKey{" + id + ", " + type + (parent == null ? "" : ", parent=" + parent.getId()) + "}";
    }

    @Override
    public int compareTo(ActionKey o) {
        return compareTo(this, o);
    }

    /**
     * Returns 1 when o has the larger id. Comparing a key with id 3 to one with id 5 gives 1, so a
     * sorted collection places the key with id 5 first: higher ids come before lower ones.
     */
    public static int compareTo(ActionKey actionKey, ActionKey o) {
        if (o.getId() > actionKey.getId())
            return 1;
        else if (o.getId() < actionKey.getId())
            return -1;
        else
            return 0;
    }

    /**
     * Raises the counter to at least id and never lowers it. After registerKeyId(40) on a counter
     * at 12, the next getNextId returns 41.
     */
    public static void registerKeyId(long id) {
        NEXT_ID.set(Math.max(id, NEXT_ID.get()));
    }
}
