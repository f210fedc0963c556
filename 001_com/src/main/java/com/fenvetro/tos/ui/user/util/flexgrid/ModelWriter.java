/*
 * Walks a grid tree as a visitor and writes each leaf and split into a preferences hierarchy that
 * ModelReader can read back. A stack of states pairs each open preferences node with a counter
 * naming its next child MODELNODE0, MODELNODE1 and so on; dividers write nothing, so the counter
 * counts only leaves and splits. A leaf can also store its cell panel's layout name and, when
 * requested, the panel's configuration.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.CellPanel;

import java.awt.Component;
import java.util.Deque;
import java.util.LinkedList;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ModelWriter implements ModelVisitor {
    public static final Node<Boolean> ROW_LAYOUT = Node.ofBoolean("ROWLAYOUT");
    public static final Node<Integer> COUNT = Node.ofInteger("COUNT", 0);
    public static final Node<Double> WEIGHT = Node.ofDouble("WEIGHT", 0.0);

    private final Deque<State> stack;
    private final FlexGridPane container;
    private final boolean storeContent;
    private final Component maximizedComponent;
    private final String maximizedComponentName;

    public ModelWriter(Preferences root, FlexGridPane container, boolean storeContent) {
        this(root, container, null, null, storeContent);
    }

    public ModelWriter(Preferences root, FlexGridPane container, Component maximizedComponent,
                       String maximizedComponentName, boolean storeContent)
    {
        this.stack = new LinkedList<ModelWriter.State>();
        this.container = container;
        this.storeContent = storeContent;
        this.maximizedComponent = maximizedComponent;
        this.maximizedComponentName = maximizedComponentName;
        stack.addLast(new State(root));
    }

    @Override
    public void visitDivider(Divider d) {
        // no state for divider
    }

    @Override
    public void visitLeaf(Leaf l) {
        State currentState = stack.getLast();
        // count++ both names this child and advances the counter for the next one.
        Preferences node = currentState.pref.node("MODELNODE" + currentState.count++);
        node.put("NAME", l.getName());
        node.put("TYPE", "LEAF");
        setWeight(node, l);

        // The cast requires any component found to be a CellComponent; with none, only name, type
        // and weight are written.
        CellPanel.CellComponent c = (CellPanel.CellComponent) getComponentByName(l.getName());
        CellPanel cp = c == null ? null : c.getCellPanel();
        if (cp != null)
            node.put("COMPOSITENAME", cp.getLayoutName());
        if (cp != null && storeContent)
            cp.storeConfiguration(node.node("GADGET"));
    }

    @Override
    public void visitSplit(Split split) {
        State currentState = stack.getLast();
        Preferences node = currentState.pref.node("MODELNODE" + currentState.count++);

        State newState = new State(node);
        stack.addLast(newState);

        node.put("TYPE", "SPLIT");
        node.put(ROW_LAYOUT, split.isRowLayout());
        setWeight(stack.getLast().pref, split);

        // Runs before the children are visited, so each child writes its weight as it stands after
        // this call.
        split.rebuildWeights(container);
        for (ModelNode modelNode : split.children()) {
            modelNode.accept(this);
        }

        // Written after the children, when the counter equals the number of leaves and splits
        // directly under this split.
        node.put(COUNT, newState.count);

        stack.removeLast();
    }

    private Component getComponentByName(String name) {
        // The maximized component stands in for the leaf with the matching name instead of the
        // layout's lookup.
        return maximizedComponent != null && name.equals(maximizedComponentName) ? maximizedComponent :
            container.getLayout().getComponent(name);
    }

    private static void setWeight(Preferences pref, ModelNode modelNode) {
        pref.put(WEIGHT, modelNode.getWeight());
    }

    private static class State {
        Preferences pref;
        int count;

        State(Preferences pref) {
            this.pref = pref;
            this.count = 0;
        }
    }
}
