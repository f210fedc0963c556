/*
 * Builds a Swing tree model of every context descriptor that ContextDescriptorProvider reports,
 * arranged by each descriptor's private parent reference. buildTreeMap groups all descriptors by
 * parent, putting parentless ones under the null key, and counts as orphans those without a parent
 * whose id is not 1. buildTree then recurses from the requested root and sums subtree sizes into
 * each node's label. orphansCount is static and reset on every build, so getOrphansCount reflects
 * the most recent buildModel call.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptorProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public final class ContextDescriptorTreeModelBuilder {

    private static int orphansCount;

    private ContextDescriptorTreeModelBuilder() {
    }

    public static TreeModel buildModel(ContextDescriptor rootCD) {
        return new DefaultTreeModel(buildTree(rootCD, buildTreeMap()));
    }

    public static int getAddedNodesCount() {
        return ContextDescriptorProvider.getAddedContextDescriptorsCount();
    }

    public static int getRemovedNodesCount() {
        return ContextDescriptorProvider.getRemovedContextDescriptorsCount();
    }

    public static int getOrphansCount() {
        return orphansCount;
    }

    private static Map<ContextDescriptor, Collection<ContextDescriptor>> buildTreeMap() {
        orphansCount = 0;
        Map<ContextDescriptor, Collection<ContextDescriptor>> treeMap = new HashMap<>();
        Collection<ContextDescriptor> contextDescriptors = ContextDescriptorProvider.getAllContextDescriptors();
        for (ContextDescriptor cd : contextDescriptors) {
            ContextDescriptor parent = getParent(cd);
            if (parent == null && cd.getId() != 1) {
                orphansCount++;
            }
            // HashMap accepts the null key, so all parentless descriptors share one child list;
            // passing a null rootCD to buildModel therefore lists them.
            Collection<ContextDescriptor> children = treeMap.get(parent);
            if (children == null) {
                treeMap.put(parent, children = new LinkedList<>());
            }
            children.add(cd);
        }
        return treeMap;
    }

    private static ContextDescriptorTreeNode buildTree(ContextDescriptor root,
            Map<ContextDescriptor, Collection<ContextDescriptor>> treeAsMap)
    {
        ContextDescriptorTreeNode rootNode = new ContextDescriptorTreeNode(root);
        Collection<ContextDescriptor> children = treeAsMap.get(root);
        if (children != null) {
            for (ContextDescriptor child : children) {
                // Under a null root the descriptor with id 1 is skipped, so only the orphans
                // appear as its children.
                if (root == null && child.getId() == 1) {
                    continue;
                }
                ContextDescriptorTreeNode newNode = buildTree(child, treeAsMap);
                // treeVolume counts a node plus all its descendants: a root with one child that
                // has two leaf children gets 1 + (1 + 1 + 1) = 4 and is labelled "name (3)".
                rootNode.treeVolume += newNode.treeVolume;
                rootNode.add(newNode);
            }
        }
        return rootNode;
    }

    /**
     * Reads the private field named parent declared on PropertyContext through reflection and
     * casts it to ContextDescriptor; any failure, including a missing field or a value of another
     * type, is rethrown as ReflectionException.
     */
    private static ContextDescriptor getParent(ContextDescriptor cd) {
        final Class<?> propertyContextClass = PropertyContext.class;
        try {
            final Field parentField = propertyContextClass.getDeclaredField("parent");
            parentField.setAccessible(true);
            ContextDescriptor parent = (ContextDescriptor) parentField.get(cd);
            return parent;
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public final static class ReflectionException extends RuntimeException {
        private static final long serialVersionUID = 1486347045212715644L;

        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }

    private final static class ContextDescriptorTreeNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = -4634506532685853113L;

        private final ContextDescriptor cd;

        private int treeVolume = 1;

        private ContextDescriptorTreeNode(ContextDescriptor cd) {
            super();
            this.cd = cd;
        }

        public Object getUserObject() {
            return cd;
        }

        public String toString() {
            return (cd == null ? "null" :cd.getName()) + " (" + (treeVolume - 1) + ")";
        }

        /**
         * Equality and hash depend only on the wrapped descriptor; two nodes wrapping null are
         * equal and both hash to -1.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ContextDescriptorTreeNode)) { // covers also obj = null
                return false;
            }
            return cd != null ? cd.equals(((ContextDescriptorTreeNode) obj).cd)
                : ((ContextDescriptorTreeNode) obj).cd == null;
        }

        public int hashCode() {
            return cd != null ? cd.hashCode() : -1;
        }
    }
}
