/*
 * Rebuilds a grid tree from a preferences hierarchy written by ModelWriter, recursing through
 * child nodes named MODELNODE0, MODELNODE1 and so on. A stack of states holds the split being
 * filled and its pending children; the bottom state is a placeholder whose list receives the root
 * node, which getModel returns. Leaves with a stored GADGET node also get a chart cell component,
 * configured from that node and kept in a map by leaf name.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.CellPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ModelReader {
    private final ComponentFactory factory;
    private LinkedList<State> stack;
    private Map<String, CellPanel.CellComponent> components = new HashMap<String, CellPanel.CellComponent>();

    /**
     * Reads model from preferences.
     * @param pref  Preferences to read model from.
     * @param factory A factory to create CellComponents from stored gadget's config.
     * @return a ModelReader holding the model built from preferences.
     */
    public static ModelReader readModel(Preferences pref, ComponentFactory factory) {
        ModelReader reader = new ModelReader(factory);
        reader.parseNode(pref.node("MODELNODE0"));
        return reader;
    }

    private ModelReader(ComponentFactory factory) {
        this.factory = factory;
        stack = new LinkedList<State>();
        // Placeholder state that is never popped; its Split is never given children.
        stack.addLast(new State(new Split(), new ArrayList<ModelNode>(1)));
    }

    private void parseNode(Preferences node) {
        String type = node.get("TYPE", null);
        // A node with a missing or unknown TYPE adds nothing, so a root without a known type makes
        // getModel return null.
        if ("SPLIT".equals(type)) {
            int count = node.get(ModelWriter.COUNT);
            pushSplit(node.get(ModelWriter.ROW_LAYOUT), node.get(ModelWriter.WEIGHT));
            for (int i = 0; i < count; i++) {
                // The writer skips dividers, so one is put back before each child but the first,
                // restoring the node, divider, node alternation the layout expects.
                if (i > 0)
                    buildDivider();
                Preferences child = node.node("MODELNODE" + i);
                parseNode(child);
            }
            popSplit();
        } else if ("LEAF".equals(type)) {
            String name = node.get("NAME", "");
            String compositeName = node.get("COMPOSITENAME", null);
            // setWeight throws if the stored weight is outside 0 to 1.
            buildLeaf(name, node.get(ModelWriter.WEIGHT));

            Set<String> childrenNames = new HashSet<String>(Arrays.asList(node.childrenNames()));
            // CellComponent with CellPanel should be created here
            if (childrenNames.contains("GADGET") && factory != null) {
                CellPanel.CellComponent c = factory.createComponent(GadgetType.CHART);
                CellPanel cp = c.getCellPanel();
                cp.setCompositeGadgetLayoutName(compositeName);
                cp.configure(node.node("GADGET"));
                // A later leaf with the same name replaces the earlier component in the map.
                components.put(name, c);
            }
        }
    }

    private void buildDivider() {
        stack.getLast().children.add(new Divider());
    }

    private void buildLeaf(String name, double weight) {
        Leaf leaf = new Leaf(name);
        leaf.setWeight(weight);
        stack.getLast().children.add(leaf);
    }

    private void pushSplit(boolean rowLayout, double weight) {
        Split split = new Split(rowLayout);
        split.setWeight(weight);
        List<ModelNode> children = new ArrayList<ModelNode>();
        stack.getLast().children.add(split);
        stack.addLast(new State(split, children));
    }

    private void popSplit() {
        State lastState = stack.getLast();
        // Children are handed over only when the split is finished, after all its descendants are
        // built.
        lastState.split.setChildren(lastState.children);
        stack.removeLast();
    }

    public ModelNode getModel() {
        List<ModelNode> list = stack.getLast().children;
        return list.isEmpty() ? null : list.get(0);
    }

    public Map<String, CellPanel.CellComponent> getComponents() {
        return components;
    }

    private static class State {
        Split split;
        List<ModelNode> children;

        private State(Split split, List<ModelNode> children) {
            this.split = split;
            this.children = children;
        }
    }
}
