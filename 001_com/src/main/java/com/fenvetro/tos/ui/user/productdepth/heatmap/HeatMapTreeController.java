/*
 * Reconciles a heat map tree with a new batch of records through a DefaultTreeModel, so the model
 * fires events for every insertion and removal. Existing leaves are matched by label to record
 * symbols and updated in place. Leaves with no record are removed along with any ancestors left
 * empty. Records with no leaf are inserted under a path of industry group nodes built from GICS
 * data. Children are kept sorted by label, so lookups and insertions both use binary search.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.gics.GICSUtil;
import com.fenvetro.tos.ui.user.productdepth.HeatMapMessageData;
import com.fenvetro.tos.util.HeatMapMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.tree.DefaultTreeModel;

public class HeatMapTreeController {

    private final DefaultTreeModel model;

    public HeatMapTreeController(DefaultTreeModel model) {
        this.model = model;
    }

    /**
     * Weights shift as a side effect, because updateRecord, insertions and removals all re-total
     * the ancestors. If a symbol appears twice in the batch, each record is applied in turn to the
     * existing leaf, so the last one wins; newLeaves also keeps only the last.
     */
    public void processHeatMapRecords(HeatMapNode root, Collection<HeatMapMessage> records, GICSUtil gicsUtil) {
        Map<String, HeatMapNode> currentLeaves = new HashMap<>();
        collectLeaves(root, currentLeaves);

        for (HeatMapMessage record : records) {
            HeatMapNode node = currentLeaves.get(record.getSymbol());
            if (node != null)
                node.updateRecord(new HeatMapMessageData(record));
        }

        Map<String, HeatMapMessage> newLeaves = new HashMap<>();
        for (HeatMapMessage record : records)
            newLeaves.put(record.getSymbol(), record);

        // Set difference on labels: leaves present before but absent from this batch.
        Map<String, HeatMapNode> removed = new HashMap<>(currentLeaves);
        removed.keySet().removeAll(newLeaves.keySet());

        // remove nodes, that was removed from the heat map record list
        for (HeatMapNode node : removed.values()) {
            HeatMapNode parent;
            // Removes the leaf, then climbs while the parent just emptied has become a leaf, so
            // empty group nodes disappear; the root is kept even when empty. Example: in root >
            // Energy > Oil > X, removing X also removes Oil and Energy if they held nothing else.
            do {
                parent = (HeatMapNode) node.getParent();
                model.removeNodeFromParent(node);
                node = parent;
            } while (parent != null && parent.isLeaf() && parent != root);
        }

        // Keeps only records whose symbol had no leaf before this batch; updated leaves are not
        // added again.
        Map<String, HeatMapMessage> added = new HashMap<>(newLeaves);
        added.keySet().removeAll(currentLeaves.keySet());

        // add nodes, that were not presented in the heat map record list
        for (HeatMapMessage record : added.values()) {
            addBranch(root, record.getParentId(), new HeatMapNode(new HeatMapMessageData(record)), gicsUtil);
        }
    }

    /**
     * Keys each leaf by the text of its user object, which is its label. A group node with no
     * children also counts as a leaf here.
     */
    private static void collectLeaves(HeatMapNode node, Map<String, HeatMapNode> leaves) {
        node.getChildren().forEach(
                child -> {
                    if (child.isLeaf())
                        leaves.put(child.getUserObject().toString(), child);
                    else
                        collectLeaves(child, leaves);
                }
        );
    }

    /**
     * Resolves the list id to an industry path. A null gicsUtil, or a null result from either
     * lookup, gives an empty path, which places the leaf directly under root.
     */
    private void addBranch(HeatMapNode root, int sicListId, HeatMapNode leaf, GICSUtil gicsUtil) {
        List<GICSList> branch = Optional.ofNullable(gicsUtil)
            .map(util -> util.getGICSList(sicListId))
            .map(list -> gicsUtil.findIndustries(list.getMinIndustry()))
            .orElse(Collections.emptyList());

        HeatMapNode node = root;
        // Walks the path, reusing a child with the same label or inserting a new group node at the
        // binary-search insertion point. A result of -3 means insert at index 2, which keeps
        // siblings sorted.
        for (GICSList sicList : branch) {
            HeatMapNode child = new HeatMapNode(sicList.getName());
            int index = findPosition(node, child);
            if (index >= 0) {
                child = (HeatMapNode) node.getChildAt(index);
            } else {
                model.insertNodeInto(child, node, -index - 1);
            }
            node = child;
        }
        // The leaf is not inserted when a sibling with the same label already exists.
        int index = findPosition(node, leaf);
        if (index < 0)
            model.insertNodeInto(leaf, node, -index - 1);
    }

    private static int findPosition(HeatMapNode node, HeatMapNode child) {
        List<HeatMapNode> children = node.getChildren();
        return children != null
            ? Collections.binarySearch(children, child, NODE_LABEL_COMPARATOR)
            : -1;
    }

    /**
     * Orders labels case-insensitively and breaks ties case-sensitively, so labels that differ
     * only in case stay distinct and in a fixed order. The binary search in findPosition depends
     * on children being sorted this way.
     */
    private static final Comparator<HeatMapNode> NODE_LABEL_COMPARATOR = (firstNode, secondNode) -> {
        String firstNodeLabel = firstNode.getLabel();
        String secondNodeLabel = secondNode.getLabel();
        int c;
        return (c = firstNodeLabel.compareToIgnoreCase(secondNodeLabel)) == 0 ? firstNodeLabel.compareTo(secondNodeLabel) : c;
    };
}
