/*
 * Keeps one HashMap from action keys to replacement keys and rewrites ActionRecords so that their
 * key and any ActionKey operands point at the replacements. substituteKey walks up the parent
 * chain: a key changes only when it or an ancestor has an entry, and a derived child is built
 * under the substituted parent. substituteExactKey gives every key without an entry a new key,
 * even a root, and records it. Both lookups store what they compute, so the map grows during
 * lookups and later calls return the stored key directly. A record is cloned only when its key or
 * an operand changed by identity; otherwise the same instance is returned.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
* This is a support class for function optimization.
* Every function key may have its own substitution,
* that is another function, which value will be calculated instead of this one.
*/
public class KeySubstitution {

    public final Logging log = Logging.getLogging(KeySubstitution.class);

    /**
     * Holds entries added by setSubstitution, putAll and both lookup modes, including
     * key-to-itself entries meaning "checked, unchanged"; nothing in this class removes entries.
     */
    private final Map<ActionKey, ActionKey> keySubstitution = new HashMap<ActionKey, ActionKey>();

    public KeySubstitution() {
        // Debug logging starts off; callers turn it on with configureDebugEnabled(true).
        configureDebugEnabled(false);
    }

    /**
     * The new child hangs under the parent's current substitute rather than the parent itself, so
     * it belongs to the rewritten tree; a null parent passes null through to ActionKeyImpl.create.
     */
    public ActionKey createChild(ActionKey parent, ActionKey.Type type) {
        ActionKey realkey = substituteKey(parent);
        return ActionKeyImpl.create(realkey , type);
    }

    /**
     * Builds a sibling of key (same substituted parent, given type) and registers it as key's
     * replacement, so substituteKey(key) returns it directly afterwards.
     */
    public ActionKey createReplacement(ActionKey key, ActionKey.Type type) {
        ActionKey newKey = createChild(key.getParent(), type);
        setSubstitution(key, newKey);
        return newKey;
    }

    public void configureDebugEnabled(boolean isDebugEnabled) {
        log.configureDebugEnabled(isDebugEnabled);
    }

    /**
     * In exact mode a key without an entry always gets a freshly created key, so such a record
     * always comes back cloned.
     */
    public ActionRecord substituteExactKeyInRecord(ActionRecord aR) {
        ActionKey key = aR.getKey();
        ActionKey newKey = keySubstitution.get(key);
        if (newKey == null) {
            newKey = substituteExactKey(key);
        }

        return substituteNewKeyInRecord(aR, newKey);
    }

    public ActionRecord substituteNewKeyInRecord(ActionRecord aR, ActionKey newKey) {
        ActionKey key = aR.getKey();
        // Types must match or an IllegalStateException is thrown; keys derived here keep the
        // original type, so a mismatch can only come from an entry set through setSubstitution or
        // putAll.
        if (key.getType() != newKey.getType()) throw new IllegalStateException("Internal constraint: " + key + "/" + newKey);

        ActionRecord newaR = aR;
        Object o = newaR.getO();
        Object o2 = newaR.getO2();
        Object o3 = newaR.getO3();
        Object o4 = newaR.getO4();


        Object newO = substituteExactObject(o);
        Object newO2 = substituteExactObject(o2);
        Object newO3 = substituteExactObject(o3);
        Object newO4 = substituteExactObject(o4);

        // Identity checks: when nothing was replaced the caller gets the same aR instance back, so
        // == tells whether a rewrite happened.
        if (key != newKey || o != newO || o2 != newO2 || o3 != newO3 || o4 != newO4) {
            newaR = newaR.clone(newKey, newO, newO2, newO3, newO4);
            if (log.debugEnabled()) log.debug(aR + " became " + newaR);
        }

        return newaR;
    }

    public ActionRecord substituteKeyInRecord(ActionRecord aR) {
        ActionKey key = aR.getKey();
        Object o = aR.getO();
        Object o2 = aR.getO2();
        Object o3 = aR.getO3();
        Object o4 = aR.getO4();

        // Chain mode: unlike substituteExactKeyInRecord, a key with no substituted ancestor is
        // returned as is, and the record may stay unchanged.
        ActionKey newKey = substituteKey(key);
        assert newKey != null;
        if (key.getType() != newKey.getType()) throw new IllegalStateException("Internal constraint: " + key + "/" + newKey);

        // ExpressionStateKey operands go through createCopy and other ActionKey operands through
        // chain substitution; anything else is kept.
        Object newO = substituteObject(o);
        Object newO2 = substituteObject(o2);
        Object newO3 = substituteObject(o3);
        Object newO4 = substituteObject(o4);

        ActionRecord newaR = aR;
        if (key != newKey || o != newO || o2 != newO2 || o3 != newO3 || o4 != newO4) {
            newaR = newaR.clone(newKey, newO, newO2, newO3, newO4);
            if (log.debugEnabled()) log.debug(aR + " became " + newaR);
        }

        return newaR;
    }

