/*
 * Builds a parent-to-children index over a record list and answers child lookups from it. The
 * constructor walks the list once through Context.processRecords. Each record whose key has a
 * parent is appended to that parent's list, in the order the walk visits it. Records whose key has
 * no parent are not stored.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ActionRecordReverseGraph {
    /**
     * Keyed by parent key. A parent appears here only once at least one child was seen.
     */
    private final Map<ActionKey, List<ActionRecord>> recordChildrenByKey = new HashMap<>();

    private ActionRecordReverseGraph(ListActionRecord code) {
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeAction(ActionRecord record, int index) {
                ActionKey key = record.getKey();
                ActionKey parent = key.getParent();
                if (parent == null) {
                    return;
                }
                List<ActionRecord> records = recordChildrenByKey.get(parent);
                if (records == null) {
                    recordChildrenByKey.put(parent, records = new ArrayList<>());
                }
                records.add(record);
            }
        }, code);
    }

    @NotNull
    public List<ActionRecord> getRecordChildren(ActionKey key) {
        List<ActionRecord> result = recordChildrenByKey.get(key);
        // A key with no children gives an immutable empty list, never null. A known key gives the
        // map's own list.
        return result == null ? Collections.<ActionRecord>emptyList() : result;
    }

    /**
     * The index is built eagerly, so the whole list is walked before this returns.
     */
    public static ActionRecordReverseGraph process(ListActionRecord code) {
        return new ActionRecordReverseGraph(code);
    }
}
