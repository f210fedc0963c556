/*
 * Keeps one RuntimeOffset per OffsetType, stored by ordinal. Each one accumulates a running depth
 * as expressions are walked, plus the extreme for the field being built and the extreme across all
 * fields. save commits each field's extreme under its name. useVariable later replays that value
 * when another expression references the field, so depths carry through references. It also
 * records which saved fields used which variables. The fieldOffset maps are created only in clear,
 * so clear must run before useVariable, releaseVariable or save.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.script.OffsetType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RuntimeOffsetHelper {

    public static final String INVALID_NEGATIVE_INDEX =
        LocalizerHook.getString_u("toschart.thinkscript.RuntimeOffsetHelper.InvalidNegativeIndex",
                "Invalid negative index (%d) Minimum allowed value is -2000.");

    /**
     * Any maximum depth above this is handed to the type's processOverflow.
     */
    public static final int MAX = 2000;
    /**
     * A maximum depth below this aborts with INVALID_NEGATIVE_INDEX.
     */
    private static final int MIN = -2000;
    private boolean fromReferenced;
    private final RuntimeOffset[] offsets;
    /**
     * Names passed to useVariable since the last save; save turns them into dependant links and
     * empties the set.
     */
    private final Set<String> currentUsedVariables = new HashSet<>();
    /**
     * Maps a variable to the saved fields that used it; clear leaves this map as it is.
     */
    private final Map<String, Set<String>> variableDependants = new HashMap<>();

    public RuntimeOffsetHelper() {
        final OffsetType[] types = OffsetType.values();
        offsets = new RuntimeOffset[types.length];
        for (OffsetType type : types) {
            // Stored by ordinal so every lookup by type.ordinal() finds the matching slot.
            offsets[type.ordinal()] = new RuntimeOffset(type);
        }
    }

    public void clear() {
        for (RuntimeOffset offset : offsets) {
            offset.clear();
        }
        currentUsedVariables.clear();
    }

    public void release(OffsetType type, int par) {
        offsets[type.ordinal()].release(par);
    }

    /**
     * For example, if field B used variable A since the last save, saving B adds B to A's
     * dependants.
     */
    public void save(String field, int maxSelfRec) throws ThinkScriptArgumentException {
        for (RuntimeOffset offset : offsets) {
            offset.save(field, maxSelfRec);
        }
        for (String variable : currentUsedVariables) {
            Set<String> dependants = variableDependants.get(variable);
            if (dependants == null) {
                dependants = new HashSet<>();
                variableDependants.put(variable, dependants);
            }
            dependants.add(field);
        }
        currentUsedVariables.clear();
    }

    public void setFromReferenced(boolean fromReferenced) {
        this.fromReferenced = fromReferenced;
    }

    /**
     * Returns 0 for a field that was never saved; otherwise the stored value goes through
     * type.process against 0.
     */
    public int getFieldDepth(OffsetType type, String name) {
        RuntimeOffset offset = offsets[type.ordinal()];
        if (offset.fieldOffset != null && offset.fieldOffset.containsKey(name)) {
            return type.process(0, offset.fieldOffset.get(name));
        }
        return 0;
    }

    public int getMaxDepth(OffsetType type) {
        RuntimeOffset offset = offsets[type.ordinal()];
        return offset.maxDepth;
    }

    public void releaseVariable(String par) {
        for (RuntimeOffset offset : offsets) {
            offset.releaseVariable(par);
        }
    }

    public void useVariable(String par) throws ThinkScriptArgumentException {
        for (RuntimeOffset offset : offsets) {
            offset.useVariable(par);
        }
        currentUsedVariables.add(par);
    }


    public void use(OffsetType type, int par) throws ThinkScriptArgumentException {
        offsets[type.ordinal()].use(par);
    }

    public Set<String> getVariableDependants(String variableName) {
        return variableDependants.get(variableName);
    }

    /**
     * An inner, non-static class, so processCurrentPastDepth can read the helper's fromReferenced
     * flag.
     */
    public class RuntimeOffset {
        private int currentDepth; // current depth in current calculation
        private int fieldMaxDepth; // depth for current field
        private int maxDepth; // maximal depth of all visited expressions.
        private Map<String, Integer> fieldOffset;
        private final OffsetType type;

        private RuntimeOffset(OffsetType type) {
            this.type = type;
        }

        public void clear() {
            currentDepth = 0;
            fieldMaxDepth = 0;
            maxDepth = 0;
            fieldOffset = new HashMap<>();
        }

        /**
         * Replays a saved field's depth as if it were an indexer; names never saved are ignored.
         */
        public void useVariable(String par) throws ThinkScriptArgumentException {
            if (!fieldOffset.containsKey(par)) return;
            int fOffset = fieldOffset.get(par);
            use(fOffset);
        }

        public void releaseVariable(String par) {
            if (!fieldOffset.containsKey(par)) return;
            release(fieldOffset.get(par));
        }

        /**
         * Balanced use/release pairs return currentDepth to where it started.
         */
        public void release(int par) {
            currentDepth -= par;
        }

        public void use(int par) throws ThinkScriptArgumentException {
            currentDepth += par;
            processCurrentPastDepth();
        }

        private void processCurrentPastDepth() throws ThinkScriptArgumentException {
            // The field extreme is always updated; the global maximum is updated only outside
            // referenced evaluation.
            fieldMaxDepth = type.process(fieldMaxDepth, currentDepth);
            if (!fromReferenced) {
                maxDepth = type.process(maxDepth, currentDepth);
            }
            if (maxDepth < MIN) {
                throw new ThinkScriptArgumentException(String.format(INVALID_NEGATIVE_INDEX, maxDepth));
            }
            if (maxDepth > MAX) {
                // The overflow handler receives this RuntimeOffset and returns the new maximum.
                maxDepth = type.processOverflow(maxDepth, this);
            }
        }

        private void save(String field, int maxSelfRec) throws ThinkScriptArgumentException {
            processCurrentPastDepth();
            int past = fieldMaxDepth;
            Integer oldValue = fieldOffset.get(field);
            if (oldValue != null) {
                // Saving the same field again merges the new extreme with the earlier stored one
                // through type.process.
                past = type.process(past, oldValue);
            }
            past = type.selfRecProcess(past, maxSelfRec);
            fieldOffset.put(field, past);
            // Resets the per-field state so the next field starts from the type's initial value.
            currentDepth = 0;
            fieldMaxDepth = type.getInitValue();
        }

        @Override
        public String toString() {
            return "RuntimeOffset{" +
                "currentDepth=" + currentDepth +
                ", fieldMaxDepth=" + fieldMaxDepth +
                ", maxDepth=" + maxDepth +
                ", fieldOffset=" + fieldOffset +
                ", type=" + type +
                '}';
        }
    }
}