    private Object substituteObject(Object o) {
        if (o instanceof ExpressionStateKey)
            return ExpressionStateKey.createCopy((ExpressionStateKey) o);
        else if (o instanceof ActionKey)
            return substituteKey((ActionKey) o);
        else
            return o;
    }

    private Object substituteExactObject(Object o) {
        if (o instanceof ActionKey)
            return substituteExactKey((ActionKey) o);
        return o;
    }

    @Nullable
    public ActionKey substituteKey(@Nullable ActionKey key) {
        if (key == null)
            return null;

        // Example: the map holds P->P2 and key K has parent P with no entry; the lookup misses,
        // substituteKey(P) returns P2, P differs from P2, so K2 = create(P2, K.type) is stored as
        // K->K2 and returned; the next call finds K2 here.
        final ActionKey s = keySubstitution.get(key);
        if (s != null) {
            if (log.debugEnabled()) log.debug("existing " + key + " to " + s);
            return s;
        }

        ActionKey parent = key.getParent();
        // A root with no entry is returned unchanged and nothing is stored.
        if (parent == null) {
            return key;
        }

        ActionKey parentS = substituteKey(parent);
        // The ancestor chain is unchanged, so key maps to itself; storing that saves walking the
        // chain again.
        if (parent == parentS) {
            keySubstitution.put(key, key);
            return key;
        }

        ActionKey newKey = ActionKeyImpl.create(parentS, key.getType());
        keySubstitution.put(key, newKey);
        if (log.debugEnabled()) log.debug("new chain-based:" + key + " to " + newKey);
        return newKey;
    }

    /*
     * Direct substitution only
     */
    @Nullable
    public ActionKey substituteExactKey(@Nullable ActionKey key) {
        if (key == null)
            return null;

        final ActionKey s = keySubstitution.get(key);
        if (s != null) {
            return s;
        }

        // Unlike substituteKey, a root without an entry still gets a new parentless key of the
        // same type, which is stored.
        ActionKey parent = key.getParent();
        if (parent == null) {
            ActionKey newKey = ActionKeyImpl.create(null, key.getType());
            keySubstitution.put(key, newKey);
            return newKey;
        }

        // A parent with no entry gets its own new key first, so exact substitution rebuilds the
        // whole chain up to the root.
        ActionKey parentS = keySubstitution.get(parent);
        if (parentS == null) {
            parentS = substituteExactKey(parent);
        }

        ActionKey newKey = ActionKeyImpl.create(parentS, key.getType());
        keySubstitution.put(key, newKey);
        return newKey;
    }

    /**
     * True when key or any ancestor has an entry, including the key-to-itself entries that
     * substituteKey stores.
     */
    public boolean containsSubstitution(ActionKey key) {
        return key != null &&
        (keySubstitution.containsKey(key)
                || (key.getParent() != null && containsSubstitution(key.getParent())));
    }

    public boolean containsSubstitutionForExactKey(ActionKey key) {
        return key != null && keySubstitution.containsKey(key);
    }

    /**
     * Substitutes functionKey with substituteKey
     *
     * @param from key of function
     * @param to key of substituteFunction
     */
    public void setSubstitution(@NotNull ActionKey from, @NotNull ActionKey to) {

        validateSubstitution(from, to);

        if (log.debugEnabled()) log.debug("new substitution: " + from + " to " + to);
        // Overwrites any earlier entry for from; children whose substitutes were already derived
        // and stored from the old entry keep them.
        keySubstitution.put(from, to);
    }

    private static void validateSubstitution(ActionKey from, ActionKey to) {
    }

    public void putAll(KeySubstitution s) {
        // Copies every entry of s, replacing entries for equal keys; s itself is only read.
        keySubstitution.putAll(s.keySubstitution);
    }

    @Override
    public String toString() {
        return "KeySubstitution{" +
                "size=" + keySubstitution.size() +
                '}';
    }
}
